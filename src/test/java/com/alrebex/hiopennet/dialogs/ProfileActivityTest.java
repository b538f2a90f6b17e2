/*
 * Launches the profile screen with the extras Home would pass: the contract list fetched from the
 * stub server and a selected contract ID. It then checks either the customer details shown or the
 * result handed back when the stored session is rejected. The intent is always built with a valid
 * login session, while the session stored before launch decides which path the test takes.
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ProfileActivity;
import com.alrebex.hiopennet.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Home's avatar: the profile screen with the contracts Home holds, and an expired session handed back to Home. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The contracts are fetched with the session passed in, not the stored one, so the list stays
     * valid even when the stored session is swapped afterwards.
     */
    private Intent homeIntent(String session) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putParcelableArrayListExtra(Constants.BundleKeys.CONTRACT_LIST,
                BaseApplication.apiClient.contracts(session, "en").execute().body().getData().getContracts());
        intent.putExtra(Constants.BundleKeys.CONTRACT_ID, "1002");
        return intent;
    }

    @Test
    public void showsTheCustomerAndContracts() throws Exception {
        String session = server.login("0912345678");
        TestServer.storeSession(session);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, homeIntent(session)).setup().get();

        TextView name = activity.findViewById(R.id.txtProfileName);
        // Waits until the name has been filled from the server before reading any field.
        TestServer.idleUntil(() -> name.getText().length() > 0);
        assertEquals("Sam Carter", name.getText().toString());
        assertEquals("0912345678", ((TextView) activity.findViewById(R.id.txtProfilePhone)).getText().toString());
        assertEquals("sam.carter@example.com", ((TextView) activity.findViewById(R.id.txtProfileEmail)).getText().toString());
        LinearLayout contracts = activity.findViewById(R.id.layoutProfileContracts);
        // Two contract rows, and the first begins with its contract code.
        assertEquals(2, contracts.getChildCount());
        assertTrue(((TextView) contracts.getChildAt(0)).getText().toString().startsWith("PNH-100123"));
    }

    @Test
    public void expiredSessionGoesBackToHomeAsAction23() throws Exception {
        String session = server.login("0912345678");
        Intent intent = homeIntent(session);
        // Stored after the intent is built, so the fetch above used the valid session and only the
        // activity sees this string, which login did not return.
        TestServer.storeSession("expired");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        // Waits until the activity finishes itself.
        TestServer.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A missing extra would read as the default 0 and fail here.
        assertEquals(23, shadowOf(activity).getResultIntent().getIntExtra(Constants.ActionKeys.ACTION, 0));
    }
}
