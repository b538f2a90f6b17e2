/*
 * Reaches the modem overlay the way a user would: Home is built, its notification bell starts
 * NotificationsActivity, and a tap on the third message opens ModemDetailFragment over the list.
 * Tests read the overlay's cards (modem at 0, Wi-Fi at 1, connected devices at 2) through card and
 * Views.texts, press their buttons and answer the ConfirmDialog. After a confirmed action the
 * overlay closes, and the server's new state is read back through BaseApplication.apiClient. Two
 * tests swap in a failing fake from TestServer.answering. open and card are static and
 * package-visible so that WifiScreensTest follows the same path.
 */
package com.alrebex.hiopennet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ChangeNameWifiActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.NotificationsActivity;
import com.alrebex.hiopennet.contractdetail.ModemDetailFragment;
import com.alrebex.hiopennet.dialog.ConfirmDialog;
import com.alrebex.hiopennet.model.output.DeviceStatus;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The modem overlay as the app opens it: Home's bell, then a modem message, with its confirm dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ModemDetailFragmentTest {

    /**
     * Started in setUp and stopped in tearDown around every test.
     */
    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        session = server.login("0912345678");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shortcut that uses this test's logged-in session.
     */
    private NotificationsActivity open() throws Exception {
        return open(session);
    }

    /** Home's bell, then the message "Modem back online" of contract 1001 (the third). */
    static NotificationsActivity open(String session) throws Exception {
        HomeActivity home = TestServer.home(session);
        TestServer.card(home, 0, 0);
        home.findViewById(R.id.imgViewNotification).performClick();
        // Robolectric does not start activities by itself, so the intent Home started is taken
        // from its shadow and built into a running NotificationsActivity.
        NotificationsActivity messages = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        openModem(messages);
        return messages;
    }

    private static void openModem(NotificationsActivity messages) throws Exception {
        ListView list = messages.findViewById(R.id.rv_notify);
        // Waits until at least three messages are listed, since the modem message sits at index 2.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The row is built straight from the adapter rather than found in the laid-out list; the
        // click listener on its colored area is what opens the overlay.
        list.getAdapter().getView(2, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        // The overlay counts as loaded only once the Wi-Fi card at position 1 is bound and shows
        // the network name the stub holds for this contract.
        TestServer.idleUntil(() -> card(messages, 1) != null && Views.texts(card(messages, 1)).contains("Carter-Home"));
    }

    /**
     * Item view at a position in the overlay's card list, or null when the overlay's list is
     * absent or no holder is bound at that position.
     */
    static View card(NotificationsActivity messages, int position) {
        RecyclerView list = messages.findViewById(R.id.recyclerViewModemDetail);
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Confirms the dialog and waits for the overlay to close (result 20). */
    private static void confirm(NotificationsActivity messages) throws Exception {
        // Runs pending main-thread work so that the dialog raised by the button tap is committed
        // and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) messages.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.CONFIRM_DIALOG);
        dialog.getDialog().findViewById(R.id.txtYes).performClick();
        // Waits until the MODEM_DETAIL fragment is no longer added; the overlay closes this way
        // after a confirmed action.
        TestServer.idleUntil(() -> !messages.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.MODEM_DETAIL).isAdded());
    }

    /**
     * The stub's current modem and Wi-Fi state for contract 1001, read after an action to see what
     * the server now holds.
     */
    private DeviceStatus modem() throws Exception {
        return BaseApplication.apiClient.wifiInfo(session, new ContractDetailRequest("1001"), "en").execute().body().getData();
    }

    @Test
    public void showsTheModemItsWifiAndConnectedDevices() throws Exception {
        NotificationsActivity messages = open();
        List<String> modem = Views.texts(card(messages, 0));
        // Card 0 is the modem card: its texts include the IP line, the online status and the
        // device model.
        assertTrue(modem.toString(), modem.contains("12 - IP: 100.64.12.34") && modem.contains("Online") && modem.contains("G-97RG6M"));
        assertTrue(Views.texts(card(messages, 1)).contains("ON"));

        View devices = card(messages, 2);
        LinearLayout list = devices.findViewById(R.id.layoutContainDeviceConnect);
        assertTrue(Views.texts(devices).contains("LAN (1)") && Views.texts(devices).contains("WiFi (3)"));
        // Before either count is tapped, the device list holds one row. Tapping the WiFi count
        // shows its three devices, and tapping the LAN count switches the list so that it includes
        // the LAN device.
        assertEquals(1, list.getChildCount());
        devices.findViewById(R.id.txtCountWifiConnected).performClick();
        assertEquals(3, list.getChildCount());
        devices.findViewById(R.id.txtCountLanConnected).performClick();
        assertTrue(Views.texts(list).contains("Office-PC"));

    }

    /**
     * Turns Wi-Fi off, checks both the server's flag and the card's OFF text after reopening the
     * overlay, then turns it back on.
     */
    @Test
    public void wifiOffThenOn() throws Exception {
        NotificationsActivity messages = open();
        card(messages, 1).findViewById(R.id.btnWifiAction).performClick();
        confirm(messages);
        // IsEnable is a string: "0" after switching off and "1" after switching back on.
        assertEquals("0", modem().getWifi().getIsEnable());

        // Confirming closed the overlay, so openModem reopens it from the same message before the
        // second toggle.
        openModem(messages);
        assertTrue(Views.texts(card(messages, 1)).contains("OFF"));
        card(messages, 1).findViewById(R.id.btnWifiAction).performClick();
        confirm(messages);
        assertEquals("1", modem().getWifi().getIsEnable());
    }

    @Test
    public void restartTakesTheModemOffline() throws Exception {
        NotificationsActivity messages = open();
        card(messages, 0).findViewById(R.id.btnRebootModem).performClick();
        confirm(messages);
        // After a confirmed reboot, the stub reports the modem as Offline.
        assertEquals("Offline", modem().getModemInfo().getModemStatus());

        // while it is offline, the modem message says so instead of opening the overlay
        ListView list = messages.findViewById(R.id.rv_notify);
        // This is the same message row that openModem taps; with the modem now offline, the tap
        // gives a toast instead of the overlay.
        list.getAdapter().getView(2, null, list).findViewById(R.id.relativeNotification_Color).performClick();
        // The toast uses a custom view, so its text is read from txtToastText inside that view.
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null && messages.getString(R.string.now_modem_offline).equals(
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString()));
        // The fragment can still be found from its first opening, but it must not have been added
        // again.
        assertFalse(messages.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.MODEM_DETAIL).isAdded());
    }

    /**
     * Opens the overlay by hand while a fake answers 500, then checks that the rename screen is
     * started without a WIFI_NAME extra.
     */
    @Test
    public void renameBeforeTheModemHasLoadedOpensWithNoName() throws Exception {
        HomeActivity home = TestServer.home(session);
        TestServer.card(home, 0, 0);
        home.findViewById(R.id.imgViewNotification).performClick();
        NotificationsActivity messages = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = messages.findViewById(R.id.rv_notify);
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The fake appends to this list as requests arrive; once it is not empty, the overlay's
        // detail request has been made.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer fake = TestServer.answering(500, "", asked); // the modem's detail does not load
        try {
            // what the messages screen does for an online modem's message
            Bundle args = new Bundle();
            args.putString(Constants.BundleKeys.CONTRACT_ID, "1001");
            args.putString(Constants.BundleKeys.SESSION, session);
            args.putString(Constants.BundleKeys.LANGUAGE, "en");
            // replaceWithSlideRight places the overlay in the full-screen container under the
            // MODEM_DETAIL tag that the other helpers look up.
            UiUtils.replaceWithSlideRight(messages.getSupportFragmentManager().beginTransaction(),
                    R.id.layoutContainFragmentFullScreen, ModemDetailFragment.newInstance(args), Constants.FragmentTags.MODEM_DETAIL);
            // Waits for the Wi-Fi card to be bound and for at least one request to have reached
            // the fake.
            TestServer.idleUntil(() -> card(messages, 1) != null && !asked.isEmpty());
            // One more second of looper time lets the failed answer be handled before the button
            // is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            card(messages, 1).findViewById(R.id.btnEditWifiName).performClick();
            Intent rename = null;
            // Drains every queued start-for-result and keeps the last one aimed at
            // ChangeNameWifiActivity, skipping any other start in the queue.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(messages).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(ChangeNameWifiActivity.class.getName())) rename = next.intent;
            }
            assertNull(rename.getStringExtra(Constants.BundleKeys.WIFI_NAME));
        } finally {
            fake.stop(0);
        }
    }

    /**
     * A 500 answer to a restart gives the API-error toast. Once the fake is stopped and nothing
     * answers at all, the no-connection toast appears instead.
     */
    @Test
    public void aRestartTheServerFailsToAnswerSaysSo() throws Exception {
        NotificationsActivity messages = open();
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>());
        try {
            restart(messages);
            // toastText reads the custom toast view, where these toasts carry their text.
            assertEquals(messages.getString(R.string.snack_bar_message_error_api), toastText());
        } finally {
            fake.stop(0);
        }
        // now nothing answers at all
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        restart(messages);
        assertEquals(messages.getString(R.string.snack_bar_message_no_connection), toastText());
    }

    /** Restart in the modem card, Yes in the confirmation (which closes first), then the answer. */
    private static void restart(NotificationsActivity messages) throws Exception {
        // Cleared first, so the wait below ends on this restart's toast and not on one left from
        // an earlier call.
        ShadowToast.reset();
        card(messages, 0).findViewById(R.id.btnRebootModem).performClick();
        // Runs pending work so that the ConfirmDialog is present for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) messages.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.CONFIRM_DIALOG);
        dialog.getDialog().findViewById(R.id.txtYes).performClick();
        // Unlike confirm, this waits for a toast rather than for the overlay to close.
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Throws when no toast has been shown, so callers wait for one first.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
    }
}
