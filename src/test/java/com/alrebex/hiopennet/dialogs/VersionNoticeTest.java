/*
 * Shows the notice dialog in a plain AppCompatActivity host, with only the notice dialog type as
 * argument. It then waits until the title holds two lines, the installed version and the newer
 * version the stub server's checkVersion reports, and checks that the OK button is labelled
 * "Update".
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.dialog.NoticeDialog;
import com.alrebex.hiopennet.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Settings action 28: the version notice shows the app's version and what checkVersion says about it. */
@RunWith(RobolectricTestRunner.class)
public class VersionNoticeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsVersionAndNewerOne() throws Exception {
        // A plain activity is enough as host, since no listener is needed for this check.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putInt(Constants.BundleKeys.DIALOG_TYPE, Constants.DialogType.NOTICE);
        NoticeDialog dialog = NoticeDialog.newInstance(data);
        dialog.show(host.getSupportFragmentManager(), Constants.FragmentTags.NOTICE_DIALOG);

        // Waiting for a line break, not just for the view, ensures the server's second line has
        // been added before comparing.
        TestServer.idleUntil(() -> dialog.getView() != null
                && ((TextView) dialog.getView().findViewById(R.id.txtTitleDialog)).getText().toString().contains("\n"));
        // "1.0" is the app version in this test build; "2.4.0" comes from the stub server.
        assertEquals("Version 1.0\nVersion 2.4.0 is available.",
                ((TextView) dialog.getView().findViewById(R.id.txtTitleDialog)).getText().toString());
        assertEquals("Update", ((TextView) dialog.getView().findViewById(R.id.txtOK)).getText().toString());
    }
}
