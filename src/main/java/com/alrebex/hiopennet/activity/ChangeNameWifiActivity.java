/*
 * Lets the user edit the Wi-Fi name and sends it for the given contract and session. It then
 * either finishes with a result or hands off to the modem OTP screen and relays that screen's
 * result. rename starts the request and clears idle; the callbacks restore idle and branch on
 * statusCode and data.isActive. When the OTP screen starts, this screen stays open under it.
 * onActivityResult copies the OTP screen's result onto this one and closes it, so the opener sees
 * the same ACTION/MESSAGE shape either way.
 */
package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.ItemResponse;
import com.alrebex.hiopennet.model.request.WifiNameRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renames the modem's Wi-Fi (`renameWifi`). Extras: CONTRACT_ID, WIFI_NAME (the current name, shown
 * for editing), SESSION. When the server asks for the modem OTP (isActive "NO") it opens
 * ActiveOtpModemActivity. Result: ACTION 20 when renamed, 23 + MESSAGE when the session ended.
 */
public class ChangeNameWifiActivity extends AppCompatActivity {

    private EditText nameInput;
    private ProgressBar progressBar;
    private String contractId, session;
    /**
     * Guards against overlapping rename requests and blocks the up button while one runs.
     */
    private boolean idle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name_wifi);
        Intent intent = getIntent();
        // No fallbacks here: both extras may be null and are passed on to the request as they are.
        contractId = intent.getStringExtra(Constants.BundleKeys.CONTRACT_ID);
        session = intent.getStringExtra(Constants.BundleKeys.SESSION);

        Toolbar toolbar = findViewById(R.id.wifi_name_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.change_name_wifi));

        nameInput = findViewById(R.id.editWifiName);
        // Pre-fills the current name; a missing extra leaves the field empty.
        nameInput.setText(intent.getStringExtra(Constants.BundleKeys.WIFI_NAME));
        progressBar = findViewById(R.id.progressBar);
        Button save = findViewById(R.id.btnChangeNameWifi);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name of only spaces is treated as empty.
                String name = nameInput.getText().toString().trim();
                // Hidden before validation, so the keyboard closes even when the name is empty.
                UiUtils.hideKeyboard(ChangeNameWifiActivity.this);
                if (name.isEmpty()) {
                    UiUtils.showShortToast(ChangeNameWifiActivity.this, getString(R.string.no_input_wifi_name));
                } else if (idle) {
                    rename(name);
                }
            }
        });
    }

    private void rename(String name) {
        // Set before enqueueing, so a second tap is ignored until a callback runs.
        idle = false;
        progressBar.setVisibility(View.VISIBLE);
        BaseApplication.apiClient.renameWifi(session, new WifiNameRequest(contractId, name), UiUtils.getLanguage(this))
                .enqueue(new Callback<ItemResponse>() {
                    @Override
                    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                        idle = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        ItemResponse body = response.body();
                        if (body == null) {
                            UiUtils.showShortToast(ChangeNameWifiActivity.this, getString(R.string.snack_bar_message_error_api));
                        } else if (body.getStatusCode().equals("0")) {
                            // "NO".equals tolerates a null isActive. Only the exact value "NO"
                            // triggers the OTP step; any other value, or no data at all, counts as
                            // done.
                            if (body.getData() != null && "NO".equals(body.getData().getIsActive())) {
                                Intent otp = new Intent(ChangeNameWifiActivity.this, ActiveOtpModemActivity.class);
                                otp.putExtra(Constants.BundleKeys.OTP_KEY, body.getMessage());
                                otp.putExtra(Constants.BundleKeys.CONTRACT_ID, contractId);
                                otp.putExtra(Constants.BundleKeys.SESSION, session);
                                // Request code 3 is the one onActivityResult matches. idle is
                                // already true again, but this screen stays open under the OTP
                                // screen.
                                startActivityForResult(otp, 3);
                            } else {
                                UiUtils.showShortToast(ChangeNameWifiActivity.this, body.getMessage());
                                finishWith(20, null);
                            }
                        } else if (body.getStatusCode().equals("3")) {
                            // Ended session: returns action 23 with the server text, without
                            // toasting it here.
                            finishWith(23, body.getMessage());
                        } else {
                            // Other statuses leave the typed name in place so the user can adjust
                            // it and retry.
                            UiUtils.showShortToast(ChangeNameWifiActivity.this, body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ItemResponse> call, Throwable t) {
                        idle = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        UiUtils.showShortToast(ChangeNameWifiActivity.this, getString(R.string.snack_bar_message_no_connection));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed OTP screen counts. Closing it with up gives RESULT_CANCELED and no
        // data, so this screen stays for another try.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            // Forwards the OTP screen's intent unchanged, so ACTION 20 or 23 and MESSAGE reach the
            // opener as that screen set them; no slide animation is applied on this path.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Uses the same result shape as the OTP screen, which is what lets onActivityResult forward
     * that screen's result verbatim.
     */
    private void finishWith(int action, String message) {
        Intent result = new Intent();
        result.putExtra(Constants.ActionKeys.ACTION, action);
        result.putExtra(Constants.BundleKeys.MESSAGE, message);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (idle) {
                finish();
            }
            // Consumed even when busy, so up does nothing during a request.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
