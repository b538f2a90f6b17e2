/*
 * Runs the launcher and the sign-in screens under Robolectric against a stub server started for
 * each test, with the phone-state permission granted and a fixed device id. launch builds
 * SplashActivity, takes the intent it starts and builds that activity, so each test begins on the
 * screen the device would land on. Numbers are entered by clicking keypad buttons found by their
 * label, and codes by clicking the digit views of the code screen. Results are read from the next
 * started intent, the latest toast and the encrypted preferences. nextStarted, toastText and
 * launch are static so that HomeTest can use them too.
 */
package com.alrebex.hiopennet.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.ActiveOtpActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.SplashActivity;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The launcher, registering the phone and activating it with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // the device's answer to the phone-state request and its id
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Login is expected to read this id and store it under key_device_id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void freshInstallShowsLoginWithKeypad() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        EditText phone = login.findViewById(R.id.editNumberPhone);
        View keyboard = login.findViewById(R.id.keyboard);
        assertTrue(keyboard.isShown());
        type(login, "0912");
        // Four digits followed by DEL leave three, and three digits are too few to enable Next.
        key(login, "DEL").performClick();
        assertEquals("091", phone.getText().toString());
        assertFalse(login.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void activePhoneRegistersAndOpensHome() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        type(login, "0912345678");
        // Ten digits are enough to enable Next.
        assertTrue(login.findViewById(R.id.btnNext).isEnabled());
        login.findViewById(R.id.btnNext).performClick();

        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful registration stores the session, the active flag, the device id and a
        // device token.
        assertFalse(stored(R.string.key_session).isEmpty());
        assertEquals("YES", stored(R.string.key_is_active));
        assertEquals("356938035643809", stored(R.string.key_device_id));
        assertFalse(stored(R.string.key_device_token).isEmpty());
    }

    @Test
    public void inactivePhoneActivatesWithTheSmsCode() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        type(login, "0987654321");
        login.findViewById(R.id.btnNext).performClick();

        Intent otpIntent = nextStarted();
        assertEquals(ActiveOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("0987654321", otpIntent.getStringExtra("phone"));
        ActiveOtpActivity otp = Robolectric.buildActivity(ActiveOtpActivity.class, otpIntent).setup().get();
        assertEquals("0987654321", ((TextView) otp.findViewById(R.id.tvPhoneNumber)).getText().toString());

        String code = server.lastOtp("0987654321");
        // Picks a four-digit code that always differs from the real one.
        String wrong = code.equals("1111") ? "2222" : "1111";
        typeCode(otp, wrong);
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code is not correct. Please try again.", toastText());
        // A wrong code clears the entered digits, starting with the first box, and starts no
        // activity.
        assertEquals("", ((TextView) otp.findViewById(R.id.tvFirstOtp)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Entering the right code finishes activation without any extra confirm click.
        typeCode(otp, code);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("YES", stored(R.string.key_is_active));
    }

    @Test
    public void aTokenThatFailedToArriveIsAskedForAgainOnNext() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        // deviceToken is private, so reflection is used to set the empty value directly.
        java.lang.reflect.Field token = LoginActivity.class.getDeclaredField("deviceToken");
        token.setAccessible(true);
        token.set(login, ""); // what a failed fetch leaves
        type(login, "0912345678");
        login.findViewById(R.id.btnNext).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With an empty token Login refuses to register and reports no connection.
        assertEquals(app.getString(R.string.snack_bar_message_no_connection), toastText());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second click reaches Home, which shows the token was obtained again after the
        // refused attempt.
        login.findViewById(R.id.btnNext).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTouchOutsideTheFieldKeepsNextForAnElevenDigitNumber() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        // Eleven digits are typed, and a touch outside the field must not disable Next for that
        // length.
        type(login, "09123456789");
        // A single ACTION_DOWN at (10, 10), with zero times and no meta state, sent straight to
        // the activity.
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(login.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void invalidNumberIsRefusedWithoutACall() throws Exception {
        LoginActivity login = (LoginActivity) launch(null);
        // Nine digits without the leading 0 fail validation before any request is made.
        type(login, "912345678");
        login.findViewById(R.id.btnNext).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.login_screen_validate_phone), toastText());
        // An empty stored phone shows that the number was refused before anything was saved.
        assertEquals("", stored(R.string.key_phone));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedActiveSessionOpensHomeWithThePush() throws Exception {
        // A live session is stored and marked active so that the splash skips Login.
        TestServer.storeSession(server.login("0912345678"));
        UiUtils.saveEncryptedPreference(app, app.getString(R.string.key_is_active), "YES");
        // idnoti and type stand for a launch from a notification; Home must receive type and the
        // from-notification flag.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("idnoti", "7").putExtra("type", "purchase");

        // Only the splash is built, because the test checks the intent it starts rather than Home
        // itself.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(Constants.BundleKeys.FROM_NOTIFICATION, false));
        assertEquals("purchase", home.getStringExtra("type"));
    }

    @Test
    public void storedInactiveSessionOpensTheCodeScreenWhichResendsAfterTheCountdown() throws Exception {
        // The session is stored but key_is_active is left unset, which makes the splash open the
        // code screen.
        TestServer.storeSession(server.login("0987654321"));
        // The stored phone is what the splash passes on as the phone extra checked below.
        UiUtils.saveEncryptedPreference(app, app.getString(R.string.key_phone), "0987654321");

        ActiveOtpActivity otp = (ActiveOtpActivity) launch(null);
        assertEquals("0987654321", otp.getIntent().getStringExtra("phone"));
        View resend = otp.findViewById(R.id.tvResendCode);
        View countdown = otp.findViewById(R.id.countdown);
        assertEquals(View.GONE, resend.getVisibility());
        // 91 s of looper time runs the countdown past its end, which hides it and shows Resend.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(91));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        resend.performClick();
        // The countdown shows again only after the server has answered the resend.
        TestServer.idleUntil(() -> countdown.getVisibility() == View.VISIBLE);
        assertEquals("A new code was sent to 0987654321.", toastText());
        // the countdown runs again from 90 s (it showed 0 s when it ended)
        assertTrue(((TextView) countdown).getText().toString().matches(".* (89|90)s"));
    }

    /** Starts the launcher and the screen it opens, as the device does. */
    static Activity launch(Intent launch) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash only starts the next activity; building that activity from its intent is the
        // device's next step.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the component of the started intent, so the screen the splash chose
        // is the one that gets built.
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idling runs any work posted during setup before the test looks at the views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it takes, because
        // getNextStartedActivity removes it and a later call would not return it.
        TestServer.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity login, String digits) {
        for (char c : digits.toCharArray()) key(login, String.valueOf(c)).performClick();
    }

    /**
     * Searches each keypad row for a button with a matching label and fails the test if there is
     * none; every child of a row is cast to Button.
     */
    private static Button key(Activity login, String label) {
        ViewGroup keyboard = login.findViewById(R.id.keyboard);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button b = (Button) row.getChildAt(i);
                if (b.getText().toString().equals(label)) return b;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static void typeCode(Activity otp, String code) {
        // Index i holds the view id for digit i, so c - '0' maps a code character straight to its
        // key.
        int[] keys = {R.id.tvNumberZero, R.id.tvNumberOne, R.id.tvNumberTwo, R.id.tvNumberThree, R.id.tvNumberfour,
                R.id.tvNumberFive, R.id.tvNumberSix, R.id.tvNumberSeven, R.id.tvNumberEight, R.id.tvNumberNine};
        for (char c : code.toCharArray()) otp.findViewById(keys[c - '0']).performClick();
    }

    private String stored(int key) {
        return UiUtils.loadEncryptedPreference(app, app.getString(key));
    }

    static String toastText() {
        // Toasts use a custom view, so the text is read from its txtToastText view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
    }
}
