/*
 * Runs the OTP entry screen. The user taps keypad digits, which fill four single-digit fields in
 * order. When the fourth field gets text, verifyOtp joins the digits and sends them with the
 * stored session id. A "0" status stores an activated flag and opens home in a fresh task. A
 * 90-second ResendTimer starts with the screen, shows the seconds left and reveals the resend
 * button when it finishes. A resend that returns "0" restarts the timer. initViews must bind the
 * views before it starts the timer and attaches listeners, and onDestroy cancels the timer.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.AlertResponse;
import com.alrebex.hiopennet.model.EmptyDataResponse;
import com.alrebex.hiopennet.model.request.CodeRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActiveOtpActivity extends SessionBaseActivity implements View.OnClickListener {

    /**
     * Kept as a Context for the anonymous listeners and callbacks below, where plain `this` would
     * mean the listener object.
     */
    private Activity activity = this;

    private ResendTimer resendTimer;

    /**
     * Resend countdown length: 1000 × 90 = 90,000 ms, or 90 seconds, with a tick every
     * intervalMillis (1 second).
     */
    private final long timeoutMillis = 1000 * 90;
    private final long intervalMillis = 1000;

    private TextView otpFirstText, otpSecondText, otpThirdText, otpFourthText, countdownText, resendButton,
            phoneNumberText, descriptionText;

    /**
     * Last bodies from the verify and resend calls; each callback assigns its field before reading
     * it.
     */
    private EmptyDataResponse verifyResponse;
    private AlertResponse resendResponse;
    private ProgressBar progressBar;
    private ImageView backButton, deleteButton;
    /**
     * Taken from the "phone" intent extra and shown in phoneNumberText only when non-empty.
     */
    public String phoneNumber = "";
    /**
     * code holds the digits joined by verifyOtp, and clearOtp resets it. sessionId is read from
     * the encrypted preferences and sent with both the verify and the resend call.
     */
    private String code = "", sessionId;

    private TextView numberZeroView, numberOneView, numberTwoView, numberThreeView, numberFourView,
            numberFiveView, numberSixView, numberSevenView, numberEightView, numberNineView;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_active_otp);
    }

    @Override
    public void initViews() {

        //get language
        String language = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_language));
        // An empty stored language falls back to "kh".
        if (language.equals(""))
            UiUtils.setLanguage("kh", this);
        else
            UiUtils.setLanguage(language, this);

        phoneNumber = getIntent().getStringExtra("phone");
        sessionId = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));

        // Must run before the timer and listeners below, since they use the view fields it
        // assigns.
        bindViews();

        // Started as soon as the screen is set up, so the resend button is only made visible by
        // onFinish after the 90 seconds run out.
        resendTimer = new ResendTimer(timeoutMillis, intervalMillis);
        resendTimer.start();


        // back button of the toolbar returns to the login screen
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActiveOtpActivity.this, LoginActivity.class);
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // resend otp to phone
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap does nothing and shows no message.
                if (UiUtils.isNetworkConnected(ActiveOtpActivity.this)) {
                    // Hiding the button while the call is in flight prevents a second resend until
                    // this one returns.
                    resendButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Call<AlertResponse> call = BaseApplication.apiClient.resetOtp(sessionId, UiUtils.getLanguage(activity));
                    call.enqueue(new Callback<AlertResponse>() {
                        @Override
                        public void onResponse(Call<AlertResponse> call, Response<AlertResponse> response) {
                            resendResponse = response.body();
                            progressBar.setVisibility(View.INVISIBLE);
                            // A null body (Retrofit gives none for a non-2xx reply) brings the
                            // button back with an error toast and leaves the countdown text as it
                            // is.
                            if (resendResponse == null) {
                                UiUtils.showCustomToastShort(getApplicationContext(),
                                        getString(R.string.snack_bar_message_error_api));
                                resendButton.setVisibility(View.VISIBLE);
                            } else if (resendResponse.getStatusCode().equals("0")) {
                                resendTimer.start();
                                countdownText.setVisibility(View.VISIBLE);
                                UiUtils.showCustomToastShort(getApplicationContext(), resendResponse.getMessage());
                            } else {
                                resendButton.setVisibility(View.VISIBLE);
                                countdownText.setVisibility(View.GONE);
                                UiUtils.showCustomToastShort(getApplicationContext(), resendResponse.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<AlertResponse> call, Throwable t) {
                            progressBar.setVisibility(View.INVISIBLE);
                            resendButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                            UiUtils.showCustomToastShort(getApplicationContext(),
                                    getString(R.string.snack_bar_message_error_api));
                        }
                    });
                }
            }
        });


        // Only the fourth field is watched. appendDigit fills the fields in order, so text there
        // means all four are set. Clearing that field (through delete or clearOtp) also fires this
        // watcher, but the length check then skips verification.
        otpFourthText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (otpFourthText.getText().length() > 0) {
                    verifyOtp();
                }
            }
        });

        if (!phoneNumber.equals(""))
            phoneNumberText.setText(phoneNumber);
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.ACTIVE_OTP;
    }

    @Override
    public void handleNotifyExtras(Bundle extras) {
    }

    /**
     * This will load layout component to activity.
     */
    private void bindViews() {
        //Otp
        otpFirstText = findViewById(R.id.tvFirstOtp);
        otpSecondText = findViewById(R.id.tvSecondOtp);
        otpThirdText = findViewById(R.id.tvThirdOtp);
        otpFourthText = findViewById(R.id.tvFourthtOtp);
        //Progress bar
        progressBar = findViewById(R.id.progressBar);

        //Resend button
        countdownText = findViewById(R.id.countdown);
        resendButton = findViewById(R.id.tvResendCode);
        phoneNumberText = findViewById(R.id.tvPhoneNumber);
        descriptionText = findViewById(R.id.tvValidate_Description);

        //Back button toolbar
        backButton = findViewById(R.id.btnBack);

        //Calculator View
        numberZeroView = findViewById(R.id.tvNumberZero);
        numberOneView = findViewById(R.id.tvNumberOne);
        numberTwoView = findViewById(R.id.tvNumberTwo);
        numberThreeView = findViewById(R.id.tvNumberThree);
        numberFourView = findViewById(R.id.tvNumberfour);
        numberFiveView = findViewById(R.id.tvNumberFive);
        numberSixView = findViewById(R.id.tvNumberSix);
        numberSevenView = findViewById(R.id.tvNumberSeven);
        numberEightView = findViewById(R.id.tvNumberEight);
        numberNineView = findViewById(R.id.tvNumberNine);
        deleteButton = findViewById(R.id.imgDelete);

        //Set on click calculator
        numberZeroView.setOnClickListener(this);
        numberOneView.setOnClickListener(this);
        numberTwoView.setOnClickListener(this);
        numberThreeView.setOnClickListener(this);
        numberFourView.setOnClickListener(this);
        numberFiveView.setOnClickListener(this);
        numberSixView.setOnClickListener(this);
        numberSevenView.setOnClickListener(this);
        numberEightView.setOnClickListener(this);
        numberNineView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click that deletes one
                // digit does not also run.
                clearOtp();
                return true;
            }
        });
    }

    private void clearOtp() {
        // The fourth field is emptied first, which fires the watcher with empty text, so no
        // verification is sent while clearing.
        otpFourthText.setText("");
        otpThirdText.setText("");
        otpSecondText.setText("");
        otpFirstText.setText("");
        code = "";
    }

    private void verifyOtp() {
        if (UiUtils.isNetworkConnected(ActiveOtpActivity.this)) {
            // Joins the four fields in order, e.g. "4","0","7","1" → "4071"; fewer filled fields
            // give a shorter string that the length check rejects.
            code = otpFirstText.getText().toString() + otpSecondText.getText().toString() +
                    otpThirdText.getText().toString() + otpFourthText.getText().toString();

            // only send once all four digits are entered
            if (code.length() == 4) {
                progressBar.setVisibility(View.VISIBLE);
                Call<EmptyDataResponse> call = BaseApplication.apiClient.activeOtp(sessionId, new CodeRequest(code), UiUtils.getLanguage(activity));
                call.enqueue(new Callback<EmptyDataResponse>() {
                    @Override
                    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
                        // The fields are cleared on every server reply, success or not, so a
                        // rejected code must be typed again in full. On a network failure
                        // (onFailure) the digits stay.
                        clearOtp();
                        verifyResponse = response.body();
                        progressBar.setVisibility(View.INVISIBLE);
                        if (verifyResponse == null) {
                            UiUtils.showCustomToastShort(getApplicationContext(),
                                    getString(R.string.snack_bar_message_error_api));
                        } else if (verifyResponse.getStatusCode().equals("0")) {
                            // The activated flag is stored as "YES" before home opens, so it is in
                            // place even though this screen is finished right after.
                            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_is_active), "YES");
                            Intent intent = new Intent(ActiveOtpActivity.this, HomeActivity.class);
                            // A new cleared task removes this screen and login from the back
                            // stack before Home opens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            // Any non-"0" status shows the server's own message and leaves the
                            // user on this screen with empty fields.
                            UiUtils.showCustomToastShort(getApplicationContext(), verifyResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        UiUtils.showCustomToastShort(getApplicationContext(),
                                getString(R.string.snack_bar_message_error_api));
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Like the toolbar back button, this opens login with the reverse slide animation.
        Intent intent = new Intent(ActiveOtpActivity.this, LoginActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish from touching the views of a destroyed
        // activity.
        resendTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Each keypad id maps to its digit and delete removes the last one; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.tvNumberOne:
                appendDigit("1");
                break;
            case R.id.tvNumberTwo:
                appendDigit("2");
                break;
            case R.id.tvNumberThree:
                appendDigit("3");
                break;
            case R.id.tvNumberfour:
                appendDigit("4");
                break;
            case R.id.tvNumberFive:
                appendDigit("5");
                break;
            case R.id.tvNumberSix:
                appendDigit("6");
                break;
            case R.id.tvNumberSeven:
                appendDigit("7");
                break;
            case R.id.tvNumberEight:
                appendDigit("8");
                break;
            case R.id.tvNumberNine:
                appendDigit("9");
                break;
            case R.id.tvNumberZero:
                appendDigit("0");
                break;
            case R.id.imgDelete:
                deleteLastDigit();
                break;
        }
    }

    /**
     * Scans from the fourth field back and clears only the last filled one, e.g. "1","2","3","" →
     * the third is cleared. It does nothing when all fields are empty. code is not touched here
     * because verifyOtp rebuilds it.
     */
    private void deleteLastDigit(){
        if (!otpFourthText.getText().toString().equals("")) {
            otpFourthText.setText("");
        } else if (!otpThirdText.getText().toString().equals("")) {
            otpThirdText.setText("");
        } else if (!otpSecondText.getText().toString().equals("")) {
            otpSecondText.setText("");
        } else if (!otpFirstText.getText().toString().equals("")) {
            otpFirstText.setText("");
        }
    }

    /**
     * Puts the digit in the first empty field, e.g. "1","2","","" plus "7" gives "7" in the third.
     * Once all four are filled, further taps are ignored. Filling the fourth triggers verifyOtp
     * through the watcher.
     */
    private void appendDigit(String digit){
        if (otpFirstText.getText().toString().equals("")) {
            otpFirstText.setText(digit);
        } else if (otpSecondText.getText().toString().equals("")) {
            otpSecondText.setText(digit);
        } else if (otpThirdText.getText().toString().equals("")) {
            otpThirdText.setText(digit);
        } else if (otpFourthText.getText().toString().equals("")) {
            otpFourthText.setText(digit);
        }
    }


    /**
     * A non-static inner class, so its callbacks can reach the activity's countdown text and
     * resend button. One instance is made in initViews and restarted after a successful resend.
     */
    public class ResendTimer extends CountDownTimer {

        public ResendTimer(long timeoutMillis, long intervalMillis) {
            super(timeoutMillis, intervalMillis);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated by integer division: 45,600 ms → "45s".
            countdownText.setText(getString(R.string.verify_code_screen_send_code_again) + " " +
                    (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // When the countdown ends the resend button appears, and the countdown text is set to
            // "0s" and then hidden.
            resendButton.setVisibility(View.VISIBLE);
            countdownText.setText(getString(R.string.verify_code_screen_send_code_again) + " 0s");
            countdownText.setVisibility(View.GONE);
        }

    }
}
