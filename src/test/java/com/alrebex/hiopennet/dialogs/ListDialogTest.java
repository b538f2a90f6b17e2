/*
 * Opens the list dialog with two dialog types inside a host that records each result's action code
 * and keeps the last bundle. Type 5 fetches a contract's usage from the stub server, and its row
 * count is compared with what the API itself returns; a fake server answering 500 checks that the
 * dialog closes and shows the API error toast. Type 6 is given no session, and the test clicks
 * rows to check which one hands back a language.
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.dialog.ListDialogFragment;
import com.alrebex.hiopennet.model.request.ContractInfoRequest;
import com.alrebex.hiopennet.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Home's list dialog: the usage summary (type 5, trafficByContractId) and the language list (type 6). */
@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    /** Records what the dialog hands to its screen, as Home's onResult receives it. */
    public static class Host extends AppCompatActivity implements ListDialogFragment.ResultListener {
        /**
         * Action codes in arrival order; last is overwritten on every result.
         */
        final List<Integer> actions = new ArrayList<>();
        Bundle last;

        @Override
        public void onResult(@NonNull Bundle bundle) {
            actions.add(bundle.getInt(Constants.ActionKeys.ACTION));
            last = bundle;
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

    /**
     * Waits for the dialog's view, because show does not commit at once, then returns its list.
     */
    private RecyclerView show(Host host, Bundle data) throws Exception {
        ListDialogFragment dialog = ListDialogFragment.newInstance(data);
        dialog.show(host.getSupportFragmentManager(), Constants.FragmentTags.LIST_DIALOG);
        TestServer.idleUntil(() -> dialog.getView() != null);
        return dialog.requireView().findViewById(R.id.recyclerViewList);
    }

    /** Home's usage entry (type 5) for contract 1001. */
    private Bundle usage() {
        Bundle data = new Bundle();
        data.putInt(Constants.BundleKeys.DIALOG_TYPE, 5);
        data.putString(Constants.BundleKeys.SESSION, session);
        data.putString(Constants.BundleKeys.LANGUAGE, "en");
        data.putString(Constants.BundleKeys.CONTRACT_ID, "1001");
        return data;
    }

    @Test
    public void usageListsTheContractsMonths() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = show(host, usage());

        // Waits for both an adapter and at least one laid-out child, so the usage data has arrived
        // before counting.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Compares against the server's own answer rather than a fixed count, so the test follows
        // whatever months the stub holds.
        int months = BaseApplication.apiClient.trafficByContractId(session, new ContractInfoRequest("1001"), "en")
                .execute().body().getData().getTrafficList().length;
        assertEquals(months, list.getAdapter().getItemCount());
        // List equality checks both count and order: exactly 17 and then 18.
        assertEquals(List.of(17, 18), host.actions);
    }

    @Test
    public void aUsageTheServerFailsToAnswerClosesWithTheError() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CountDownLatch hold = new CountDownLatch(1);
        // The 500 reply waits on hold until the dialog is on screen.
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>(), hold);
        try {
            show(host, usage());
            hold.countDown();
            // Only 18 is waited for; the error path need not send 17 first.
            TestServer.idleUntil(() -> host.actions.contains(18));
        } finally {
            hold.countDown();
            fake.stop(0);
        }
        // After the error the dialog is gone from the fragment manager.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(Constants.FragmentTags.LIST_DIALOG));
        assertEquals(host.getString(R.string.snack_bar_message_error_api),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
    }

    @Test
    public void pickingEnglishSendsTheLanguage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle data = new Bundle();
        data.putInt(Constants.BundleKeys.DIALOG_TYPE, 6);
        // The dialog opens with "kh" as the current language and no session.
        data.putString(Constants.BundleKeys.LANGUAGE, "kh");
        RecyclerView list = show(host, data);
        // Three language rows are expected.
        TestServer.idleUntil(() -> list.getChildCount() == 3);

        // Clicking the first row hands nothing back, so actions stays empty.
        list.getChildAt(0).findViewById(R.id.txtText).performClick();
        assertEquals(0, host.actions.size());
        TextView english = list.getChildAt(1).findViewById(R.id.txtText);
        assertEquals("English", english.getText().toString());
        english.performClick();
        // The English row hands back exactly one result, 24, carrying "en".
        assertEquals(List.of(24), host.actions);
        assertEquals("en", host.last.getString(Constants.BundleKeys.LANGUAGE));
    }
}
