package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Opens the screen the stored sign-in state calls for: no session -> login, a session
 * not yet activated -> the SMS code screen for the stored phone, an active session -> home. A push
 * opened from the system tray starts this screen with its data extras; home gets them as the
 * messaging service hands them on (notificationId, type, isDetail, contractId and contractNo).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String session = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));
        Intent intent;
        // An empty stored session means no one is signed in.
        if (session.equals("")) {
            intent = new Intent(this, LoginActivity.class);
        } else if (UiUtils.loadEncryptedPreference(this, getString(R.string.key_is_active)).equals("YES")) {
            intent = new Intent(this, HomeActivity.class);
            Bundle extras = getIntent().getExtras();
            // Only a push opened from the tray carries idnoti; other launches open home with no
            // extras added.
            if (extras != null && extras.containsKey("idnoti")) {
                intent.putExtras(extras);
                // type and isDetail as they are; the rest under the keys OpenetMessagingService hands Home
                intent.putExtra("notificationId", extras.getString("idnoti"));
                try {
                    // data is a JSON string. Missing or null ids become "". Malformed JSON leaves
                    // both ids out, but the launch is still marked as coming from a notification.
                    JSONObject data = new JSONObject(extras.getString("data", ""));
                    intent.putExtra("contractId", data.isNull("contractId") ? "" : data.getString("contractId"));
                    intent.putExtra("contractNo", data.isNull("contractNo") ? "" : data.getString("contractNo"));
                } catch (JSONException ignored) {
                }
                intent.putExtra(Constants.BundleKeys.FROM_NOTIFICATION, true);
            }
        } else {
            intent = new Intent(this, ActiveOtpActivity.class);
            intent.putExtra("phone", UiUtils.loadEncryptedPreference(this, getString(R.string.key_phone)));
        }
        startActivity(intent);
        // The splash finishes so that Back from the next screen does not return to it.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
