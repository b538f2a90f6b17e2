/*
 * Collects the SMS code, sends it with the contract and session to the server, and ends with a
 * result that the opener reads. The contract and session come from the extras first. They fall
 * back to the static sharedContractId and the stored encrypted session. The idle flag is the one
 * piece of shared state: confirm clears it and both callbacks restore it. While it is false, the
 * confirm button and the up button do nothing, so only one request runs at a time and the screen
 * cannot close mid-request.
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
import com.alrebex.hiopennet.model.request.ContractCodeRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a modem change (Wi-Fi password) with the code the provider sent by SMS: `modemActiveOtp`
 * with the contract and the code. Extras: CONTRACT_ID (else sharedContractId, set by
 * ChangePasswordWifiActivity), SESSION (else the stored session), OTP_KEY (the server's message,
 * shown above the code). Result: ACTION 20 when confirmed, 23 + MESSAGE when the session ended.
 */
public class ActiveOtpModemActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this screen: any later open that lacks the CONTRACT_ID extra uses
     * whatever value was last assigned, and the value is empty until something assigns it.
     */
    public static String sharedContractId = "";

    private EditText codeInput;
    private ProgressBar progressBar;
    private String contractId, session;
    /**
     * Starts true; after confirm turns it off, only the network callbacks turn it back on.
     */
    private boolean idle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_otp_modem);
        Intent intent = getIntent();
        contractId = intent.getStringExtra(Constants.BundleKeys.CONTRACT_ID);
        // An explicit extra wins; the static fallback is read only when the extra is absent, not
        // when it is empty.
        if (contractId == null) {
            contractId = sharedContractId;
        }
        session = intent.getStringExtra(Constants.BundleKeys.SESSION);
        // Same rule as the contract: an absent extra, not an empty one, falls back to the stored
        // session.
        if (session == null) {
            session = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));
        }

        Toolbar toolbar = findViewById(R.id.otp_modem_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.modem_otp_title));

        // A null or empty message shows the built-in modem_otp_description text instead.
        String message = intent.getStringExtra(Constants.BundleKeys.OTP_KEY);
        ((TextView) findViewById(R.id.txtOtpModemMessage)).setText(
                message == null || message.isEmpty() ? getString(R.string.modem_otp_description) : message);
        codeInput = findViewById(R.id.editOtpModemCode);
        progressBar = findViewById(R.id.progressBar);
        Button confirm = findViewById(R.id.btnConfirmOtpModem);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so " 123456 " is sent as "123456", and an entry of only spaces counts
                // as empty and only raises the toast.
                String code = codeInput.getText().toString().trim();
                if (code.isEmpty()) {
                    UiUtils.showShortToast(ActiveOtpModemActivity.this, getString(R.string.modem_otp_empty));
                } else if (idle) {
                    // A tap while a request is running is dropped silently.
                    confirm(code);
                }
            }
        });
    }

    private void confirm(String code) {
        // Cleared before the call so that a second tap cannot enqueue a duplicate request.
        idle = false;
        progressBar.setVisibility(View.VISIBLE);
        BaseApplication.apiClient.modemActiveOtp(session, new ContractCodeRequest(contractId, code), UiUtils.getLanguage(this))
                .enqueue(new Callback<ItemResponse>() {
                    @Override
                    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                        // Restored first in both callbacks, whatever the outcome, so the user can
                        // retry.
                        idle = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        ItemResponse body = response.body();
                        // No parsed body, such as after an HTTP error status, gives the generic
                        // API error and leaves the screen open.
                        if (body == null) {
                            UiUtils.showShortToast(ActiveOtpModemActivity.this, getString(R.string.snack_bar_message_error_api));
                        } else if (body.getStatusCode().equals("0")) {
                            UiUtils.showShortToast(ActiveOtpModemActivity.this, body.getMessage());
                            // Status "0": the success message is toasted, then the screen returns
                            // action 20 with no message.
                            finishWith(20, null);
                        } else if (body.getStatusCode().equals("3")) {
                            // Status "3" hands the server text back so that the opener can deal
                            // with the ended session.
                            finishWith(23, body.getMessage());
                        } else {
                            // Any other status clears the field so the user types the code afresh,
                            // then shows the server's reason.
                            codeInput.setText("");
                            UiUtils.showShortToast(ActiveOtpModemActivity.this, body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ItemResponse> call, Throwable t) {
                        idle = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        UiUtils.showShortToast(ActiveOtpModemActivity.this, getString(R.string.snack_bar_message_no_connection));
                    }
                });
    }

    /**
     * Builds the result the openers read: ACTION is always present and MESSAGE may be null.
     * overridePendingTransition comes after finish so that the exit slides to the right.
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
            // The up tap is consumed even while busy, so it neither closes the screen nor reaches
            // the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
