/*
 * Runs the location picker against a stub server with a stored login. One test picks a city from
 * the first popup and then a district from a second popup that opens only after the city is
 * chosen. The other test checks that a session the server has forgotten sends the user to login.
 * Each test starts its own server and clears the static city cache before and after it runs.
 */
package com.alrebex.hiopennet.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.SelectLocationActivity;
import com.alrebex.hiopennet.util.AppConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The province and district picker screen: cities from `provinces`, then the city's districts. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.storeSession(server.login("0912345678"));
        // The city list is a static field, so it is cleared here and in tearDown; each test then
        // starts with no list cached by an earlier one.
        AppConfig.cityList = null;
    }

    @After
    public void tearDown() {
        AppConfig.cityList = null;
        server.stop();
    }

    @Test
    public void aProvinceThenItsDistricts() throws Exception {
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // Nothing is tapped until the body is visible, which the test takes as the sign that
        // loading has finished.
        TestServer.idleUntil(() -> activity.findViewById(R.id.container_body).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.lnProvice).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ListView cityList = cities.findViewById(R.id.lvPopup);
        // The stub server answers with three cities; item 1 below is the second one, Siem Reap.
        assertEquals(3, cityList.getAdapter().getCount());
        shadowOf(cityList).performItemClick(1);
        assertEquals("Siem Reap", ((TextView) activity.findViewById(R.id.tvProvice_Value)).getText().toString());
        // Advances the main looper's clock by 600 ms, so anything the pick posted with a delay has
        // run before the district row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        activity.findViewById(R.id.lnDistrict).performClick();
        // The district popup is a new dialog that appears only after its data arrives. The wait
        // therefore compares against the city dialog rather than checking for any dialog.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != cities);
        ListView districtList = ShadowDialog.getLatestDialog().findViewById(R.id.lvPopup);
        assertNotSame(cityList, districtList);
        assertEquals(2, districtList.getAdapter().getCount());
        shadowOf(districtList).performItemClick(1);
        assertEquals("Puok", ((TextView) activity.findViewById(R.id.tvDistrict_Value)).getText().toString());
    }

    @Test
    public void anEndedSessionOpensLoginInANewClearedTask() throws Exception {
        server.reset(); // the server no longer knows the session
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // Loading fails on the forgotten session. The test waits for the screen to finish rather
        // than for a fixed time.
        TestServer.idleUntil(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TASK; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
