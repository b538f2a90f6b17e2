/*
 * Checks the team screen that lists the members of a request's employee group, signed in on a
 * StubServer. Both tests set the static groupName and logId on TeamSupportActivity before building
 * it, because it reads them on creation. The first test reads the server's usual two-member
 * answer. The second uses a reply from TestServer.answering in which the second member has an
 * empty PhoneNumber. It then asks the adapter to reuse the first member's row for that second
 * member, so a phone number left over from the first binding would show.
 */
package com.alrebex.hiopennet.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.TeamSupportActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The team of a request's employee group, listed as the history's team block opens it. */
@RunWith(RobolectricTestRunner.class)
public class TeamSupportActivityTest {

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
    public void listsTheGroupMembers() throws Exception {
        TeamSupportActivity.groupName = "Technical team B";
        TeamSupportActivity.logId = "501";
        TeamSupportActivity activity = Robolectric.buildActivity(TeamSupportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvTeamSupport);
        // The adapter is set only once the team reply has arrived, so its presence marks the end
        // of loading.
        TestServer.idleUntil(() -> list.getAdapter() != null);

        // The group has two members, and getView is called directly, so the check does not depend
        // on the ListView's own layout.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvEmployee_Name);
        assertEquals("Sophea Lim", name.getText().toString());
    }

    @Test
    public void aRowReusedForAMemberWithoutAPhoneNumberDropsTheOldNumber() throws Exception {
        // The reply's second member has an empty PhoneNumber, and the first member has a number
        // that could linger in a reused row.
        HttpServer fake = TestServer.answering(200, "{\"statusCode\":\"0\",\"message\":\"\",\"data\":["
                + "{\"Member\":\"Sophea Lim\",\"PhoneNumber\":\"0963334445\",\"Title\":\"Wi-Fi specialist\",\"Avartar\":\"\"},"
                + "{\"Member\":\"Rithy Chea\",\"PhoneNumber\":\"\",\"Title\":\"Technician\",\"Avartar\":\"\"}]}", new ArrayList<>());
        try {
            TeamSupportActivity.groupName = "Technical team B";
            TeamSupportActivity.logId = "501";
            TeamSupportActivity activity = Robolectric.buildActivity(TeamSupportActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvTeamSupport);
            TestServer.idleUntil(() -> list.getAdapter() != null);

            // Row 0's view is passed as convertView for position 1, so the adapter rebinds the
            // same view. Its phone text and click listener must then reflect the member without a
            // number.
            View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            TextView phone = row.findViewById(R.id.tvEmployee_Phone);
            assertEquals("", phone.getText().toString());
            // Without a number, the phone field must not stay tappable from the earlier binding.
            assertFalse(phone.hasOnClickListeners());
        } finally {
            fake.stop(0);
        }
    }
}
