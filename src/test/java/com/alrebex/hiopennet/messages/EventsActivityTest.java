package com.alrebex.hiopennet.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.EventsActivity;
import com.alrebex.hiopennet.activity.WebViewEventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TestServer.idleUntil(() -> events.getAdapter() != null && events.findViewHolderForAdapterPosition(0) != null);

        assertEquals(5, events.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = events.findViewHolderForAdapterPosition(0);
        String title = ((TextView) first.itemView.findViewById(R.id.tv_title_advertisement)).getText().toString();
        first.itemView.performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewEventActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra(WebViewEventActivity.titleEventKey));
        assertTrue(page.getStringExtra(WebViewEventActivity.urlEventKey).startsWith(server.baseUrl() + "events/"));
    }
}
