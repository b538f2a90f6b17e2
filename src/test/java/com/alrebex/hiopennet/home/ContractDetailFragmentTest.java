/*
 * Drives ContractDetailFragment tabs inside a small host activity against the stub server, then
 * checks both what each tab renders and the bundles it passes back through
 * Listener.onBundleAction. Each test starts the stub server and logs in during setUp. It then
 * builds Host with some contract ids, waits with TestServer.idleUntil until the wanted action
 * bundle has been recorded, and reads cards through Host.card and Views.texts. Host keeps every
 * bundle it receives in arrival order, and Host.action returns the first match, so assertions see
 * the earliest bundle of a given code. Expected values are fetched through
 * BaseApplication.apiClient, so they follow the stub's data rather than being fixed in the test.
 */
package com.alrebex.hiopennet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.contract.ui.FragmentTabAdapter;
import com.alrebex.hiopennet.contractdetail.ContractDetailFragment;
import com.alrebex.hiopennet.model.ContractResponse;
import com.alrebex.hiopennet.model.contract.AccountDetails;
import com.alrebex.hiopennet.model.request.ContractCheckRequest;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** Contract tabs as Home builds them: one ContractDetailFragment per contract in a FragmentTabAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ContractDetailFragmentTest {

    /** Hosts the tabs like HomeActivity.setupContractAdapter and answers action 12 like Home does. */
    public static class Host extends AppCompatActivity implements ContractDetailFragment.Listener {
        /**
         * Every bundle the fragments send, in arrival order; action() scans it front to back, so
         * for a given code and contract the first bundle wins and later duplicates are never
         * returned.
         */
        final List<Bundle> actions = new ArrayList<>();
        /**
         * Set in onCreate before the pager receives it; onBundleAction and card look tabs up in it
         * by their index.
         */
        FragmentTabAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme comes before super.onCreate, the order Android needs for the theme to apply
            // to the views inflated afterwards.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            ViewPager pager = new ViewPager(this);
            // Fragment pages are placed into their container by view id, so the pager gets a
            // generated id that cannot clash with ids from layouts.
            pager.setId(View.generateViewId());
            setContentView(pager);
            adapter = new FragmentTabAdapter(getSupportFragmentManager());
            // These extras come from start(). The ids array sets the tab count and order, so a
            // tab's index equals its id's index; without the extra, ids is null and ids.length
            // throws.
            String[] ids = getIntent().getStringArrayExtra("ids");
            for (int i = 0; i < ids.length; i++) {
                Bundle arguments = new Bundle();
                // The fragment sends POSITION back in its action bundles, which is how
                // onBundleAction finds the tab to reload.
                arguments.putInt(BundleKeys.POSITION, i);
                arguments.putString(BundleKeys.CONTRACT_ID, ids[i]);
                arguments.putString(BundleKeys.SESSION, getIntent().getStringExtra("session"));
                arguments.putString(BundleKeys.LANGUAGE, "en");
                arguments.putInt(BundleKeys.ALLOW_EVENT, 1);
                arguments.putInt(BundleKeys.SHOW_NAPAS_PAYMENT, 1);
                // Defaults to 1 when the extra is absent; withoutPaymentTheBillCardIsBlank passes
                // 0.
                arguments.putInt(BundleKeys.ALLOW_PAYMENT, getIntent().getIntExtra("allowPayment", 1));
                // Each contract id doubles as its tab's title.
                adapter.addFragment(ContractDetailFragment.newInstance(arguments), ids[i]);
            }
            pager.setAdapter(adapter);
        }

        /**
         * Records every bundle before acting on it, then mirrors Home for action 12: the bundle's
         * POSITION picks the tab whose loadContractDetail runs again.
         */
        @Override
        public void onBundleAction(Bundle bundle) {
            actions.add(bundle);
            if (bundle.getInt(ActionKeys.ACTION) == 12) {
                ((ContractDetailFragment) adapter.getItem(bundle.getInt(BundleKeys.POSITION))).loadContractDetail();
            }
        }

        /**
         * First recorded bundle with this code for any contract, or null while none has arrived;
         * idleUntil polls it.
         */
        Bundle action(int code) {
            return action(code, null);
        }

        /**
         * A null contractId matches any contract; otherwise CONTRACT_ID must equal it. Example:
         * after tabs 1001 and 1002 both report 12, action(12, "1002") passes over the 1001 bundle
         * and returns the second one.
         */
        Bundle action(int code, String contractId) {
            for (Bundle b : actions) {
                if (b.getInt(ActionKeys.ACTION) == code && (contractId == null || contractId.equals(b.getString(BundleKeys.CONTRACT_ID)))) return b;
            }
            return null;
        }

        /**
         * Item view at an adapter position in a tab's list, or null when RecyclerView has no bound
         * holder there; the tall screen qualifier on the class lets every card be laid out.
         */
        View card(int tab, int position) {
            // getView is null until the tab's view exists, which is why callers first wait for an
            // action from that tab.
            RecyclerView list = adapter.getItem(tab).getView().findViewById(R.id.recyclerviewContractDetail);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
    }

    /**
     * Started in setUp and stopped in tearDown around every test.
     */
    private StubServer server;
    /**
     * Token from the stub's login; start() passes it to every tab through SESSION, and setUp also
     * stores it through TestServer.storeSession.
     */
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

    /**
     * setup() takes Host through create, start and resume. allowPayment lands in ALLOW_PAYMENT,
     * and each id gets one tab, in the order given.
     */
    private Host start(int allowPayment, String... ids) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Host.class)
                .putExtra("ids", ids).putExtra("session", session).putExtra("allowPayment", allowPayment);
        return Robolectric.buildActivity(Host.class, intent).setup().get();
    }

    /**
     * What the stub server holds for a contract, fetched through BaseApplication.apiClient and
     * used as the expected values in assertions.
     */
    private AccountDetails detail(String id) throws Exception {
        ContractResponse response = BaseApplication.apiClient.contractByContractId(session, new ContractCheckRequest(id), "en").execute().body();
        return response.getData();
    }

    /**
     * Takes the stub's real answer for 1001, strips three sections from it and serves the result
     * from a separate fake, showing that the fragment still reports action 13 with the rest of the
     * detail.
     */
    @Test
    public void aContractWithoutBillReportOrContactStillHandsOnItsDetail() throws Exception {
        // The typed response is turned back into a JSON tree so that single sections can be
        // removed by name.
        JsonObject answer = new Gson().toJsonTree(BaseApplication.apiClient.contractByContractId(session, new ContractCheckRequest("1001"), "en")
                .execute().body()).getAsJsonObject();
        // With billing removed there is nothing to derive a paid state from, which is why PAID is
        // expected to be missing from the bundle.
        for (String part : new String[] {"billing", "customerReport", "contact"}) answer.getAsJsonObject("data").remove(part);
        // The fake answers with status 200 and the edited body; the empty list is where
        // TestServer.answering records requests, which this test does not inspect. The fake is
        // stopped in finally even when an assertion fails.
        HttpServer fake = TestServer.answering(200, answer.toString(), new ArrayList<>());
        try {
            Host host = start(1, "1001");
            TestServer.idleUntil(() -> host.action(13, "1001") != null);
            Bundle detail = host.action(13, "1001");
            assertEquals("PNH-100123", detail.getString(BundleKeys.CONTRACT));
            assertFalse(detail.containsKey(BundleKeys.PAID));
        } finally {
            fake.stop(0);
        }
    }

    /**
     * Two tabs; both must report 13 before any card is read, because the second tab's bill card is
     * checked as well.
     */
    @Test
    public void eachTabLoadsItsContractAndShowsItsCards() throws Exception {
        Host host = start(1, "1001", "1002");
        // The waits are keyed by contract id, so the order in which the two loads finish does not
        // matter.
        TestServer.idleUntil(() -> host.action(13, "1001") != null && host.action(13, "1002") != null);
        AccountDetails details = detail("1001");

        // Cards in tab 0, by adapter position: 0 bill, 1 modem, 2 customer report, 3 contact.
        List<String> bill = Views.texts(host.card(0, 0));
        assertTrue(bill.toString(), bill.contains(details.getBilling().getMessages().getUnpaidText()));
        assertTrue(bill.contains(details.getBilling().getBillDay()));
        List<String> modem = Views.texts(host.card(0, 1));
        // Both traffic texts must be shown; the list is put in the message so a failure prints
        // what the card did show.
        assertTrue(modem.toString(), modem.contains(details.getTraffic().getTrafficTime()) && modem.contains(details.getTraffic().getTrafficString()));
        List<String> report = Views.texts(host.card(0, 2));
        assertTrue(report.toString(), report.contains(details.getCustomerReport().getEmployee()));
        assertTrue(Views.texts(host.card(0, 3)).contains(details.getContact().getCustomerServicePhone()));
        // the second contract is paid: its bill card thanks instead of asking to pay
        assertTrue(Views.texts(host.card(1, 0)).contains(detail("1002").getBilling().getMessages().getPaidText()));

        // what Home reads back: the tab position for a refresh and the flat copy it caches
        Bundle refresh = host.action(12, "1001");
        // Positions follow the id order passed to start: 1001 sits at 0 and 1002 at 1.
        assertEquals(0, refresh.getInt(BundleKeys.POSITION));
        assertEquals(1, host.action(12, "1002").getInt(BundleKeys.POSITION));
        Bundle copy = host.action(13, "1001");
        // BILLING_PAID is a string flag; "0" for the unpaid 1001 agrees with the unpaid text its
        // bill card shows above.
        assertEquals("0", copy.getString(BundleKeys.BILLING_PAID));
        assertEquals(details.getBilling().getTotal(), copy.getString(BundleKeys.BILLING_TOTAL));
        assertEquals(details.getCustomerReport().getLogId(), copy.getString(BundleKeys.LOG_ID));
        assertEquals(details.getContact().getCustomerServicePhone(), copy.getString(BundleKeys.CUSTOMER_SERVICE_PHONE));
        // HAS_MODEM is stored as a boolean, unlike the string fields around it.
        assertTrue(copy.getBoolean(BundleKeys.HAS_MODEM));
        assertEquals(details.getModemInfo().getNumberOfConnectedDevices(), copy.getString(BundleKeys.CONNECTED_DEVICES));
    }

    /**
     * Taps four cards and checks the action code and the data of each bundle the host records.
     */
    @Test
    public void cardTapsReachTheHostWithTheirData() throws Exception {
        Host host = start(1, "1001");
        TestServer.idleUntil(() -> host.action(13) != null);
        // Drops the bundles sent while loading, so every lookup below can only find a bundle sent
        // by a tap.
        host.actions.clear();

        host.card(0, 0).findViewById(R.id.layoutChargeAction).performClick();
        Bundle bill = host.action(3);
        assertEquals("1001", bill.getString(BundleKeys.CONTRACT_ID));
        assertEquals("PNH-100123", bill.getString(BundleKeys.CONTRACT));

        host.card(0, 1).findViewById(R.id.layoutModemAction).performClick();
        assertEquals("1001", host.action(27).getString(BundleKeys.CONTRACT_ID));

        host.card(0, 3).findViewById(R.id.layoutContactAction).performClick();
        assertEquals(detail("1001").getContact().getCustomerServicePhone(), host.action(30).getString(BundleKeys.PHONE_NUMBER));

        // The report card reacts to a tap on its whole item view, not on an inner layout.
        host.card(0, 2).performClick();
        Bundle support = host.action(6);
        assertEquals("1001", support.getString(BundleKeys.CONTRACT_ID));
        assertEquals("PNH-100123", support.getString(BundleKeys.CONTRACT));
    }

    /**
     * With ALLOW_PAYMENT set to 0, the bill card carries no content while the modem card keeps its
     * texts.
     */
    @Test
    public void withoutPaymentTheBillCardIsBlank() throws Exception {
        Host host = start(0, "1001");
        TestServer.idleUntil(() -> host.action(13) != null);
        // A null from findViewById means the content view is not in card 0's tree at all, not
        // merely hidden.
        assertNull(host.card(0, 0).findViewById(R.id.txtBillingContent));
        assertFalse(Views.texts(host.card(0, 1)).isEmpty());
    }

    /**
     * Starts Host with the session "expired", which was never issued by login, and waits for the
     * fragment to report action 23 with a message that is not empty.
     */
    @Test
    public void anEndedSessionIsHandedToTheHost() throws Exception {
        // Built by hand rather than through start(), which always passes the logged-in session.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Host.class)
                .putExtra("ids", new String[]{"1001"}).putExtra("session", "expired").putExtra("allowPayment", 1);
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        TestServer.idleUntil(() -> host.action(23) != null);
        assertFalse(host.action(23).getString(BundleKeys.MESSAGE).isEmpty());
    }
}
