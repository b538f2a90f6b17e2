/*
 * Drives the settings overlay and the installer-support dialogs inside a Robolectric host activity
 * against a stub server started fresh for each test. Setup logs in a fixed phone number and stores
 * the session, and the Host collects every Bundle the fragment or a dialog hands back, so
 * assertions read the action code of the latest one. The first test walks settings row, input
 * dialog, server write, e-mail dialog and then a fresh settings screen. The second releases a fake
 * server's reply only after the dialog is cancelled, to check the outcome still reaches the host.
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.contractdetail.SettingsFragment;
import com.alrebex.hiopennet.dialog.SupportEmailDialog;
import com.alrebex.hiopennet.dialog.SupportInputDialog;
import com.alrebex.hiopennet.model.output.EmployeeSettings;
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

/**
 * Settings actions 69/70: the installer row follows checkEmployeeInstall, the input dialog sends the
 * e-mail (insertEmployeeInstall) and hands it back as action 70, which opens the e-mail dialog.
 * The host answers the settings and dialog listeners the way Home does.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeSupportTest {

    /** Records what the settings overlay and the input dialog hand to their screen. */
    public static class Host extends AppCompatActivity implements SettingsFragment.SettingsListener,
            SupportInputDialog.InputDialogListener {
        /**
         * Both listener callbacks append to this one list in arrival order, so lastAction and the
         * size checks cover results from either the settings overlay or the input dialog.
         */
        final List<Bundle> results = new ArrayList<>();

        @Override
        public void onSettingsAction(Bundle bundle) {
            results.add(bundle);
        }

        @Override
        public void onInputResult(Bundle bundle) {
            results.add(bundle);
        }

        int lastAction() {
            // Returns 0 while nothing has arrived, so an idleUntil waiting for a given code keeps
            // polling instead of failing on an empty list.
            return results.isEmpty() ? 0 : results.get(results.size() - 1).getInt(Constants.ActionKeys.ACTION);
        }
    }

    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        // The server must be running before login, and the stored session is the one the app reads
        // when it calls the API itself.
        server = TestServer.start();
        session = server.login("0912345678");
        TestServer.storeSession(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingsFragment openSettings(Host host) throws Exception {
        Bundle data = new Bundle();
        data.putString(Constants.BundleKeys.SESSION, session);
        data.putString(Constants.BundleKeys.LANGUAGE, "en");
        SettingsFragment settings = SettingsFragment.newInstance(data);
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View row = settings.requireView().findViewById(R.id.btnEmployeeSupport);
        // The row is clicked only once it is visible, which happens after idleUntil has let the
        // checkEmployeeInstall answer arrive.
        TestServer.idleUntil(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        return settings;
    }

    @Test
    public void sendsTheEmailAndShowsIt() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        openSettings(host);
        // A fresh login with no saved e-mail leads the row to hand back 69, the input-dialog
        // action.
        assertEquals(69, host.lastAction());

        SupportInputDialog input = showInput(host);
        // Pressing Yes with the field still empty should only raise the validation toast.
        input.getView().findViewById(R.id.txtYes).performClick();
        assertEquals(host.getString(R.string.ServiceReport_Validate_NoDataEmail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
        // The list still holds just the settings bundle, so the empty submit handed nothing to the
        // host.
        assertEquals(0, host.results.size() - 1);

        ((EditText) input.getView().findViewById(R.id.edtEmployeeSupportInput)).setText("tech@example.com");
        input.getView().findViewById(R.id.txtYes).performClick();
        // Waits for the insert call to finish and the dialog to hand back 70.
        TestServer.idleUntil(() -> host.lastAction() == 70);
        // A null dialog shows the input dialog dismissed itself after the successful send.
        assertNull(input.getDialog());
        // Reading back through the API proves the e-mail was stored on the stub server, not only
        // echoed locally.
        EmployeeSettings held = BaseApplication.apiClient.checkEmployeeInstall(session, "en").execute().body().getData();
        assertEquals("tech@example.com", held.getEmployeeEmail());

        // Rebuilds the e-mail dialog's arguments the way Home would, copying the e-mail from the
        // last result bundle.
        Bundle shown = new Bundle();
        shown.putString(Constants.BundleKeys.EMAIL, host.results.get(host.results.size() - 1).getString(Constants.BundleKeys.EMAIL));
        SupportEmailDialog email = SupportEmailDialog.newInstance(shown);
        email.show(host.getSupportFragmentManager(), Constants.FragmentTags.SUPPORT_EMAIL_DIALOG);
        TestServer.idleUntil(() -> email.getView() != null);
        assertEquals("tech@example.com", ((TextView) email.getView().findViewById(R.id.txtEmployeeEmail)).getText().toString());

        // the settings opened again now offer the saved e-mail (action 70)
        Host next = Robolectric.buildActivity(Host.class).setup().get();
        openSettings(next);
        assertEquals(70, next.lastAction());
        // The new host's first and only result carries the e-mail now saved on the server.
        assertEquals("tech@example.com", next.results.get(0).getString(Constants.BundleKeys.EMAIL));
    }

    @Test
    public void aSendThatFailsAfterTheDialogWasCancelledSaysSo() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The settings step is skipped; the input dialog is shown directly.
        SupportInputDialog input = showInput(host);
        CountDownLatch hold = new CountDownLatch(1);
        // The reply waits on hold, which is released only after the dialog has been cancelled and
        // detached, so the send's outcome arrives after the cancel.
        HttpServer fake = TestServer.answering(-1, "", new ArrayList<>(), hold);
        try {
            ((EditText) input.getView().findViewById(R.id.edtEmployeeSupportInput)).setText("tech@example.com");
            input.getView().findViewById(R.id.txtYes).performClick();
            input.getView().findViewById(R.id.txtCancel).performClick();
            // Idling the main looper runs the dismissal before the context check.
            shadowOf(Looper.getMainLooper()).idle();
            // A null context shows the fragment is detached from the host.
            assertNull(input.getContext());
            hold.countDown();
            // Even with the dialog gone, the failure still reaches the host as 18 and shows the
            // API error toast.
            TestServer.idleUntil(() -> host.lastAction() == 18);
            assertEquals(host.getString(R.string.snack_bar_message_error_api),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
        } finally {
            // Released again in finally so the fake server is not left waiting when an earlier
            // assertion fails; countDown on a latch already at zero does nothing.
            hold.countDown();
            fake.stop(0);
        }
    }

    /** The installer's input dialog as Home shows it for action 69. */
    private SupportInputDialog showInput(Host host) throws Exception {
        Bundle data = new Bundle();
        data.putString(Constants.BundleKeys.SESSION, session);
        data.putString(Constants.BundleKeys.LANGUAGE, "en");
        SupportInputDialog input = SupportInputDialog.newInstance(data);
        input.show(host.getSupportFragmentManager(), Constants.FragmentTags.SUPPORT_INPUT_DIALOG);
        // show commits its transaction asynchronously, so the view exists only after the looper
        // has run.
        TestServer.idleUntil(() -> input.getView() != null);
        return input;
    }
}
