package com.alrebex.hiopennet.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.ChangeNameWifiActivity;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** The Wi-Fi screens started from the modem overlay's actions, with the extras their caller passes. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {

    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        MainThreadClient.connect(server.baseUrl());
        session = server.login("0912345678");
        TestServer.storeSession(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String wifiName() throws Exception {
        return BaseApplication.apiClient.wifiInfo(session, new ContractDetailRequest("1001"), "en").execute().body().getData().getWifi().getWifiName();
    }

    @Test
    public void renameSendsTheNewNameAndReportsBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNameWifiActivity.class)
                .putExtra(BundleKeys.CONTRACT_ID, "1001").putExtra(BundleKeys.WIFI_NAME, "Carter-Home").putExtra(BundleKeys.SESSION, session);
        Activity screen = Robolectric.buildActivity(ChangeNameWifiActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.editWifiName);
        assertEquals("Carter-Home", name.getText().toString());

        name.setText("Carter-5G ");
        screen.findViewById(R.id.btnChangeNameWifi).performClick();
        TestServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(20, shadowOf(screen).getResultIntent().getIntExtra(ActionKeys.ACTION, -1));
        assertEquals("Carter-5G", wifiName());
    }
}
