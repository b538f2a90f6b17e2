/*
 * Checks that a completed request in the request log can be rated, with the screen running under
 * Robolectric against a StubServer and a stored login session. The test sets the static contract
 * and auto-open ids on LogsActivity before building it. The screen then loads that contract's log
 * and opens request 470 without a tap. frames pumps the main looper until that row's rating button
 * exists. Choosing lnSatisfy and then the rating button must finish the activity and show a
 * thank-you toast that names the request.
 */
package com.alrebex.hiopennet.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.LogsActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Rating a completed request in the request log. */
@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The session returned by login is stored before any screen is built, because the screens
        // read the stored session instead of taking it from an Intent.
        TestServer.storeSession(server.login("0912345678"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 rounds while the condition is false. Each round advances the main looper's
     * clock by 50 ms and sleeps 20 ms of real time so server replies from other threads can
     * arrive. At most 10 s of looper time and 4 s of real time pass before the final assert fails.
     */
    private static void frames(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void completedRequestIsRated() throws Exception {
        // These are static fields and the screen reads them when it is created, so they must be
        // set before buildActivity runs.
        LogsActivity.contractId = "1001";
        LogsActivity.autoOpenReportId = "470";
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.logs_recyclerView);
        // request 470 (completed, not rated yet) is the third and opens by itself
        frames(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(2) != null
                && rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_rating) != null);
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_rating).getVisibility());

        // The lnSatisfy choice is made first, so the rating button has something to send.
        row.findViewById(R.id.lnSatisfy).performClick();
        row.findViewById(R.id.btn_rating).performClick();
        // The toast is checked only after the screen finishes, which follows the rating call's
        // answer.
        frames(activity::isFinishing);
        assertEquals("Thank you for rating request #470.", ShadowToast.getTextOfLatestToast());
    }
}
