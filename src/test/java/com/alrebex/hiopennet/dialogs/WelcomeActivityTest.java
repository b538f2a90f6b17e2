/*
 * Starts the welcome activity against the stub server, waits for the slides and the sign-in hint,
 * presses start, then checks both the LoginActivity launch and the encrypted preference stored
 * under the welcome key. A second launch then finishes at once and goes straight to login, which
 * shows the slides appear only once.
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.WelcomeActivity;
import com.alrebex.hiopennet.util.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** The welcome slides before sign-in: the server's slides and sign-in hint, shown once. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsServerSlidesOnce() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerWelcome);
        TextView hint = activity.findViewById(R.id.txtWelcomeLogin);
        // The slogan lives inside a page, so its view exists only after the adapter has built the
        // first page; the hint is filled separately, hence three conditions.
        TestServer.idleUntil(() -> pager.getAdapter() != null && activity.findViewById(R.id.tvSlogan) != null
                && hint.getText().length() > 0);
        // Five slides come back from the stub server.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Welcome to HiOpenNet", ((TextView) activity.findViewById(R.id.tvSlogan)).getText().toString());
        assertEquals("Enter the phone number registered on your contract.", hint.getText().toString());

        activity.findViewById(R.id.btnStartWelcome).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Context context = RuntimeEnvironment.getApplication();
        // After start, the welcome key holds the string "false" in encrypted preferences.
        assertEquals("false", UiUtils.loadEncryptedPreference(context, context.getString(R.string.key_welcome)));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The second instance finishes during setup and starts login without showing slides.
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
