package com.alrebex.hiopennet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.contractdetail.ModemDetailFragment;
import com.alrebex.hiopennet.dialog.ConfirmDialog;
import com.alrebex.hiopennet.model.output.DeviceStatus;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The modem overlay with the arguments NotificationsActivity gives it, and its confirm dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ModemDetailFragmentTest {

    /** Opens the overlay and answers its actions 16/21/22 with ConfirmDialog, as NotificationsActivity does. */
    public static class Host extends AppCompatActivity implements ModemDetailFragment.ModemDetailListener, ConfirmDialog.ConfirmListener {
        final List<Bundle> actions = new ArrayList<>();
        final List<Integer> results = new ArrayList<>();
        final int container = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(container);
            setContentView(frame);
            open();
        }

        void open() {
            Bundle b = new Bundle();
            b.putString(BundleKeys.CONTRACT_ID, getIntent().getStringExtra("contract"));
            b.putString(BundleKeys.SESSION, getIntent().getStringExtra("session"));
            b.putString(BundleKeys.LANGUAGE, "en");
            getSupportFragmentManager().beginTransaction().replace(container, ModemDetailFragment.newInstance(b)).commitNow();
        }

        @Override
        public void onModemDetailAction(Bundle bundle) {
            actions.add(bundle);
            int action = bundle.getInt(ActionKeys.ACTION);
            if (action == 16 || action == 21 || action == 22) {
                Bundle b = new Bundle();
                b.putInt(BundleKeys.DIALOG_TYPE, action == 16 ? Constants.DialogType.REBOOT : action == 21 ? Constants.DialogType.RESET : Constants.DialogType.ACTIVATE);
                b.putString(BundleKeys.SESSION, getIntent().getStringExtra("session"));
                b.putString(BundleKeys.LANGUAGE, "en");
                b.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID));
                ConfirmDialog.newInstance(b).show(getSupportFragmentManager(), Constants.FragmentTags.CONFIRM_DIALOG);
            }
        }

        @Override
        public void onResult2(Bundle result) {
            results.add(result.getInt(ActionKeys.ACTION));
        }

        View card(int position) {
            RecyclerView list = findViewById(R.id.recyclerViewModemDetail);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }

        void confirm() {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            ConfirmDialog dialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.CONFIRM_DIALOG);
            dialog.getDialog().findViewById(R.id.txtYes).performClick();
        }
    }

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

    private Host open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtra("contract", "1001").putExtra("session", session);
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        TestServer.idleUntil(() -> host.card(1) != null && Views.texts(host.card(1)).contains("Carter-Home"));
        return host;
    }

    private DeviceStatus modem() throws Exception {
        return BaseApplication.apiClient.wifiInfo(session, new ContractDetailRequest("1001"), "en").execute().body().getData();
    }

    @Test
    public void showsTheModemItsWifiAndConnectedDevices() throws Exception {
        Host host = open();
        List<String> modem = Views.texts(host.card(0));
        assertTrue(modem.toString(), modem.contains("12 - IP: 100.64.12.34") && modem.contains("Online") && modem.contains("G-97RG6M"));
        assertTrue(Views.texts(host.card(1)).contains("ON"));

        View devices = host.card(2);
        LinearLayout list = devices.findViewById(R.id.layoutContainDeviceConnect);
        assertTrue(Views.texts(devices).contains("LAN (1)") && Views.texts(devices).contains("WiFi (3)"));
        assertEquals(1, list.getChildCount());
        devices.findViewById(R.id.txtCountWifiConnected).performClick();
        assertEquals(3, list.getChildCount());
        devices.findViewById(R.id.txtCountLanConnected).performClick();
        assertTrue(Views.texts(list).contains("Office-PC"));

        host.card(1).findViewById(R.id.btnEditWifiName).performClick();
        Bundle rename = host.actions.get(host.actions.size() - 1);
        assertEquals(25, rename.getInt(ActionKeys.ACTION));
        assertEquals("1001", rename.getString(BundleKeys.CONTRACT_ID));
        assertEquals("Carter-Home", rename.getString(BundleKeys.WIFI_NAME));
    }

    @Test
    public void wifiOffThenOn() throws Exception {
        Host host = open();
        host.card(1).findViewById(R.id.btnWifiAction).performClick();
        host.confirm();
        TestServer.idleUntil(() -> host.results.contains(20));
        assertEquals("0", modem().getWifi().getIsEnable());

        host.results.clear();
        host.open();
        TestServer.idleUntil(() -> host.card(1) != null && Views.texts(host.card(1)).contains("OFF"));
        host.card(1).findViewById(R.id.btnWifiAction).performClick();
        assertEquals(22, host.actions.get(host.actions.size() - 1).getInt(ActionKeys.ACTION));
        host.confirm();
        TestServer.idleUntil(() -> host.results.contains(20));
        assertEquals("1", modem().getWifi().getIsEnable());
    }

    @Test
    public void restartTakesTheModemOffline() throws Exception {
        Host host = open();
        host.card(0).findViewById(R.id.btnRebootModem).performClick();
        host.confirm();
        TestServer.idleUntil(() -> host.results.contains(20));
        assertEquals("Offline", modem().getModemInfo().getModemStatus());
    }
}
