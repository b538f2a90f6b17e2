/*
 * Drives the signed-in Home screen under Robolectric against a stub server that is started before
 * and stopped after each test. Most tests sign a phone in through the server and open Home with
 * the TestServer controller. They then poll with TestServer.idleUntil until the asynchronous loads
 * reach the views, and only then assert. The dialog helpers find the shown list or confirmation
 * dialog by fragment tag so tests can click inside it. Several tests swap in an HTTP server that
 * answers 500 to check the failure paths.
 */
package com.alrebex.hiopennet.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ChannelSchedulesActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.SplashActivity;
import com.alrebex.hiopennet.activity.WelcomeActivity;
import com.alrebex.hiopennet.model.request.CodeRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

/** Home after sign-in, started by the launcher, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests use it to sign phones in, read the last SMS code and add messages.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startHome and kept so tests can drive Home's lifecycle; after a recreation
     * controller.get() returns the rebuilt activity, not the one first returned.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signed in with this session: the launcher opens Home, which loads its contracts. */
    private HomeActivity startHome(String session) throws Exception {
        // An unknown session still yields a built activity, which the expired-session test relies
        // on.
        controller = TestServer.homeController(session);
        return controller.get();
    }

    private HomeActivity signedInHome() throws Exception {
        // This is the phone SignInTest shows going straight to Home without a code; here it is
        // expected to carry two contracts.
        HomeActivity home = startHome(server.login("0912345678"));
        TabLayout tabs = home.findViewById(R.id.tabLayoutContract);
        // Waits for both the two tabs and the modem card because contracts and card arrive
        // asynchronously, so callers can click the card without racing the load.
        TestServer.idleUntil(() -> tabs.getTabCount() == 2 && home.findViewById(R.id.layoutModemAction) != null);
        return home;
    }

    @Test
    public void twoContractsShowTwoTabsWithTheirCards() throws Exception {
        HomeActivity home = signedInHome();
        TabLayout tabs = home.findViewById(R.id.tabLayoutContract);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("PNH-100123", tabText(tabs, 0));
        assertEquals("PNH-100456", tabText(tabs, 1));
        // With two contracts the single-contract label stays hidden and the tabs show instead.
        assertEquals(View.GONE, home.findViewById(R.id.txtNumberOfContractHome).getVisibility());
        assertTrue(home.findViewById(R.id.layoutModemAction).isShown());
    }

    @Test
    public void oneContractShowsItsLabelInsteadOfTabs() throws Exception {
        String session = server.login("0987654321");
        // This phone registers as inactive, so its session is activated with the server's last SMS
        // code before Home opens.
        BaseApplication.apiClient.activeOtp(session, new CodeRequest(server.lastOtp("0987654321")), "en").execute();
        HomeActivity home = startHome(session);
        TextView label = home.findViewById(R.id.txtNumberOfContractHome);
        TestServer.idleUntil(() -> label.getVisibility() == View.VISIBLE);
        assertEquals("SRP-200789", label.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tabLayoutContract).getVisibility());
    }

    @Test
    public void unreadCountShowsNinePlusAboveNine() throws Exception {
        HomeActivity home = signedInHome();
        TextView count = home.findViewById(R.id.txtMessageCount);
        TestServer.idleUntil(() -> count.getVisibility() == View.VISIBLE);
        // The account starts with a seeded unread count of 5.
        assertEquals("5", count.getText().toString());

        // Five more messages for contract 1001 take the count from 5 to 10, which is above 9 and
        // so should show as 9+.
        for (int i = 0; i < 5; i++) server.addMessage("1001", "Notice " + i, "News");
        // Pausing and resuming is how the test makes Home request the count again.
        controller.pause().resume();
        TestServer.idleUntil(() -> count.getText().toString().equals("9+"));
    }

    @Test
    public void usageCardListsTheTrafficRows() throws Exception {
        HomeActivity home = signedInHome();
        // Clicking the modem card opens the list dialog whose rows come from the traffic request.
        home.findViewById(R.id.layoutModemAction).performClick();
        // listSize stays at -1 until the dialog and its adapter exist, so waiting for a value
        // above 0 also waits for the rows.
        TestServer.idleUntil(() -> listSize(home) > 0);
        assertEquals(6, listSize(home)); // the months of contract 1001 in the seed
    }

    @Test
    public void changingTheLanguageCallsTheServerAndRecreatesHome() throws Exception {
        HomeActivity home = signedInHome();
        home.findViewById(R.id.btnMenuHome).performClick();
        TestServer.idleUntil(() -> home.findViewById(R.id.btnChangeLanguage) != null);
        home.findViewById(R.id.btnChangeLanguage).performClick();
        // The language list is expected to hold three entries once it has loaded.
        TestServer.idleUntil(() -> listSize(home) == 3);
        RecyclerView list = dialog(home).getView().findViewById(R.id.recyclerViewList);
        // Position 2 is the third entry, which the assertion below shows is saved as zh.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtText).performClick();

        // A recreation replaces the activity inside the controller, so a different instance shows
        // that Home was rebuilt.
        TestServer.idleUntil(() -> controller.get() != home);
        assertEquals("zh", UiUtils.loadEncryptedPreference(app, app.getString(R.string.key_language)));
        // the rebuilt Home shows the values-zh texts
        assertEquals("菜单", ((TextView) controller.get().findViewById(R.id.btnMenuHome)).getText().toString());
    }

    @Test
    public void settingsOpenTheTvGuideTheWelcomeSlidesAndCallTheHotline() throws Exception {
        HomeActivity home = signedInHome();
        home.findViewById(R.id.btnMenuHome).performClick();
        TestServer.idleUntil(() -> home.findViewById(R.id.btnChannelSchedules) != null);
        home.findViewById(R.id.btnChannelSchedules).performClick();
        // nextStarted polls, so it also catches an activity started a little after the click.
        assertEquals(ChannelSchedulesActivity.class.getName(), SignInTest.nextStarted().getComponent().getClassName());

        // 600 ms of looper time passes so the next click is not dropped as coming too soon after
        // the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the settings' click pause
        home.findViewById(R.id.btnOurApp).performClick();
        assertEquals(WelcomeActivity.class.getName(), SignInTest.nextStarted().getComponent().getClassName());

        // the provider's hotline, as the server's configs give it
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        home.findViewById(R.id.btnContact).performClick();
        // The hotline asks for confirmation first; clicking Yes in that dialog is what starts the
        // call intent.
        TestServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.CONFIRM_DIALOG) != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.CONFIRM_DIALOG)).getDialog().findViewById(R.id.txtYes).performClick();
        assertEquals("tel:1800 6868", SignInTest.nextStarted().getDataString());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        // The server does not know this session, so Home's first requests fail as expired, and
        // that sends the user to Login with a toast.
        startHome("no-such-session");
        Intent login = SignInTest.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Your session has ended. Please sign in again.", SignInTest.toastText());
    }

    @Test
    public void aHomeThatIsGoneIsNotStartedAgainByAReload() throws Exception {
        signedInHome();
        // Destroying Home first means the reload broadcast finds no live Home.
        controller.pause().stop().destroy();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.alrebex.hiopennet.RELOAD_HOME").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // A null result shows that the broadcast started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void configsTheServerFailsToAnswerLeaveHomeOpen() throws Exception {
        String session = server.login("0912345678");
        // A thread-safe list, because the server's threads append to it while the test thread
        // polls it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Each request in this block gets a 500 with an empty body, and asked records the
        // requests, so the test can wait until Home has actually called.
        HttpServer fake = TestServer.answering(500, "", asked);
        try {
            HomeActivity home = startHome(session);
            TestServer.idleUntil(() -> !asked.isEmpty());
            // A short real-time wait lets the failed response arrive on the network thread before
            // the main looper is drained to deliver it.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!home.isFinishing());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            fake.stop(0);
        }
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        // A language is stored first so the test can check that logout leaves it untouched.
        UiUtils.saveEncryptedPreference(app, app.getString(R.string.key_language), "en");
        HomeActivity home = signedInHome();
        confirmLogout(home);

        assertEquals(LoginActivity.class.getName(), SignInTest.nextStarted().getComponent().getClassName());
        // Logout empties the session while keeping the language.
        assertEquals("", UiUtils.loadEncryptedPreference(app, app.getString(R.string.key_session)));
        assertEquals("en", UiUtils.loadEncryptedPreference(app, app.getString(R.string.key_language)));
        // Launching the splash again with the session cleared must lead to Login, so nothing else
        // still counts as signed in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutWithNoLanguageChosenKeepsTheDevicesLanguageCode() throws Exception {
        HomeActivity home = signedInHome();
        confirmLogout(home);
        assertEquals(LoginActivity.class.getName(), SignInTest.nextStarted().getComponent().getClassName());
        // With no language stored beforehand, logout saves the device's language code, which is en
        // in this environment.
        assertEquals("en", UiUtils.loadEncryptedPreference(app, app.getString(R.string.key_language)));
    }

    @Test
    public void aLogoutTheServerFailsToAnswerSaysSo() throws Exception {
        HomeActivity home = signedInHome();
        // A throwaway list is passed because this test does not check what was requested.
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>());
        try {
            confirmLogout(home);
            TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.snack_bar_message_error_api), SignInTest.toastText());
            // A failed logout keeps Home open as well as showing the error toast.
            assertTrue(!home.isFinishing());
        } finally {
            fake.stop(0);
        }
    }

    /** Menu, Log out, and Yes in the confirmation, which closes before the request answers. */
    private void confirmLogout(HomeActivity home) throws Exception {
        home.findViewById(R.id.btnMenuHome).performClick();
        TestServer.idleUntil(() -> home.findViewById(R.id.btnLogout) != null);
        home.findViewById(R.id.btnLogout).performClick();
        // dialog() returns the centre confirmation only once its view exists, so the click below
        // has a view to search for Yes.
        TestServer.idleUntil(() -> dialog(home) != null);
        dialog(home).getView().findViewById(R.id.txtYes).performClick();
    }

    private static String tabText(TabLayout tabs, int i) {
        // Each tab uses a custom view, so its label is read from txtTablayoutName in that view.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txtTablayoutName)).getText().toString();
    }

    private static DialogFragment dialog(HomeActivity home) {
        // Tries the list dialog before the centre confirmation and returns the first whose view
        // has been created, so a fragment that is added but has no view yet is skipped.
        for (String tag : new String[]{Constants.FragmentTags.LIST_DIALOG, Constants.FragmentTags.CENTER_CONFIRM_DIALOG}) {
            DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            if (d != null && d.getView() != null) return d;
        }
        return null;
    }

    private static int listSize(HomeActivity home) {
        DialogFragment shown = dialog(home);
        // -1 rather than 0 while no dialog or adapter is shown, so it can never match a real row
        // count.
        if (shown == null) return -1;
        RecyclerView list = shown.getView().findViewById(R.id.recyclerViewList);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
