/*
 * Decides on start whether to show the welcome slides at all, then fills them from two independent
 * server calls in the chosen language. signedIn is fixed in onCreate from whether a session is
 * stored. It decides both whether the stored welcome flag can skip the screen and what the start
 * button does. The slides call sets the pager's adapter on success. The login-hint call sets its
 * text only when it succeeds and is otherwise silent.
 */
package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter.ContractPagerAdapter;
import com.alrebex.hiopennet.model.output.ContractList;
import com.alrebex.hiopennet.model.output.WelcomeLoginStringResponse;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The welcome slides (stringWelcome, one WelcomeFragment per page) with the sign-in hint
 * (stringWelcomeLogin) under them. Before sign-in they are shown once: the start button stores
 * key_welcome "false" and opens login, and a later start with that flag goes straight to login.
 * With a session (opened from the settings) they are always shown and the button just closes them.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPagerWelcome;
    private TextView txtWelcomeLogin;
    /**
     * Computed once in onCreate; a session gained later while this screen is open is not noticed.
     */
    private boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signedIn = !UiUtils.loadEncryptedPreference(this, getString(R.string.key_session)).equals("");
        // Returns before setContentView, so no view field is set and neither request is made.
        if (!signedIn && UiUtils.loadEncryptedPreference(this, getString(R.string.key_welcome)).equals("false")) {
            openLogin();
            return;
        }
        setContentView(R.layout.activity_welcome);
        viewPagerWelcome = findViewById(R.id.viewPagerWelcome);
        txtWelcomeLogin = findViewById(R.id.txtWelcomeLogin);
        findViewById(R.id.btnStartWelcome).setOnClickListener(this);

        // Shared by both calls, and also used to pick which hint text is shown.
        final String language = UiUtils.getLanguage(this);
        BaseApplication.apiClient.stringWelcome(language).enqueue(new Callback<ContractList>() {
            @Override
            public void onResponse(Call<ContractList> call, Response<ContractList> response) {
                ContractList slides = response.body();
                // A missing body and any status other than "0" both give the generic API error
                // toast.
                if (slides == null || !"0".equals(slides.getStatusCode())) {
                    UiUtils.showCustomToastShort(WelcomeActivity.this, getString(R.string.snack_bar_message_error_api));
                } else if (!isFinishing()) {
                    viewPagerWelcome.setAdapter(new ContractPagerAdapter(getSupportFragmentManager(), slides));
                }
            }

            @Override
            public void onFailure(Call<ContractList> call, Throwable t) {
                UiUtils.showCustomToastShort(WelcomeActivity.this, getString(R.string.snack_bar_message_no_connection));
            }
        });
        BaseApplication.apiClient.stringWelcomeLogin(language).enqueue(new Callback<WelcomeLoginStringResponse>() {
            @Override
            public void onResponse(Call<WelcomeLoginStringResponse> call, Response<WelcomeLoginStringResponse> response) {
                WelcomeLoginStringResponse text = response.body();
                if (text != null && "0".equals(text.getStatusCode()) && text.getBilingualMessage() != null) {
                    // Only "kh" picks the Khmer text; every other language gets the English one.
                    txtWelcomeLogin.setText(language.equals("kh")
                            ? text.getBilingualMessage().getMessageKh() : text.getBilingualMessage().getMessageEn());
                }
            }

            @Override
            public void onFailure(Call<WelcomeLoginStringResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnStartWelcome) {
            if (signedIn) {
                finish();
            } else {
                // Stored before leaving so that the next start without a session goes straight to
                // login.
                UiUtils.saveEncryptedPreference(this, getString(R.string.key_welcome), "false");
                openLogin();
            }
        }
    }

    /**
     * Closes this screen, so going back from login does not return to the slides.
     */
    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
