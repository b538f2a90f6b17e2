/*
 * Runs the phone-number sign-in. It applies the app language, fetches a Firebase messaging token,
 * gets a device id (asking for READ_PHONE_STATE first if needed) and wires a custom on-screen
 * keyboard to the phone field. Next is usable only for 9 to 11 characters. Pressing it checks the
 * network and that the number starts with 0, then registerDevice saves the phone and device
 * details and sends them with the token. A status "0" reply stores the session and name, then
 * opens HomeActivity for an active account, or ActiveOtpActivity with the phone otherwise. The
 * token and the device id arrive through callbacks, so either may still be unset when Next is
 * pressed.
 */
package com.alrebex.hiopennet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.custom.MyKeyboard;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.alrebex.hiopennet.model.request.DeviceRegistrationRequest;
import com.alrebex.hiopennet.model.ProductResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends SessionBaseActivity {

    /**
     * Trimmed text of the phone field, taken when Next passes its checks. It is saved, sent in the
     * request and passed to ActiveOtpActivity.
     */
    private String phone;

    private EditText phoneInput;

    private Call<ProductResponse> loginCall;

    private ImageButton nextButton;

    private Activity activity = this;

    /**
     * Filled by readDeviceId; it stays null until that runs, which waits for the permission answer
     * when one was asked for.
     */
    private String deviceId;

    /**
     * Filled asynchronously by fetchFirebaseToken; "" means no token yet.
     */
    private String deviceToken;

    private String deviceModel;

    private String platform;


    private ProductResponse loginResponse;

    private String senderId = "YOUR_FIREBASE_SENDER_ID";

    /**
     * Custom keyboard view that types into the phone field through an InputConnection.
     */
    private MyKeyboard keyboard;

    private ProgressBar progressBar;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one initViews uses when asking for READ_PHONE_STATE; other codes
        // are ignored.
        switch (requestCode) {
            case 0: {
                boolean permissionDenied = true;

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // A grant clears the flag and leads to readDeviceId. A denial,
                            // or an empty result, restarts SplashActivity instead.
                            permissionDenied = false;
                            break;
                        }
                    }
                }

                if (permissionDenied) {
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    readDeviceId();
                }
            }
        }
    }

    /**
     * Tries three sources in order, moving on while the id is null or empty: getDeviceId, then
     * getImei on Android 8.0 and later, then the Android ID from secure settings. An exception
     * from either of the first two is swallowed and just leads to the next source.
     */
    @SuppressLint("MissingPermission")
    private void readDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception ex) {

        }

        if (deviceId == null || deviceId.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (telephonyManager.getImei() != null) {
                        deviceId = telephonyManager.getImei();
                    }
                } catch (Exception ex) {

                }
            }

            if (deviceId == null || deviceId.isEmpty()) {
                // The last fallback, used when both telephony calls gave nothing.
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_login2);
    }

    @Override
    public void initViews() {
        String language = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_language));
        // An empty stored language means none has been chosen yet, so English is applied;
        // otherwise the saved code is applied again.
        if(language.equals("")){
            UiUtils.setLanguage("en", LoginActivity.this);
        }else {
            UiUtils.setLanguage(language, LoginActivity.this);
        }

        // The token arrives asynchronously, so deviceToken can still be "" when Next is pressed.
        // registerDevice treats that as no connection.
        fetchFirebaseToken();
        // If the permission is missing, request code 0 sends the answer to
        // onRequestPermissionsResult; if it is already granted, the id is read at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    0);
        } else {
            readDeviceId();
        }

        // The model name and the platform string are set here, before Next can be pressed, because
        // both go into preferences and the request.
        deviceModel = Build.MODEL;

        platform = getString(R.string.platform);

        phoneInput = findViewById(R.id.editNumberPhone);
        // The field takes focus at once, so keys from the custom keyboard land in it.
        phoneInput.requestFocus();
        phoneInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        phoneInput.setTextIsSelectable(true);

        keyboard = findViewById(R.id.keyboard);

        // Connect the custom keyboard to the phone field
        InputConnection inputConnection = phoneInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        nextButton = findViewById(R.id.btnNext);
        // Next starts disabled until the length check below passes.
        nextButton.setEnabled(false);
        progressBar = findViewById(R.id.progressBar);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // For example, 8 characters keep Next disabled, 9 to 11 enable and select it, and 12
            // disable it again.
            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled for lengths 9 to 11, as in the touch handler further down.
                if (phoneInput.getText().length() >= 9 && phoneInput.getText().length() <= 11) {
                    nextButton.setSelected(true);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setSelected(false);
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the press does nothing visible and Next stays usable.
                if (UiUtils.isNetworkConnected(LoginActivity.this)) {
                    phone = phoneInput.getText().toString().trim();
                    // Next is disabled to block a second press while the checks and the request
                    // run; each failing path below turns it back on.
                    nextButton.setEnabled(false);
                    // After trimming, the number must start with 0 and be 9 to 11 characters long:
                    // "012345678" passes, "123456789" fails on its first digit, and
                    // "0123456789012" is too long.
                    if (phone.length() < 9 || !phone.startsWith("0") || phone.length() > 11) {
                        nextButton.setEnabled(true);
                        UiUtils.showCustomToastShort(getApplicationContext(), getString(R.string.login_screen_validate_phone));
                        return;
                    }
                    nextButton.setSelected(false);
                    registerDevice();
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.LOGIN;
    }

    /**
     * Gets Firebase token
     */
    private void fetchFirebaseToken() {
        // Fetch Firebase token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed task leaves deviceToken as it was, which is "" after the first call.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                deviceToken = task.getResult().getToken();
                if (deviceToken == null) {
                    deviceToken = "";
                }
            }
        });
        // This runs before the listener fires. It makes sure the token is "" rather than null, so
        // registerDevice can call equals on it.
        if (deviceToken == null) {
            deviceToken = "";
        }
    }


    /**
     * Saves the phone and device details and registers the device, but only if a Firebase token
     * has arrived; otherwise the token is fetched again. A null response body re-enables Next
     * without showing a message.
     */
    public void registerDevice() {

        if (deviceToken.equals("")) {
            progressBar.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(true);
            UiUtils.showCustomToastLong(getApplicationContext(), getString(R.string.snack_bar_message_no_connection));
            // the fetch failed or has not answered yet: ask again, so a later Next can go on
            fetchFirebaseToken();
        } else {
            // Phone, token, model and device id are saved before the request is sent, so they are
            // stored even if the request fails.
            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_phone), phone);
            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_device_token), deviceToken);
            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_device_name), deviceModel);
            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_device_id), deviceId);
            // The request also carries the platform string and the install-source string resource,
            // with the app language as a separate argument.
            loginCall = BaseApplication.apiClient.entrance(
                    new DeviceRegistrationRequest(
                            phone,
                            deviceId,
                            deviceToken,
                            deviceModel,
                            platform,
                            getString(R.string.INSTAL_FROM)),
                    UiUtils.getLanguage(activity)
            );
            loginCall.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                    // The spinner is hidden and Next turned back on for every reply, before the
                    // body is looked at.
                    progressBar.setVisibility(View.INVISIBLE);
                    loginResponse = response.body();
                    nextButton.setSelected(true);
                    nextButton.setEnabled(true);
                    if (loginResponse != null) {
                        // Status "0" stores the session id and full name and clears the phone
                        // field; any other status shows the server's message.
                        if (loginResponse.getStatusCode().equals("0")) {
                            phoneInput.setText("");
                            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_session), loginResponse.getData().getSessionId());
                            UiUtils.saveEncryptedPreference(activity, getString(R.string.key_fullname), loginResponse.getData().getFullName());
                            Intent intent;
                            // The active flag is upper-cased before comparing, so "yes" or "Yes"
                            // also count, and only then is "YES" saved. Otherwise the phone goes
                            // to ActiveOtpActivity as the "phone" extra.
                            if (loginResponse.getData().getIsActive().toUpperCase().equals("YES")) {
                                UiUtils.saveEncryptedPreference(activity, getString(R.string.key_is_active), "YES");
                                intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                intent = new Intent(LoginActivity.this, ActiveOtpActivity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }

                        } else {
                            UiUtils.showCustomToastShort(getApplicationContext(), loginResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProductResponse> call, Throwable t) {
                    // On a network failure Next is enabled again, but no message is shown and its
                    // selected state is not restored.
                    progressBar.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(true);
                }
            });
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes hide the keyboard and re-run the length check, so Next
        // matches the current text.
        UiUtils.hideKeyboard(activity);
        // 9 to 11 characters enable Next here, as in the text watcher.
        if (phoneInput.getText().length() >= 9 && phoneInput.getText().length() <= 11) {
            nextButton.setSelected(true);
            nextButton.setEnabled(true);
        } else {
            nextButton.setSelected(false);
            nextButton.setEnabled(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleNotifyExtras(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden after the superclass teardown.
        super.onDestroy();
        UiUtils.hideKeyboard(activity);
    }
}
