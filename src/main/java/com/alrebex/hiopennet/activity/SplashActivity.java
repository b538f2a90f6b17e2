package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

/**
 * The launcher. Opens the screen the stored sign-in state calls for: no session -> login, a session
 * not yet activated -> the SMS code screen for the stored phone, an active session -> home. A push
 * opened from the system tray starts this screen with its data extras; they go on to home.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String session = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));
        Intent intent;
        if (session.equals("")) {
            intent = new Intent(this, LoginActivity.class);
        } else if (UiUtils.loadEncryptedPreference(this, getString(R.string.key_is_active)).equals("YES")) {
            intent = new Intent(this, HomeActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("idnoti")) {
                intent.putExtras(extras);
                intent.putExtra(Constants.BundleKeys.FROM_NOTIFICATION, true);
            }
        } else {
            intent = new Intent(this, ActiveOtpActivity.class);
            intent.putExtra("phone", UiUtils.loadEncryptedPreference(this, getString(R.string.key_phone)));
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
