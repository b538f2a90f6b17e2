/*
 * Checks the events list against the stub server. The first test opens a card and compares the
 * started page's title and link with the tapped row. The second makes one next-page request fail
 * and shows that a later scroll asks for that page again. The scrolled helper triggers pages by
 * faking a drag that ends at the list's end. BaseApplication.connect switches the server address
 * between the failing path and the working one.
 */
package com.alrebex.hiopennet.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.EventsActivity;
import com.alrebex.hiopennet.activity.WebViewEventActivity;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.storeSession(server.login("0912345678"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreListedAndACardOpensItsPage() throws Exception {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        RecyclerView events = activity.findViewById(R.id.events_recyclerView);
        // The adapter is attached asynchronously and rows are laid out later, so both must exist
        // before row 0 is read.
        TestServer.idleUntil(() -> events.getAdapter() != null && events.findViewHolderForAdapterPosition(0) != null);

        // The first page holds five events.
        assertEquals(5, events.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = events.findViewHolderForAdapterPosition(0);
        String title = ((TextView) first.itemView.findViewById(R.id.tv_title_advertisement)).getText().toString();
        first.itemView.performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewEventActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra(WebViewEventActivity.titleEventKey));
        // Only the prefix is fixed: each event's link must start with the server's events path.
        assertTrue(page.getStringExtra(WebViewEventActivity.urlEventKey).startsWith(server.baseUrl() + "events/"));
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        // The tall qualifier (3000 dp) lets all five first-page rows be laid out, so row 4 exists
        // and the list's end is in view when scrolled.
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        RecyclerView events = activity.findViewById(R.id.events_recyclerView);
        View more = activity.findViewById(R.id.prLoadMoreEvent);
        TestServer.idleUntil(() -> events.getAdapter() != null && events.findViewHolderForAdapterPosition(4) != null);

        BaseApplication.connect(server.baseUrl() + "gone/"); // the next page's answer is an HTTP error
        scrolled(events);
        // The load-more indicator shows as soon as the scroll asks for the next page.
        assertEquals(View.VISIBLE, more.getVisibility());
        // After the error answer the indicator must hide again.
        TestServer.idleUntil(() -> more.getVisibility() == View.GONE);

        BaseApplication.connect(server.baseUrl());
        scrolled(events);
        // The retried page adds five more items: 5 + 5 = 10.
        TestServer.idleUntil(() -> events.getAdapter().getItemCount() == 10);
    }

    /** The user drags the list, its end in view. */
    private static void scrolled(RecyclerView list) throws Exception {
        // setScrollState is private, so reflection reaches it. Going from dragging to idle makes
        // the list dispatch those two state changes to its scroll listeners, as a real swipe
        // would.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }
}
