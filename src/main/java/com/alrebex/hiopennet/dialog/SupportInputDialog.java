/*
 * Asks the user for an email address and sends it to the server with the session and language from
 * the arguments. If the host implements InputDialogListener, it receives numbered actions: 17 as
 * the request starts and 18 when it ends either way. After 18 comes 70 with the email on success,
 * or 23 with the server's message on status "3". Other outcomes are shown as toasts, and the
 * dialog closes itself only on success or Cancel.
 */
package com.alrebex.hiopennet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.DetailInfoResponse;
import com.alrebex.hiopennet.model.request.EmployeeMailRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportInputDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private TextView yesButton, cancelButton, titleText;
    private InputDialogListener listener;
    private Context context;
    private String session = "";
    private String language = "";
    private EditText inputField;


    public static SupportInputDialog newInstance(Bundle bundle) {
        SupportInputDialog dialog = new SupportInputDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface InputDialogListener {
        void onInputResult(Bundle bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // context is stored before the cast that may fail, so toasts still have a context when
            // the host lacks the listener.
            this.context =context;
        this.listener = (InputDialogListener) context;
        } catch (RuntimeException e) {
            // The host does not implement the listener; it stays null
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window exists only once the dialog is created, so its animation, transparent
        // background and full width are applied here.
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_employee_support_input, container, false);
        bindViews(view);
        // loadArguments only fills in strings, so it can run after bindViews.
        loadArguments();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.txtTitleDialog);
        yesButton = view.findViewById(R.id.txtYes);
        cancelButton = view.findViewById(R.id.txtCancel);
        inputField = view.findViewById(R.id.edtEmployeeSupportInput);

        yesButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            session = bundle.getString(Constants.BundleKeys.SESSION);
            // The language is passed as the third API parameter.
            language = bundle.getString(Constants.BundleKeys.LANGUAGE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txtCancel) {
            getDialog().dismiss();
            return;
        }

        if (id == R.id.txtYes) {
            // Blank or whitespace-only input is refused with a toast; other input is sent exactly
            // as typed, without trimming.
            if (inputField.getText().toString().trim().isEmpty()) {
                UiUtils.showCustomToastShort(context, getString(R.string.ServiceReport_Validate_NoDataEmail));
            } else {
                String email = inputField.getText().toString();
                submitEmail(email);
            }
        }
    }

    private void submitEmail(final String email) {
        // Action 17 goes out before the request is sent; every ending below sends 18 first, so the
        // host can pair the two.
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 17);
            listener.onInputResult(bundle);
        }


        // Each accepted tap starts a new request. session and language are null here if their keys
        // were missing from the arguments.
        BaseApplication.apiClient.insertEmployeeInstall(session, new EmployeeMailRequest(email) , language).enqueue(new Callback<DetailInfoResponse>() {
            @Override
            public void onResponse(Call<DetailInfoResponse> call, Response<DetailInfoResponse> response) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.action, 18);
                    listener.onInputResult(bundle);
                }

                DetailInfoResponse data = response.body();
                // Retrofit gives no parsed body for HTTP error codes, so those also land here, and
                // the dialog stays open.
                if (data == null) {
                    UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
                } else {
                    if (data.getStatusCode().equals("0")) {
                        // dismissAllowingStateLoss still works when the answer arrives after the
                        // activity has saved its state, where a plain dismiss would throw.
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 70);
                            bundle.putString(Constants.BundleKeys.email, email);
                            listener.onInputResult(bundle);
                        }
                    } else if (data.getStatusCode().equals("3")) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 23);
                            bundle.putString(Constants.BundleKeys.message, data.getMessage());
                            listener.onInputResult(bundle);
                        }
                    } else {
                        // Any other status shows the server's message and leaves the dialog open
                        // for another try.
                        UiUtils.showCustomToastShort(context, data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DetailInfoResponse> call, Throwable t) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.action, 18);
                    listener.onInputResult(bundle);
                }
                // On a network failure the dialog stays open with the input still in it.
                UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
            }
        });
    }
}
