/*
 * Shows a centred confirmation whose title, button texts and button placement depend on the dialog
 * type read from the arguments, and turns button taps into result bundles for the host activity.
 * onAttach captures the host as both context and listener. onCreateView then binds the views and
 * copies the arguments into fields, so every later click works from those fields. Type 20 reports
 * both buttons, types 21 and 23 report only the confirm button with a stored value, and the logout
 * type sends a logout request. The request's progress and outcome reach the host as further
 * bundles from an asynchronous callback that runs after the dialog is gone.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.TaskResponse;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.ActionType;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that asks for a confirmation and reports every outcome to the host through
 * CenterConfirmListener.onCenterConfirmResult as a Bundle whose ActionKeys.ACTION_CODE tells the host what
 * happened.
 */
public class ConfirmCenterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned before the listener cast in onAttach, so it is kept even when the host does not
     * implement CenterConfirmListener.
     */
    private Context context;
    private TextView titleText;
    private TextView yesButton;
    private TextView cancelButton;
    private ConstraintLayout containerLayout;
    private Guideline centerGuideline;
    private View crossView;
    /**
     * Null when the host does not implement CenterConfirmListener; every result path checks it and
     * then sends nothing, while toasts are still shown.
     */
    private CenterConfirmListener listener;

    /**
     * Stays -1 only when there are no arguments; a Bundle that lacks DIALOG_TYPE makes getInt
     * return 0 instead.
     */
    private int dialogType = -1;
    /**
     * These empty defaults hold only without arguments; setupContent overwrites them with
     * Bundle.getString, which returns null for any absent key.
     */
    private String language = "";
    private String session = "";
    private String bodyText = "";
    private String cancelText = "";
    private String tokenValue = "";
    private String extraValue = "";

    public interface CenterConfirmListener {
        void onCenterConfirmResult(Bundle result);
    }

    /**
     * The arguments must be attached here, before the fragment is shown, because setupContent
     * reads them only when the view is created.
     */
    public static ConfirmCenterDialog newInstance(Bundle args) {
        ConfirmCenterDialog dialog = new ConfirmCenterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A host that does not implement CenterConfirmListener makes the cast throw
     * ClassCastException, a RuntimeException the catch swallows, leaving listener null while
     * context is already stored.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            listener = (CenterConfirmListener) context;
        } catch (RuntimeException ignored) {}
    }

    /**
     * Clears the window background and sizes the window to full width and content height; this
     * needs the dialog window, which exists once the view has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_confirm_center, container, false);
        // bindViews must run first, because setupContent writes texts and constraints onto the
        // views it finds.
        bindViews(view);
        setupContent();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.txtTitleDialog);
        yesButton = view.findViewById(R.id.txtYes);
        cancelButton = view.findViewById(R.id.txtCancel);
        containerLayout = view.findViewById(R.id.layoutContainContentDialog);
        centerGuideline = view.findViewById(R.id.guide50ScreenVertical);
        crossView = view.findViewById(R.id.viewCross);

        cancelButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    /**
     * Copies the arguments into the fields that onClick and submitRequest read, then adjusts the
     * view per type: the logout type sets its question as the title, types 21 and 23 replace both
     * button labels and rebuild constraints, and any other type keeps the layout as inflated.
     */
    private void setupContent() {
        if (getArguments() != null) {
            dialogType = getArguments().getInt(BundleKeys.DIALOG_TYPE);
            language = getArguments().getString(BundleKeys.LANGUAGE);
            session = getArguments().getString(BundleKeys.SESSION);
            bodyText = getArguments().getString(BundleKeys.BODY_TEXT);
            cancelText = getArguments().getString(BundleKeys.CANCEL_TEXT);
            tokenValue = getArguments().getString(BundleKeys.TOKEN_VALUE);
            extraValue = getArguments().getString(BundleKeys.EXTRA_DATA);

            if (dialogType == ActionType.LOGOUT) {
                titleText.setText(getString(R.string.logout_question));
            } else if (dialogType == 20) {
                // Type 20 keeps the texts and layout from the XML.
            } else if (dialogType == 21) {
                cancelButton.setText(getString(R.string.no_tokenization));
                yesButton.setText(getString(R.string.call_dialog_agree));

                // The set starts as a copy of the layout's current constraints, so only the
                // connections changed below differ. The cancel button is tied between the centre
                // guideline and the parent's right edge, and the confirm button between the
                // parent's left edge and the guideline, giving cancel the right half and confirm
                // the left half. crossView is stretched across the full width.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(containerLayout);
                // crossView's top is tied to the title's bottom.
                constraintSet.connect(cancelButton.getId(), ConstraintSet.LEFT, centerGuideline.getId(), ConstraintSet.LEFT);
                constraintSet.connect(cancelButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet.connect(yesButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(yesButton.getId(), ConstraintSet.RIGHT, centerGuideline.getId(), ConstraintSet.RIGHT);
                constraintSet.connect(crossView.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM);
                constraintSet.connect(crossView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(crossView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet.applyTo(containerLayout);
            } else if (dialogType == 23) {
                cancelButton.setText(getString(R.string.no_tokenization));
                yesButton.setText(getString(R.string.call_dialog_agree));

                // These are the same constraint changes as for type 21, so both types end with the
                // same labels and the same half-width placement of the buttons.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(containerLayout);
                constraintSet.connect(cancelButton.getId(), ConstraintSet.LEFT, centerGuideline.getId(), ConstraintSet.LEFT);
                constraintSet.connect(cancelButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet.connect(yesButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(yesButton.getId(), ConstraintSet.RIGHT, centerGuideline.getId(), ConstraintSet.RIGHT);
                constraintSet.connect(crossView.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM);
                constraintSet.connect(crossView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(crossView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet.applyTo(containerLayout);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only type 20 reports a cancel: code 80 with RESULT_FLAG "0" plus the body and cancel
            // texts it was opened with, sent before the dismiss. For every other type, cancel only
            // closes the dialog.
            case R.id.txtCancel:
                if (dialogType == 20) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 80);
                        result.putString(BundleKeys.RESULT_FLAG, "0");
                        result.putString(BundleKeys.BODY_TEXT, bodyText);
                        result.putString(BundleKeys.CANCEL_TEXT, cancelText);
                        listener.onCenterConfirmResult(result);
                    }
                }
                getDialog().dismiss();
                break;
            case R.id.txtYes:
                // On confirm the dismiss comes first, so every result below is delivered with this
                // dialog already closing.
                getDialog().dismiss();
                if (dialogType == ActionType.LOGOUT) {
                    // Logout is the only type that goes to the network; its outcome arrives later
                    // through the callbacks set up in submitRequest.
                    submitRequest();
                } else if (dialogType == 20) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 80);
                        // This uses the same code 80 as cancel, so the host tells the two buttons
                        // apart only by RESULT_FLAG "1" versus "0".
                        result.putString(BundleKeys.RESULT_FLAG, "1");
                        result.putString(BundleKeys.BODY_TEXT, bodyText);
                        result.putString(BundleKeys.CANCEL_TEXT, cancelText);
                        listener.onCenterConfirmResult(result);
                    }
                } else if (dialogType == 21) {
                    // Types 21 and 23 only echo back the value they were opened with: 21 returns
                    // TOKEN_VALUE under code 86, and 23 returns EXTRA_DATA under code 90.
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 86);
                        result.putString(BundleKeys.TOKEN_VALUE, tokenValue);
                        listener.onCenterConfirmResult(result);
                    }
                } else if (dialogType == 23) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 90);
                        result.putString(BundleKeys.EXTRA_DATA, extraValue);
                        listener.onCenterConfirmResult(result);
                    }
                }
                break;
        }
    }

    /**
     * Builds the request for the current type; only the logout type has one, so any other type
     * returns without sending anything. For logout, the host gets code 17 before the call is
     * queued, and code 18 as the first bundle of whichever callback runs, so each 17 is matched by
     * one 18.
     */
    private void submitRequest() {
        Call<TaskResponse> call = null;
        if (dialogType == ActionType.LOGOUT) {
            // session and language come straight from the arguments and may be null if their keys
            // were absent.
            call = BaseApplication.apiClient.logout(session, language);
        }

        if (call == null) return;

        if (listener != null) {
            Bundle result = new Bundle();
            result.putInt(ActionKeys.ACTION_CODE, 17);
            listener.onCenterConfirmResult(result);
        }

        call.enqueue(new Callback<TaskResponse>() {

            @Override
            public void onResponse(@NonNull Call<TaskResponse> call, @NonNull Response<TaskResponse> response) {
                if (listener != null) {
                    Bundle result = new Bundle();
                    result.putInt(ActionKeys.ACTION_CODE, 18);
                    listener.onCenterConfirmResult(result);
                }

                // Retrofit gives a null body for error HTTP statuses or an empty response; that
                // case shows only the generic error toast, with no result code after the 18.
                TaskResponse taskResponse = response.body();
                if (taskResponse == null) {
                    // The dialog is already dismissed when this callback runs, so the text comes
                    // from the context kept at attach, not from the detached fragment.
                    UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
                } else if (taskResponse.getStatusCode().equals("0")) {
                    // Status "0" is reported as code 29, and any other status becomes code 23
                    // carrying the server's message; for example, a response with status "5"
                    // yields 23 plus that response's message.
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 29);
                        listener.onCenterConfirmResult(result);
                    }
                } else {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 23);
                        result.putString(BundleKeys.MESSAGE, taskResponse.getMessage());
                        listener.onCenterConfirmResult(result);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<TaskResponse> call, @NonNull Throwable t) {
                // A failed call also sends 18 first, then shows the generic API error toast, and
                // no further result code follows.
                if (listener != null) {
                    Bundle result = new Bundle();
                    result.putInt(ActionKeys.ACTION_CODE, 18);
                    listener.onCenterConfirmResult(result);
                }
                UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
            }
        });
    }
}
