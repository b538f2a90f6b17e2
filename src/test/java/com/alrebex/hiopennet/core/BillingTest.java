/*
 * Drives the bill screens under Robolectric against a test server started fresh for each test and
 * signed in with one phone number. Activities are built from the intents the app itself would
 * send. Server answers arrive on other threads, so each check first runs the main looper through
 * TestServer.idleUntil until the screen reaches the expected state. The assertions rest on the
 * server's data: contract 1001 (PNH-100123) has an unpaid bill and contract 1002 (PNH-100456) is
 * fully paid. Some tests set the contract list in the session manager, and it is cleared after
 * each test.
 */
package com.alrebex.hiopennet.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.BillingActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.QRPayNotificationActivity;
import com.alrebex.hiopennet.model.contract.ContractResponse;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.SessionManager;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The bill screens: current bill, paid panel, history, pay by QR, and the purchase push. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Server for the current test; a new one is started in each setUp.
     */
    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Screens read the session from encrypted preferences, so it must be stored before any
        // activity is built.
        session = server.login("0912345678");
        TestServer.storeSession(session);
    }

    @After
    public void tearDown() {
        // Clears the contract list that some tests put in the session manager, so a later test
        // does not find it; then stops the server.
        SessionManager.Companion.getSessionManager().setContract(null);
        server.stop();
    }

    /** The extras HomeActivity passes when a contract's bill card is tapped (action 3). */
    private Intent fromBillCard(String contractId, String contractNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        Bundle data = new Bundle();
        data.putString(Constants.BundleKeys.SESSION, session);
        data.putString(Constants.BundleKeys.LANGUAGE, "en");
        data.putString(Constants.BundleKeys.CONTRACT, contractNo);
        // The card passes no bill id: the key is present with a null value.
        data.putString(Constants.BundleKeys.BILL_ID, null);
        data.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
        intent.putExtras(data);
        return intent;
    }

    private static String text(View root, int id) {
        // Fails with ClassCastException if the view is not a TextView and NullPointerException if
        // no view under root has this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // A RecyclerView creates its row views only when measured and laid out, so getChildAt
        // would return null without this call.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void unpaidBillShowsItemsTotalAndPay() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1001", "PNH-100123")).setup().get();
        View pay = activity.findViewById(R.id.btnPayment);
        // Uses Pay's visibility as the sign that the bill answer has arrived.
        TestServer.idleUntil(() -> pay.getVisibility() == View.VISIBLE);

        RecyclerView pages = activity.findViewById(R.id.rycViewPagerCurrentBill);
        layout(pages);
        // the unpaid bill first, the last receipt second
        assertEquals(2, pages.getAdapter().getItemCount());
        View bill = pages.getChildAt(0);
        assertEquals("$35.50", text(bill, R.id.txtPaymentContent));
        assertTrue(text(bill, R.id.txtStatusContent).startsWith("Unpaid, due"));
        // Three detail rows; the third is the modem rental line.
        assertEquals(3, ((android.view.ViewGroup) bill.findViewById(R.id.layoutContainBillDetail)).getChildCount());
        assertEquals("Modem rental", text(((android.view.ViewGroup) bill.findViewById(R.id.layoutContainBillDetail)).getChildAt(2), R.id.txtBillingDetailNameTitle));

        pay.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRPayNotificationActivity.class.getName(), next.getComponent().getClassName());
        // The QR screen gets the contract number under the "contract" key, which CONTRACT and
        // CONTRACT_NAME both name.
        assertEquals("PNH-100123", next.getStringExtra(Constants.BundleKeys.CONTRACT));
    }

    @Test
    public void payWithoutAContractNameTheSessionKnowsStillOpensTheQrScreen() throws Exception {
        // Fetched directly through the API on the test thread, to get the same list Home would
        // keep.
        ContractResponse contracts = BaseApplication.apiService.contracts(session, "en").execute().body();
        // Drops contract 1001 from the list and passes an empty contract number below, so Pay has
        // neither source for the name; the test checks only that the QR screen still opens.
        contracts.getData().getContracts().removeIf(c -> c.getId().equals("1001"));
        SessionManager.Companion.getSessionManager().setContract(contracts);
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1001", "")).setup().get();
        View pay = activity.findViewById(R.id.btnPayment);
        TestServer.idleUntil(() -> pay.getVisibility() == View.VISIBLE);

        pay.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRPayNotificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paidBillShowsPaidPanel() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1002", "PNH-100456")).setup().get();
        View paid = activity.findViewById(R.id.layoutAlreadyPaid);
        TestServer.idleUntil(() -> paid.getVisibility() == View.VISIBLE);

        assertEquals("All bills of PNH-100456 are paid. Thank you!", text(activity.getWindow().getDecorView(), R.id.txtPaidMessage));
        // A fully paid contract hides Pay.
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayment).getVisibility());
        // payment type "2": the autopay offer
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAutopay).getVisibility());
    }

    @Test
    public void expiredSessionGoesBackToHomeWithAction23() throws Exception {
        // A session the server does not know, replacing the valid one from setUp, so the bill
        // request is refused.
        TestServer.storeSession("expired");
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1001", "PNH-100123")).setup().get();
        TestServer.idleUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        // The default of 0 makes a missing action extra fail the check; the message must also be
        // present.
        assertEquals(23, result.getIntExtra(Constants.ActionKeys.ACTION, 0));
        assertNotNull(result.getStringExtra(Constants.BundleKeys.MESSAGE));
    }

    @Test
    public void historyListsPaidBillsWithReceipts() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1001", "PNH-100123")).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerBilling)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.recyclerViewBillingHistory);
        TestServer.idleUntil(() -> list.getAdapter() != null);

        layout(list);
        // Contract 1001 has two paid bills with receipts.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(activity.getString(R.string.paid_by), text(first, R.id.txtStatusContent));
        assertEquals("$35.50", text(first, R.id.txtBillingTotalValue));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutContainBillDetail).getVisibility());
        // only the first bill is open
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layoutContainBillDetail).getVisibility());
    }

    @Test
    public void qrShownForOrderCopiedAndSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRPayNotificationActivity.class);
        // CONTRACT_NAME is the "contract" key, the same one Billing fills for Pay.
        intent.putExtra(Constants.BundleKeys.CONTRACT_NAME, "PNH-100123");
        QRPayNotificationActivity activity = Robolectric.buildActivity(QRPayNotificationActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.tvQRCode);
        // The code text stays empty until the order answer arrives.
        TestServer.idleUntil(() -> code.length() > 0);

        assertTrue(code.getText().toString().startsWith("HON1001"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgQR).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvErrorDescription).getVisibility());

        // Copy must put the exact code text as the clipboard's first item.
        activity.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // saved into the app's own storage, which needs no permission on this Android
        activity.findViewById(R.id.btnSaveQR).performClick();
        String saved = activity.getString(R.string.download_success);
        // The toast is the signal that the save finished; the file is checked only after it.
        TestServer.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(activity.getExternalFilesDir(null), "openet").listFiles();
        // Exactly one saved image is expected in the openet folder of the app's external files
        // directory.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("QR-code-"));
        try (FileInputStream in = new FileInputStream(files[0])) {
            // 0x89 then 'P' are the first two bytes of the PNG signature, so the saved file is a
            // PNG image.
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void qrForPaidContractShowsServerMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRPayNotificationActivity.class);
        intent.putExtra(Constants.BundleKeys.CONTRACT_NAME, "PNH-100456");
        QRPayNotificationActivity activity = Robolectric.buildActivity(QRPayNotificationActivity.class, intent).setup().get();
        TextView message = activity.findViewById(R.id.tvErrorDescription);
        TestServer.idleUntil(() -> message.getVisibility() == View.VISIBLE);

        // Contract PNH-100456 has nothing due, so the server's message replaces the QR image.
        assertTrue(message.getText().toString().startsWith("Nothing to pay"));
        assertEquals(View.GONE, activity.findViewById(R.id.imgQR).getVisibility());
    }

    /** Broadcasts what OpenetMessagingService sends for a "purchase" push of contract 1001 and taps the dialog's positive button. */
    private static void acceptPurchasePush(androidx.appcompat.app.AppCompatActivity host) throws Exception {
        // Broadcast from the host activity; the dialog awaited below must appear on that same
        // host.
        Intent push = new Intent("com.alrebex.hiopennet.SHOW_NOTIFY");
        // the extras OpenetMessagingService broadcasts for a push with data {"contractId":"1001","contractNo":...}
        push.putExtra(Constants.BundleKeys.TITLE, "Payment received");
        push.putExtra(Constants.BundleKeys.BODY, "Your payment for PNH-100123 is done.");
        // Push data arrives as strings, so even the id and the detail flag are put as String
        // extras.
        push.putExtra("notificationId", "77");
        push.putExtra("type", "purchase");
        // "isDetail" is the key ExtraKeys.DIALOG_TYPE names, unlike the "dialog_type" of
        // BundleKeys.DIALOG_TYPE.
        push.putExtra("isDetail", "1");
        push.putExtra("contractId", "1001");
        push.putExtra("contractNo", "PNH-100123");
        host.sendBroadcast(push);
        // Waiting on the tag rather than a fixed time covers delivery of the broadcast through the
        // looper.
        TestServer.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.notification) != null);

        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.notification);
        assertEquals("Your payment for PNH-100123 is done.", text(dialog.getView(), R.id.txtContent));
        // Accepts the push; the callers check what the app does next.
        dialog.getView().findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void purchasePushOpensBillingHistory() throws Exception {
        Intent qr = new Intent(RuntimeEnvironment.getApplication(), QRPayNotificationActivity.class);
        qr.putExtra(Constants.BundleKeys.CONTRACT_NAME, "PNH-100123");
        // Any screen can host the push; the QR screen serves here as one that is not Billing.
        QRPayNotificationActivity host = Robolectric.buildActivity(QRPayNotificationActivity.class, qr).setup().get();

        acceptPurchasePush(host);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
        // Page 1 is the history tab, opened because the push was a purchase.
        assertEquals(1, ((ViewPager) billing.findViewById(R.id.viewPagerBilling)).getCurrentItem());
        RecyclerView list = billing.findViewById(R.id.recyclerViewBillingHistory);
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // the push carries no contract name: Pay finds it among the contracts Home keeps in SessionManager
        SessionManager.Companion.getSessionManager().setContract(BaseApplication.apiClient.contracts(session, "en").execute().body());
        View pay = billing.findViewById(R.id.btnPayment);
        TestServer.idleUntil(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        assertEquals("PNH-100123", shadowOf(billing).getNextStartedActivity().getStringExtra(Constants.BundleKeys.CONTRACT));
    }

    @Test
    public void purchasePushInsideBillingSwitchesToThatContractsHistory() throws Exception {
        // Starts on contract 1002, so the push for 1001 must change the contract shown.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, fromBillCard("1002", "PNH-100456")).setup().get();
        RecyclerView list = billing.findViewById(R.id.recyclerViewBillingHistory);
        // 1002's history first: an earlier answer still in flight would land after the switch
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        acceptPurchasePush(billing);

        // Inside Billing the push starts no new activity; the open screen switches instead.
        assertEquals(null, shadowOf(billing).getNextStartedActivity());
        assertEquals(1, ((ViewPager) billing.findViewById(R.id.viewPagerBilling)).getCurrentItem());
        TestServer.idleUntil(() -> {
            // Laid out again on every poll, since the rows are rebuilt when the switched history
            // arrives.
            layout(list);
            return list.getChildCount() > 0 && text(list.getChildAt(0), R.id.txtContractNumberContent).equals("PNH-100123");
        });
    }

    @Test
    public void homeBillCardOpensTheContractsBill() throws Exception {
        HomeActivity home = TestServer.home(session);
        // findViewById may return null until Home's contract card is laid out, so both null and
        // empty text mean not yet loaded.
        TestServer.idleUntil(() -> {
            TextView content = home.findViewById(R.id.txtBillingContent);
            return content != null && content.length() > 0;
        });

        // Tapping the charge area opens Billing for the contract shown, which Pay below must
        // report as PNH-100123.
        home.findViewById(R.id.layoutChargeAction).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
        View pay = billing.findViewById(R.id.btnPayment);
        TestServer.idleUntil(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        assertEquals("PNH-100123", shadowOf(billing).getNextStartedActivity().getStringExtra(Constants.BundleKeys.CONTRACT));
    }
}
