/*
 * Opens the Wi-Fi rename and password screens through the modem overlay that
 * ModemDetailFragmentTest reaches, and builds each screen from the intent the overlay queued. The
 * tests then check what each screen sends to the stub server and what it returns to its caller.
 * The rename test reads the new name back from the server. The password test goes on through the
 * modem OTP screen and feeds that screen's result back by hand, and two more tests cover an
 * unknown session and input that is refused before any call.
 */
package com.alrebex.hiopennet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.ActiveOtpModemActivity;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ChangePasswordWifiActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.NotificationsActivity;
import com.alrebex.hiopennet.activity.ChangeNameWifiActivity;
import com.alrebex.hiopennet.model.BaseResponse;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.model.request.WifiPasswordRequest;
import com.alrebex.hiopennet.util.Constants.ActionKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The Wi-Fi screens started from the modem overlay's actions, with the extras their caller passes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WifiScreensTest {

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
     * The Wi-Fi name the stub server currently holds for contract 1001.
     */
    private String wifiName() throws Exception {
        return BaseApplication.apiClient.wifiInfo(session, new ContractDetailRequest("1001"), "en").execute().body().getData().getWifi().getWifiName();
    }

    @Test
    public void renameSendsTheNewNameAndReportsBack() throws Exception {
        // The screen opens prefilled with the name the overlay showed.
        Activity screen = fromModemOverlay(R.id.btnEditWifiName, ChangeNameWifiActivity.class);
        EditText name = screen.findViewById(R.id.editWifiName);
        assertEquals("Carter-Home", name.getText().toString());

        // The trailing space is part of the check: the server ends up holding the name without it.
        name.setText("Carter-5G ");
        screen.findViewById(R.id.btnChangeNameWifi).performClick();
        // The screen finishing marks the end of the call; its result is then read from the shadow.
        TestServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries 20 under ActionKeys.ACTION, the same value that
        // ModemDetailFragmentTest's confirm waits on.
        assertEquals(20, shadowOf(screen).getResultIntent().getIntExtra(ActionKeys.ACTION, -1));
        assertEquals("Carter-5G", wifiName());
    }

    /** The screen a Wi-Fi card button of the modem overlay opens (Home, bell, modem message). */
    private <T extends Activity> T fromModemOverlay(int button, Class<T> screen) throws Exception {
        // Uses ModemDetailFragmentTest's static helpers, so this follows the same path through
        // Home, the bell and the modem message.
        NotificationsActivity messages = ModemDetailFragmentTest.open(session);
        ModemDetailFragmentTest.card(messages, 1).findViewById(button).performClick();
        // The first queued start-for-result is the screen the button opened.
        Intent next = shadowOf(messages).getNextStartedActivityForResult().intent;
        while (shadowOf(messages).getNextStartedActivityForResult() != null) ; // Home's start of the messages
        // The screen is built from that intent, so it receives the extras the overlay put in.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private ChangePasswordWifiActivity openPasswordScreen() throws Exception {
        return fromModemOverlay(R.id.btnChangeWifiPassword, ChangePasswordWifiActivity.class);
    }

    /**
     * Fills both fields and presses change, then idles so that any toast or dialog raised by the
     * press is shown before the caller checks.
     */
    private void type(Activity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.editNew_password)).setText(password);
        ((EditText) screen.findViewById(R.id.editComfirm_password)).setText(confirmation);
        screen.findViewById(R.id.btnChange_password_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the dialog, which starts ActiveOtpModemActivity for a result, and enters the code
     * the stub issued. The OTP screen's result is then handed to the password screen, which must
     * finish with 20.
     */
    @Test
    public void passwordChangeIsConfirmedWithTheModemCode() throws Exception {
        ChangePasswordWifiActivity screen = openPasswordScreen();
        type(screen, "newpass123", "newpass123");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        // Peek leaves the entry in the queue for the get that follows.
        TestServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toOtp = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActiveOtpModemActivity.class.getName(), toOtp.intent.getComponent().getClassName());

        Activity otp = Robolectric.buildActivity(ActiveOtpModemActivity.class, toOtp.intent).setup().get();
        ((EditText) otp.findViewById(R.id.editOtpModemCode)).setText(server.lastOtp("0912345678"));
        otp.findViewById(R.id.btnConfirmOtpModem).performClick();
        TestServer.idleUntil(otp::isFinishing);
        // Robolectric does not pass results between activities, so receiveResult delivers the OTP
        // screen's code and intent to the password screen.
        shadowOf(screen).receiveResult(toOtp.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals(20, shadowOf(screen).getResultIntent().getIntExtra(ActionKeys.ACTION, -1));
        // the server now holds the new password: the same one again is refused
        BaseResponse again = BaseApplication.apiClient.changeWifiPassword(session, new WifiPasswordRequest("1001", "newpass123"), "en").execute().body();
        assertEquals("2", again.getStatusCode());
    }

    /**
     * After server.reset the session is unknown, so the screen finishes and starts LoginActivity.
     */
    @Test
    public void anEndedSessionOpensLoginInANewClearedTask() throws Exception {
        ChangePasswordWifiActivity screen = openPasswordScreen();
        server.reset(); // the server no longer knows the session
        type(screen, "newpass123", "newpass123");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        TestServer.idleUntil(screen::isFinishing);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // getFlags is compared for equality, so the intent must carry exactly NEW_TASK plus
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /**
     * Empty fields and a mismatched confirmation each show their own toast and never raise the
     * confirm dialog.
     */
    @Test
    public void anEmptyOrMismatchedPasswordIsRefusedWithoutACall() throws Exception {
        ChangePasswordWifiActivity screen = openPasswordScreen();
        type(screen, "", "");
        assertEquals(screen.getString(R.string.no_input_wifi_password), ShadowToast.getTextOfLatestToast());
        type(screen, "newpass123", "newpass124");
        assertEquals(screen.getString(R.string.confirm_wifi_password_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // No OTP was issued for the logged-in number, so the server was never asked for a code.
        assertNull(server.lastOtp("0912345678"));
    }
}
