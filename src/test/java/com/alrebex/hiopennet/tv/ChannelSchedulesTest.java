/*
 * Tests the TV guide screens: the schedule grid, channel detail and programme search. Taps on the
 * EPG view are placed from dimension resources. rowY gives the vertical centre of a channel row,
 * gridX maps a time to its offset from today's midnight, and timeX turns that into a screen x
 * after the scroll. tap sends a down and an up event and idles, so the resulting dialog or started
 * activity can be read at once. serverChannel asks the same server for a channel directly through
 * BaseApplication.apiClient, so the expected programmes come from the server's own answer.
 */
package com.alrebex.hiopennet.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ChannelDetailActivity;
import com.alrebex.hiopennet.activity.ChannelSchedulesActivity;
import com.alrebex.hiopennet.activity.ChannelSchedulesSearchActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.model.output.Channel;
import com.alrebex.hiopennet.model.output.ChannelSchedule;
import com.alrebex.hiopennet.model.output.ProgramEntry;
import com.alrebex.hiopennet.model.request.ChannelScheduleRequest;
import com.alrebex.hiopennet.tvepg.EPG;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The TV guide as the settings entry (action 7) opens it: schedule grid, channel detail, search. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSchedulesTest {

    /**
     * Milliseconds in an hour, used to scale a time offset into epg_hour_width pixels.
     */
    private static final long HOUR = 3600000L;
    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        session = server.login("0912345678");
        TestServer.storeSession(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gridShowsTheServersChannelsWithTheProgrammeOnAir() throws Exception {
        ChannelSchedulesActivity activity = openSchedules();
        EPG epg = activity.findViewById(R.id.epg);

        // the programme on air in the first and the fifth row is the one the server says runs now
        for (int row : new int[] {0, 4}) {
            // Grid rows count from 0 and channel ids from "1", so row 0 is channel "1" and row 4
            // is channel "5".
            Channel channel = serverChannel(String.valueOf(row + 1));
            tap(epg, timeX(epg, System.currentTimeMillis()), rowY(row));
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView label = dialog.findViewById(R.id.tv_event_channel_name);
            // getPositionProgramPlay is the index of the programme on air in the channel's list,
            // as the server reports it.
            assertEquals(channel.getPrograms().get(channel.getPositionProgramPlay()).getProgramName(), label.getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void channelTapOpensDetailWithItsProgrammes() throws Exception {
        ChannelSchedulesActivity activity = openSchedules();
        EPG epg = activity.findViewById(R.id.epg);

        // Half the channel column's width lands on the channel label, left of the programme grid,
        // so the tap opens the channel instead of a programme.
        tap(epg, dimen(R.dimen.epg_channel_layout_width) / 2, rowY(1));
        Intent next = nextStarted(activity);
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());

        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, next).setup().get();
        Channel expected = serverChannel("2");
        assertEquals(expected.getChannelName(), ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.list);
        assertEquals(expected.getPrograms().size(), list.getAdapter().getItemCount());
        // The on-air row is read by its adapter position, so it must be bound after setup without
        // scrolling.
        RecyclerView.ViewHolder onAir = list.findViewHolderForAdapterPosition(expected.getPositionProgramPlay());
        assertEquals(expected.getPrograms().get(expected.getPositionProgramPlay()).getProgramName(),
                ((TextView) onAir.itemView.findViewById(R.id.tvname_item_detail_channel)).getText().toString());
    }

    @Test
    public void aSecondDetailScreenLeavesTheFirstItsOwnProgrammes() throws Exception {
        ChannelSchedulesActivity activity = openSchedules();
        EPG epg = activity.findViewById(R.id.epg);
        tap(epg, dimen(R.dimen.epg_channel_layout_width) / 2, rowY(0));
        ChannelDetailActivity first = Robolectric.buildActivity(ChannelDetailActivity.class, nextStarted(activity)).setup().get();
        tap(epg, dimen(R.dimen.epg_channel_layout_width) / 2, rowY(1));
        // The second screen is only set up. Its channel 2 programmes must not replace what the
        // first screen shows.
        Robolectric.buildActivity(ChannelDetailActivity.class, nextStarted(activity)).setup();

        // the first screen's list, bound again (as when it scrolls), still shows channel 1
        RecyclerView list = first.findViewById(R.id.list);
        // Creating and binding a holder by hand runs the adapter's bind for position 0, the same
        // work a scroll triggers.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        Channel expected = serverChannel("1");
        assertEquals(expected.getPrograms().size(), list.getAdapter().getItemCount());
        assertEquals(expected.getPrograms().get(0).getProgramName(),
                ((TextView) row.itemView.findViewById(R.id.tvname_item_detail_channel)).getText().toString());
    }

    @Test
    public void anEndedSessionOpensLoginInANewClearedTask() throws Exception {
        ChannelSchedulesActivity activity = openSchedules();
        // After the reset, the next channel call carries a session the server does not know.
        server.reset(); // the server no longer knows the session
        tap(activity.findViewById(R.id.epg), dimen(R.dimen.epg_channel_layout_width) / 2, rowY(1));
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared for equality, so Login must be started with exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());

        // A schedules screen built fresh with the dead session also goes straight to login from
        // its first load.
        ChannelSchedulesActivity again = Robolectric.buildActivity(ChannelSchedulesActivity.class).setup().get();
        login = nextStarted(again);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void theScheduleDateIsSentInAsciiDigitsWhateverTheDevicesLanguage() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        // The test reads the first entry of sent as the text of the request the screen sends, and
        // checks for the quoted date in it.
        HttpServer fake = TestServer.answering(200, "{\"statusCode\":\"2\",\"message\":\"No schedule\"}", sent);
        Locale device = Locale.getDefault();
        // The default locale is switched to Persian ("fa"), whose locale digits differ from ASCII,
        // and it is restored in finally so later tests keep the device locale.
        Locale.setDefault(new Locale("fa"));
        try {
            Robolectric.buildActivity(ChannelSchedulesActivity.class).setup();
            TestServer.idleUntil(() -> !sent.isEmpty());
        } finally {
            Locale.setDefault(device);
            fake.stop(0);
        }
        // The expected date is formatted with Locale.US, which always yields ASCII digits.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The request text is the assert's message, so a failure prints what was actually sent.
        assertTrue(sent.get(0), sent.get(0).contains("\"" + today + "\""));
    }

    @Test
    public void closingAnEmptySearchAfterAFailedLoadKeepsTheScreen() throws Exception {
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>());
        try {
            ChannelSchedulesActivity activity = Robolectric.buildActivity(ChannelSchedulesActivity.class).setup().get();
            // The test waits for the progress view to leave the visible state, which marks the end
            // of the failed load.
            TestServer.idleUntil(() -> activity.findViewById(R.id.proChannel_schedules).getVisibility() != View.VISIBLE);
            activity.findViewById(R.id.imgSearch).performClick();
            // Closing the search with nothing typed must only hide the search bar and leave the
            // screen open.
            activity.findViewById(R.id.imgClose).performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.content_Toolbar_Search_Channel).getVisibility());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void searchOpensTheMatchingProgrammesHighlighted() throws Exception {
        ChannelSchedulesActivity activity = openSchedules();
        activity.findViewById(R.id.imgSearch).performClick();
        EditText input = activity.findViewById(R.id.edit_search_channel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_Toolbar_Search_Channel).getVisibility());
        input.setText("news");
        // The IME search action on the input starts the search, just as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = nextStarted(activity);
        assertEquals(ChannelSchedulesSearchActivity.class.getName(), next.getComponent().getClassName());
        // every channel shown has a match; exactly the matching programmes carry the highlight flag
        ProgramEntry first = null;
        // schedules is a static list the search results screen shows. It is already filled when
        // the search Intent is fired, so it can be checked before that screen exists.
        assertFalse(ChannelSchedulesSearchActivity.schedules.isEmpty());
        for (ChannelSchedule schedule : ChannelSchedulesSearchActivity.schedules) {
            ProgramEntry match = null;
            for (ProgramEntry entry : schedule.getPrograms()) {
                // The flag is "1" exactly when the lower-cased programme name contains "news", and
                // "0" otherwise, for every programme of every channel.
                assertEquals(entry.getProgramName().toLowerCase().contains("news") ? "1" : "0", entry.getIsSearched());
                if (match == null && "1".equals(entry.getIsSearched())) match = entry;
            }
            assertNotNull(match);
            // The first channel's first match is kept, so the tap later lands in row 0.
            if (first == null) first = match;
        }

        ChannelSchedulesSearchActivity search = Robolectric.buildActivity(ChannelSchedulesSearchActivity.class, next).setup().get();
        EPG epg = search.findViewById(R.id.epg);
        // The start and finish times are epoch milliseconds, and tapping their midpoint avoids the
        // programme's edges. A programme from midnight+1h to midnight+2h gives a middle at 1.5 h,
        // which gridX turns into 1.5 × epg_hour_width.
        long middle = (Long.parseLong(first.getStartTime()) + Long.parseLong(first.getFinishTime())) / 2;
        int areaLeft = dimen(R.dimen.epg_channel_layout_width) + dimen(R.dimen.epg_channel_layout_margin);
        // The view scrolls so the midpoint sits in the middle of the visible grid, which is the
        // width less the channel column. Near the start of the day the scroll is clamped at 0.
        epg.scrollTo(Math.max(0, gridX(middle) - (epg.getWidth() - areaLeft) / 2), 0);
        tap(epg, timeX(epg, middle), rowY(0));
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.tv_event_channel_name);
        assertEquals(first.getProgramName(), label.getText().toString());
    }

    private ChannelSchedulesActivity openSchedules() throws InterruptedException {
        // settings action 7: Home starts the screen without extras; it reads the stored session
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSchedulesActivity.class);
        ChannelSchedulesActivity activity = Robolectric.buildActivity(ChannelSchedulesActivity.class, intent).setup().get();
        EPG epg = activity.findViewById(R.id.epg);
        // The test waits until the grid is visible and has a measured width, since tap coordinates
        // are meaningless before layout.
        TestServer.idleUntil(() -> epg.getVisibility() == View.VISIBLE && epg.getWidth() > 0);
        return activity;
    }

    private Channel serverChannel(String id) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // execute runs the call synchronously on the test thread and returns the body's data for
        // the whole day's schedule of that channel.
        return BaseApplication.apiClient.detailProgramPayTvByChannelId(session,
                new ChannelScheduleRequest(today, "0", "24", "0", id), "en").execute().body().getData();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the Intent. getNextStartedActivity consumes
        // the recorded start, so it is read only once.
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int dimen(int id) {
        // getDimensionPixelSize rounds the dimension to whole pixels, matching how the grid is
        // drawn.
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(id);
    }

    /** Grid position of a time: the guide spans today from 00:00, epg_hour_width to the hour. */
    private static int gridX(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Milliseconds since today's 00:00 are scaled to pixels, with the division truncating. For
        // example, 06:30 is 23400000 ms, and with an epg_hour_width of 200 px that gives 23400000
        // × 200 / 3600000 = 1300.
        return (int) ((time - day.getTimeInMillis()) * dimen(R.dimen.epg_hour_width) / HOUR);
    }

    private static int timeX(EPG epg, long time) {
        // The screen x is the channel column plus its margin, plus the time's grid offset, less
        // the EPG's current horizontal scroll.
        return dimen(R.dimen.epg_channel_layout_width) + dimen(R.dimen.epg_channel_layout_margin) + gridX(time) - epg.getScrollX();
    }

    private static int rowY(int row) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int height = res.getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        // The y value is the time bar, one margin, then one row height plus margin for each
        // earlier row, then half a row to hit the centre. With a height of 60, a margin of 2 and a
        // bar of 40, row 1 gives 40 + 2 + 62 + 30 = 134.
        return dimen(R.dimen.epg_time_bar_height) + dimen(R.dimen.epg_channel_layout_margin)
                + row * (height + dimen(R.dimen.epg_channel_layout_margin)) + height / 2;
    }

    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down event must be consumed, or the view would not receive the up. The up comes 50
        // ms later at the same point, which makes a short tap.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the handling the tap posted, such as opening the programme dialog or
        // starting an activity, before the test reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
