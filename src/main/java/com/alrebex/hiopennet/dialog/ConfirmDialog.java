/*
 * Shows a bottom-anchored confirmation whose title and action depend on the dialog type read from
 * the arguments. onCreateView binds the views and copies the arguments into fields. onClick marks
 * the dialog as handled, dismisses it, and then either reports a code straight to the host or
 * starts a request: performAction for the five device types, submitRequest for report
 * cancellation. Each request is bracketed by code 17, sent on the tap, and code 18, sent when its
 * callback runs, followed by a success result, a status-"3" result or a toast. onDismiss reads
 * actionTaken to tell a button tap from any other dismissal.
 */
package com.alrebex.hiopennet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.ItemResponse;
import com.alrebex.hiopennet.model.output.CancelReportResponse;
import com.alrebex.hiopennet.model.request.ContractIdRequest;
import com.alrebex.hiopennet.model.request.ContractSummaryRequest;
import com.alrebex.hiopennet.model.request.CustomerReportRequest;
import com.alrebex.hiopennet.model.request.WifiNameRequest;
import com.alrebex.hiopennet.model.request.WifiPasswordRequest;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.ActionType;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom-anchored confirmation dialog for account and device actions. It reports outcomes and
 * loading state to the host through ConfirmListener.onConfirmResult, keyed by ActionKeys.ACTION_CODE.
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned before the listener cast in onAttach, so toasts still have a context when the host
     * does not implement ConfirmListener.
     */
    private Context context;
    private TextView titleText;
    private TextView yesButton;
    private TextView cancelButton;
    /**
     * Null when the host does not implement ConfirmListener; each result bundle is then dropped,
     * while toasts are still shown.
     */
    private ConfirmListener listener;

    /**
     * Stays -1 only without arguments; arguments that lack DIALOG_TYPE make getInt return 0
     * instead.
     */
    private int dialogType = -1;
    /**
     * These empty defaults hold only without arguments; setupContent overwrites them via
     * getString, which returns null for any absent key, such as PHONE_NUMBER in a reboot dialog.
     */
    private String language = "";
    private String session = "";
    private String contractId = "";
    private String passwordValue = "";
    private String newPasswordValue = "";
    private String maintenanceId = "";
    private String phoneNumber = "";
    /**
     * Set true by either button before it dismisses the dialog, so onDismiss can tell a button tap
     * from a dismissal without one.
     */
    private boolean actionTaken = false;

    public interface ConfirmListener {
        void onConfirmResult(Bundle result);
    }

    /**
     * The arguments must be attached here, before showing, because setupContent reads them only
     * when the view is created.
     */
    public static ConfirmDialog newInstance(Bundle args) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A failed cast to ConfirmListener throws ClassCastException, which the catch swallows,
     * leaving listener null with context already stored.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            listener = (ConfirmListener) context;
        } catch (RuntimeException ignored) {}
    }

    /**
     * This needs the dialog window, which exists once onCreateView has run; full width, content
     * height and bottom gravity place the dialog along the lower edge of the screen.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Runs on every dismissal, including those triggered by onClick. A type 17 dialog closed
     * without a tap sends 50, and every other case sends 66. Worked cases: type 17 closed without
     * a tap gives 50 here; type 17 with Cancel gives 50 from onClick plus 66 here; a confirmed
     * reboot gives 17 from onClick, 66 here, and later 18 from the callback.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if ((!actionTaken) && (listener != null && dialogType == 17)) {
            Bundle data = new Bundle();
            data.putInt(ActionKeys.ACTION_CODE, 50);
            listener.onConfirmResult(data);
        } else if (listener != null) {
            Bundle data = new Bundle();
            data.putInt(ActionKeys.ACTION_CODE, 66);
            listener.onConfirmResult(data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
        // bindViews must run first, because setupContent sets texts on the views it finds.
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

        cancelButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    /**
     * Copies the arguments into the fields read by onClick and the request builders, and picks the
     * title for each known type. Only CANCEL_REPORT also relabels the buttons, and types with no
     * branch keep the layout's texts.
     */
    private void setupContent() {
        if (getArguments() != null) {
            dialogType = getArguments().getInt(BundleKeys.DIALOG_TYPE);
            session = getArguments().getString(BundleKeys.SESSION);
            language = getArguments().getString(BundleKeys.LANGUAGE);
            contractId = getArguments().getString(BundleKeys.CONTRACT_ID);
            passwordValue = getArguments().getString(BundleKeys.PASSWORD);
            newPasswordValue = getArguments().getString(BundleKeys.NEW_PASSWORD);
            maintenanceId = getArguments().getString(BundleKeys.MAINTENANCE_ID);
            phoneNumber = getArguments().getString(BundleKeys.PHONE_NUMBER);

            if (dialogType == ActionType.REBOOT) {
                titleText.setText(getString(R.string.rebooting));
            } else if (dialogType == ActionType.WIFI_OFF) {
                titleText.setText(getString(R.string.turning_off_wifi));
            } else if (dialogType == ActionType.WIFI_ON) {
                titleText.setText(getString(R.string.turning_on_wifi));
            } else if (dialogType == ActionType.CHANGE_WIFI) {
                titleText.setText(getString(R.string.changing_wifi));
            } else if (dialogType == ActionType.CHANGE_PASSWORD) {
                titleText.setText(getString(R.string.changing_password_wifi));
            } else if (dialogType == ActionType.CANCEL_REPORT) {
                titleText.setText(getString(R.string.dialog_cancel_report));
                yesButton.setText(getString(R.string.agree));
                cancelButton.setText(getString(R.string.no));
            } else if (dialogType == 15) {
                titleText.setText(getString(R.string.call_dialog_question));
            } else if (dialogType == 17) {
                titleText.setText(getString(R.string.dialog_enable_gps_title));
            } else if (dialogType == 18) {
                titleText.setText(getString(R.string.update_googleplay_question));
            } else if (dialogType == 19) {
                titleText.setText(getString(R.string.install_googleplay_question));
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
            case R.id.txtCancel:
                // Cancel reports code 50 only for types 17, 18 and 19; other types just close. The
                // flag is set before the dismiss so that onDismiss takes its 66 branch.
                actionTaken = true;
                getDialog().dismiss();
                if (dialogType == 17) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 50);
                        listener.onConfirmResult(result);
                    }
                } else if (dialogType == 19 || dialogType == 18) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 50);
                        listener.onConfirmResult(result);
                    }
                }
                break;
            case R.id.txtYes:
                // Confirm follows the same order: set the flag, dismiss, then send the
                // type-specific result.
                actionTaken = true;
                getDialog().dismiss();

                // The five device types and CANCEL_REPORT send 17 before their request starts; the
                // matching 18 comes from the request's callback, or at once from performAction
                // when it builds no call.
                if (dialogType == ActionType.REBOOT || dialogType == ActionType.WIFI_OFF || dialogType == ActionType.WIFI_ON || dialogType == ActionType.CHANGE_WIFI || dialogType == ActionType.CHANGE_PASSWORD) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 17);
                        listener.onConfirmResult(result);
                    }
                    performAction();
                } else if (dialogType == ActionType.CANCEL_REPORT) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 17);
                        listener.onConfirmResult(result);
                    }
                    submitRequest();
                } else if (dialogType == 15) {
                    // Type 15 returns the phone number from its arguments under code 30, while
                    // types 17, 18 and 19 return 49, 51 and 52 with no payload.
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 30);
                        result.putString(BundleKeys.PHONE_NUMBER, phoneNumber);
                        listener.onConfirmResult(result);
                    }
                } else if (dialogType == 17) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 49);
                        listener.onConfirmResult(result);
                    }
                } else if (dialogType == 18) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 51);
                        listener.onConfirmResult(result);
                    }
                } else if (dialogType == 19) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 52);
                        listener.onConfirmResult(result);
                    }
                }
                break;
        }
    }

    /**
     * Cancels the report identified by maintenanceId. Each callback first sends 18 through
     * notifyLoadingFinished. On a response, a null body shows the generic error toast, status "0"
     * sends 20, status "3" sends 23 with the server message, and any other status toasts the
     * server message.
     */
    private void submitRequest() {
        Call<CancelReportResponse> call = BaseApplication.apiClient.customerReportCancel(
                session, new CustomerReportRequest(maintenanceId), language);

        call.enqueue(new Callback<CancelReportResponse>() {
            @Override
            public void onResponse(@NonNull Call<CancelReportResponse> call, @NonNull Response<CancelReportResponse> response) {
                notifyLoadingFinished();
                CancelReportResponse data = response.body();
                if (data == null) {
                    UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
                } else if (data.getStatusCode().equals("0")) {
                    if (listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 20);
                        listener.onConfirmResult(result);
                    }
                } else {
                    // With status "3" but no listener this condition fails, so the message is
                    // toasted instead, the same as for any other status.
                    if (data.getStatusCode().equals("3") && listener != null) {
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 23);
                        result.putString(BundleKeys.MESSAGE, data.getMessage());
                        listener.onConfirmResult(result);
                    } else if (context != null) {
                        UiUtils.showCustomToastShort(context, data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CancelReportResponse> call, @NonNull Throwable t) {
                notifyLoadingFinished();
                if (context != null) {
                    UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
                }
            }
        });
    }

    /**
     * Sends code 18 when a listener exists; in this code it is called only from submitRequest's
     * callbacks, while performAction builds the same bundle inline.
     */
    private void notifyLoadingFinished() {
        if (listener != null) {
            Bundle result = new Bundle();
            result.putInt(ActionKeys.ACTION_CODE, 18);
            listener.onConfirmResult(result);
        }
    }

    /**
     * Chooses the endpoint from the dialog type, and every request carries contractId.
     * CHANGE_WIFI's request also carries passwordValue, and CHANGE_PASSWORD's carries
     * newPasswordValue.
     */
    private void performAction() {
        Call<ItemResponse> call = null;

        if (dialogType == ActionType.REBOOT) {
            call = BaseApplication.apiClient.restartModem(session, new ContractIdRequest(contractId), language);
        } else if (dialogType == ActionType.WIFI_OFF) {
            call = BaseApplication.apiClient.offWifi(session, new ContractSummaryRequest(contractId), language);
        } else if (dialogType == ActionType.WIFI_ON) {
            call = BaseApplication.apiClient.onWifi(session, new ContractSummaryRequest(contractId), language);
        } else if (dialogType == ActionType.CHANGE_WIFI) {
            call = BaseApplication.apiClient.renameWifi(session, new WifiNameRequest(contractId, passwordValue), language);
        } else if (dialogType == ActionType.CHANGE_PASSWORD) {
            call = BaseApplication.apiClient.changeWifiPassword(session, new WifiPasswordRequest(contractId, newPasswordValue), language);
        }

        // For any other type no call is built, but 18 is still sent so that the 17 from onClick is
        // matched.
        if (call == null) {
            if (listener != null) {
                Bundle result = new Bundle();
                result.putInt(ActionKeys.ACTION_CODE, 18);
                listener.onConfirmResult(result);
            }
            return;
        }

        call.enqueue(new Callback<ItemResponse>() {
            @Override
            public void onResponse(@NonNull Call<ItemResponse> call, @NonNull Response<ItemResponse> response) {
                // 18 goes out first on every response, before the body is inspected.
                if (listener != null) {
                    Bundle result = new Bundle();
                    result.putInt(ActionKeys.ACTION_CODE, 18);
                    listener.onConfirmResult(result);
                }

                if (dialogType == ActionType.WIFI_OFF || dialogType == ActionType.WIFI_ON ||
                        dialogType == ActionType.REBOOT || dialogType == ActionType.CHANGE_WIFI ||
                        dialogType == ActionType.CHANGE_PASSWORD) {

                    ItemResponse data = response.body();
                    if (data == null) {
                        UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_error_api));
                    } else if (data.getStatusCode().equals("0")) {
                        // A status "0" response reports 20 with the message only when
                        // getIsActive() is not "NO". For example, status "0" with "YES" gives 20,
                        // while status "0" with "NO" produces no result and no toast after the 18.
                        if (!data.getData().getIsActive().equals("NO")) {
                            if (listener != null) {
                                Bundle result = new Bundle();
                                result.putInt(ActionKeys.ACTION_CODE, 20);
                                result.putString(BundleKeys.MESSAGE, data.getMessage());
                                listener.onConfirmResult(result);
                            }
                        }
                    } else if (data.getStatusCode().equals("3") && listener != null) {
                        // Status "3" reaches the host as 23 with the message. Any other status, or
                        // status "3" when there is no listener, is shown as a toast of the server
                        // message.
                        Bundle result = new Bundle();
                        result.putInt(ActionKeys.ACTION_CODE, 23);
                        result.putString(BundleKeys.MESSAGE, data.getMessage());
                        listener.onConfirmResult(result);
                    } else if (context != null) {
                        UiUtils.showCustomToastShort(context, data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemResponse> call, @NonNull Throwable t) {
                if (listener != null) {
                    Bundle result = new Bundle();
                    result.putInt(ActionKeys.ACTION_CODE, 18);
                    listener.onConfirmResult(result);
                }
                // Unlike the other failure paths, this toast uses the no-connection message. The
                // dialog is gone by now, so the text comes from the context kept at attach.
                UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_no_connection));
            }
        });
    }
}
