/*
 * Lets the user set a new Wi-Fi password for one contract. The two inputs are trimmed and checked,
 * a bottom dialog asks for confirmation, and only then is the change request sent with the stored
 * session id. The server's reply does one of several things. An empty reply just closes the
 * screen. Otherwise the screen closes with result action 20, or hands the password to
 * ActiveOtpModemActivity and relays that screen's result to this screen's caller, or sends the
 * user to login on status "3", or shows the server message. The idle flag is false while the
 * request runs, and it blocks the confirm dialog, back and the toolbar home button.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.ItemResponse;
import com.alrebex.hiopennet.model.request.WifiPasswordRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for changing the password for Wifi of Modem
 */
public class ChangePasswordWifiActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView toolbarLocation;
    private TextView toolbarTitle;
    private EditText newPasswordInput, confirmPasswordInput;
    private ProgressBar progressBar;
    private Button changeButton;

    /**
     * The contract whose Wi-Fi is changed, taken from the CONTRACT_ID extra. It is sent as the
     * request's contract id and also handed on to ActiveOtpModemActivity.
     */
    public static String contractId = "";

    /**
     * Trimmed inputs from the latest tap on the change button. newPassword is what the request and
     * the OTP extra carry.
     */
    private String newPassword, confirmPassword;
    private String sessionId;

    private Activity activity = this;

    /**
     * True while no password request is in flight. It is false from changePassword until either
     * callback runs.
     */
    private boolean idle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty stored language falls back to "en". The language is set before setContentView
        // inflates the layout.
        String language = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_language));
        if(language.equals("")){
            UiUtils.setLanguage("en", this);
        }else {
            UiUtils.setLanguage(language, this);
        }
        setContentView(R.layout.activity_change_password_wifi);
        // Overwritten on every creation. getStringExtra yields null when the extra is absent.
        contractId = getIntent().getStringExtra(Constants.BundleKeys.CONTRACT_ID);

        setupToolbar();

        progressBar = findViewById(R.id.progressBar);

        newPasswordInput = findViewById(R.id.editNew_password);
        confirmPasswordInput = findViewById(R.id.editComfirm_password);

        changeButton = findViewById(R.id.btnChange_password_wifi);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed first, so "  pass1 " and "pass1" count as equal, and
                // input of spaces alone counts as empty.
                newPassword = newPasswordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                UiUtils.hideKeyboard(activity);
                if (newPassword.length() == 0){
                    UiUtils.showShortToast(activity,
                            getString(R.string.no_input_wifi_password));
                }else if(!newPassword.equals(confirmPassword)){
                    UiUtils.showShortToast(activity,
                            getString(R.string.confirm_wifi_password_error));
                }
                else{
                    // Validation toasts still show while a request runs, but no second confirm
                    // dialog opens until idle is true again.
                    if (idle) {
                        showConfirmDialog();
                    }
                }
            }
        });
    }

    /**
     * Builds a full-width confirm dialog anchored to the bottom, from the reset-modem layout with
     * its title replaced. Yes closes it and sends the request; No only closes it.
     */
    private void showConfirmDialog() {
        View dialogContent = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_reset_modem, null);

        TextView btnYes = dialogContent.findViewById(R.id.tvYes);
        TextView btnNo = dialogContent.findViewById(R.id.tvNo);
        TextView dialogTitle = dialogContent.findViewById(R.id.tvTitle_dialog);

        dialogTitle.setText(getString(R.string.changing_password_wifi));

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(dialogContent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        // Attributes are copied from the shown dialog's window, so the animation style set above
        // is kept while width, height, gravity and dim are replaced.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(dialog.getWindow().getAttributes());

        // this is to make the width to max window width
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.dimAmount = 0.5f; //optional

        // this is to make bottom popup
        dialog.getWindow().setAttributes(wlp);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                changePassword();
            }
        });
    }

    /**
     * Sends the change with the contract id and the password from the last confirmed tap. The
     * progress bar is shown just before enqueueing, and both callbacks hide it and set idle back
     * to true.
     */
    private void changePassword() {
        idle = false; // App is now busy
        // The session is read at send time rather than kept from creation.
        sessionId = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session));

        WifiPasswordRequest wifiPasswordRequest = new WifiPasswordRequest(contractId, newPassword);
        Call<ItemResponse> call = BaseApplication.apiClient.changeWifiPassword(sessionId, wifiPasswordRequest, UiUtils.getLanguage(activity));
        {
            progressBar.setVisibility(View.VISIBLE);
            call.enqueue(new Callback<ItemResponse>() {
                @Override
                public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                    idle = true; // Done

                    progressBar.setVisibility(View.INVISIBLE);
                    // Retrofit gives a null body for a non-2xx reply or an empty one, and the
                    // screen then closes with no message and no result.
                    ItemResponse changePasswordResponse = response.body();
                    if (changePasswordResponse == null) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        // Status "0" with OTP "NO" means the change still needs OTP confirmation.
                        // The new password travels in the intent extra so the OTP screen can
                        // finish the change. Any other OTP value shows the server message and reports the change (20).
                        if (changePasswordResponse.getStatusCode().equals("0")) {

                            if (changePasswordResponse.getData().getIsActive().equals("NO")) {
                                // The contract id reaches ActiveOtpModemActivity through its
                                // static field, set before that screen starts, rather than as an
                                // extra.
                                ActiveOtpModemActivity.sharedContractId = contractId;

                                Intent intent = new Intent(activity, ActiveOtpModemActivity.class);
                                intent.putExtra("ACTIVE_OTPT_TYPE", "CHANGE_PASSWORD_WIFI");
                                intent.putExtra("NEW_PASSWORD_WIFI", newPassword);
                                intent.putExtra(Constants.BundleKeys.OTP_KEY, changePasswordResponse.getMessage());
                                // Request code 3 is what onActivityResult matches to relay the OTP
                                // screen's result.
                                startActivityForResult(intent, 3);
                            } else {
                                UiUtils.showShortToast(activity, changePasswordResponse.getMessage());
                                finishWithAction(20);
                            }
                        } else {
                            UiUtils.showShortToast(activity, changePasswordResponse.getMessage());

                            // Status "3" sends the user to login. NEW_TASK with CLEAR_TASK drops
                            // every activity in the task, this one included.
                            if (changePasswordResponse.getStatusCode().equals("3")) {
                                Intent intent = new Intent(ChangePasswordWifiActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ItemResponse> call, Throwable t) {
                    idle = true; // Done
                    progressBar.setVisibility(View.INVISIBLE);
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
                }

            });
        }
    }

    /** The OTP screen's result (20 changed, 23 session ended) goes back to this screen's caller. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a result other than RESULT_OK or a missing intent leaves this
        // screen open.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Returns RESULT_OK to the caller with the given code under the ACTION key, for example 20
     * after a change that needed no OTP.
     */
    private void finishWithAction(int action) {
        Intent result = new Intent();
        result.putExtra(Constants.ActionKeys.ACTION, action);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the OTP or login screens re-enables navigation, unless the password
        // request is still running (its progress bar shows until a callback fires).
        idle = progressBar.getVisibility() != View.VISIBLE; // App is now idle
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home tap is consumed even while busy, so it is ignored rather than passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            if (idle) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The built-in title is hidden and the custom toolbar TextView carries the title. The location
     * icon is removed from the layout.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.bill_toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarLocation = toolbar.findViewById(R.id.toolbar_location);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(getString(R.string.change_password_wifi));
        toolbarLocation.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the password request runs.
        if (idle) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

}
