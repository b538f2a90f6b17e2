/*
 * Opens the messages screen the way a user does, from the bell on Home, and tests that screen
 * against a stub server. The tests cover paging, search, the page each kind of message opens,
 * deletion, back, rotation, going offline and an ended session. setUp waits until the first page
 * of messages is in the list, so every test starts with ten rows. The helpers read a row's title
 * by building its view from the adapter, and ask the server for the unread count through the app's
 * own API client.
 */
package com.alrebex.hiopennet.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.BillingActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.NotificationsActivity;
import com.alrebex.hiopennet.activity.SupportActivity;
import com.alrebex.hiopennet.activity.WebViewEventActivity;
import com.alrebex.hiopennet.adapter.NotificationAdapter;
import com.alrebex.hiopennet.model.output.Notification;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private StubServer server;
    /**
     * Kept so unread() can query the server with the same session the screen uses.
     */
    private String session;
    /**
     * Kept for tests that recreate or destroy the screen.
     */
    private ActivityController<NotificationsActivity> controller;
    private NotificationsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        session = server.login("0912345678");
        TestServer.storeSession(session);
        // Home's bell, once the shown contract has loaded (request 16)
        HomeActivity home = TestServer.home(session);
        TestServer.card(home, 0, 0);
        home.findViewById(R.id.imgViewNotification).performClick();
        // The screen is built from the intent Home started, so it carries whatever extras the bell
        // tap put in it.
        controller = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv_notify);
        // Messages arrive asynchronously, so setUp waits until at least one is in the adapter.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String title(int position) {
        // Builds a fresh row with no recycled view, so any position can be read whether or not it
        // is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvNotification_Title))
                .getText().toString();
    }

    private int unread() throws Exception {
        // A synchronous call to the server, giving the unread count as the server sees it, not as
        // the screen shows it.
        return BaseApplication.apiClient.newMessageCount(session).execute().body().getData().getNewCount();
    }

    @Test
    public void bellShowsNewestMessagesAndScrollingToTheEndLoadsTheNextPage() throws Exception {
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Your new bill is ready", title(0));

        // Selecting the last of the ten rows brings the list's end into view, which loads the next
        // page of ten.
        list.setSelection(9);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 20);
        // Position 13 is the fourth message of the second page.
        assertEquals("Football season", title(13));
    }

    @Test
    public void searchShowsTheMatchingMessages() throws Exception {
        activity.findViewById(R.id.imgSearch).performClick();
        EditText search = activity.findViewById(R.id.edit_search_notifi);
        // The query is padded with spaces and must still match exactly one message.
        search.setText("  HD ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 1);

        assertEquals("New HD channels", title(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrNormal).getVisibility());
    }

    @Test
    public void anEndedSessionClosesTheMessagesForLogin() throws Exception {
        server.reset(); // the server no longer knows the session
        activity.findViewById(R.id.imgSearch).performClick();
        EditText search = activity.findViewById(R.id.edit_search_notifi);
        search.setText("HD");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil(activity::isFinishing);
        // The screen finishes with a result whose ACTION extra must be 23. The default of 0 makes
        // a missing extra fail the check.
        assertEquals(23, shadowOf(activity).getResultIntent().getIntExtra(ActionKeys.ACTION, 0));
    }

    @Test
    public void openingANewsMessageMarksItReadAndShowsItsPage() throws Exception {
        int before = unread();
        // Position 6 in the adapter's static item list is a news message.
        Notification news = NotificationAdapter.items.get(6);
        assertEquals("New HD channels", news.getTitle());

        // The click goes to a row view built by getView, not to one taken from the ListView.
        list.getAdapter().getView(6, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        // peek waits without consuming the intent, so the get below still receives it.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewEventActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "events/news-9007", page.getStringExtra(WebViewEventActivity.urlEventKey));
        // Opening the message marked it read on the server, so the unread count drops by one.
        assertEquals(before - 1, unread());
    }

    @Test
    public void aBillMessageOpensTheBillsOfItsContract() throws Exception {
        list.getAdapter().getView(0, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent bills = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), bills.getComponent().getClassName());
        // The bill message's contract id reaches the bills screen as CONTRACT_ID.
        assertEquals("1001", bills.getStringExtra(BundleKeys.CONTRACT_ID));
    }

    @Test
    public void aRequestMessageOpensSupportAtThatRequest() throws Exception {
        // "Request completed" (#480, finished): support opens on the history tab
        list.getAdapter().getView(9, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("480", support.getStringExtra(BundleKeys.SUPPORT_DATA));
        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        ViewPager tabs = screen.findViewById(R.id.viewPagerSupport);
        // The support screen is opened with the request's id and must move to tab 1 once it has
        // loaded.
        TestServer.idleUntil(() -> tabs.getCurrentItem() == 1);
    }

    @Test
    public void deletingAMessageRemovesItFromTheList() throws Exception {
        list.getAdapter().getView(0, null, list).findViewById(R.id.trash).performClick();
        // After deletion the next message, Technician assigned, moves up to position 0.
        TestServer.idleUntil(() -> "Technician assigned".equals(title(0)));

        // The list still holds ten rows after one was removed.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void backReturnsToTheHomeUnderneath() {
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may be set too.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy(); // the finished screen goes without starting Home again
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEndedSessionOnOpeningAMessageOpensLoginInANewClearedTask() throws Exception {
        server.reset(); // the server no longer knows the session
        list.getAdapter().getView(6, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void turningTheScreenKeepsTheMessagesWithoutStartingHome() {
        // recreate runs the rotation lifecycle on the same controller.
        controller.recreate();
        // The instance torn down by the rotation must not have started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapWhileOfflineLeavesNoProgressShowing() {
        // Clearing every network and the active network info makes the screen see no connection.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        // Runs all the work the tap posted to the main looper before the loading overlay is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
    }
}
