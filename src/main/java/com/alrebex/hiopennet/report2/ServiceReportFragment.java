/*
 * Shows a service report form for one contract and submits it through the app's API client. The
 * form covers name, phone, report type, appointment day and time, and a description. The host
 * activity implements ReportActionListener and gets Bundles keyed by an action number for
 * navigation, pickers, progress and results. The host then passes the user's choices back through
 * setServiceStatus, setAppointmentDay, selectDate and setAppointmentTime. restoreAppointment must
 * succeed before setAppointmentDay, because the day options are counted from the calendar it sets.
 * submitReport sends the request asynchronously, and onDetach cancels it so that late replies are
 * dropped.
 */
package com.alrebex.hiopennet.report2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.FeedbackResponse;
import com.alrebex.hiopennet.model.request.SupportTicketRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceReportFragment extends Fragment implements View.OnClickListener{

    /**
     * Kept from onAttach and used for network checks, toasts and localized label lookups,
     * including inside the request callbacks.
     */
    private Context context;
    /**
     * Stays null when the host does not implement ReportActionListener, so every notification
     * below is guarded by a null check.
     */
    private ReportActionListener actionListener;
    private View viewStatusButton;
    private TextView contractNumberView, addressView, statusView, daySupportView, hourSupportView;
    private EditText fullNameInput, phoneNumberInput, descriptionInput;
    private LinearLayout backButton, sendReportButton;

    /**
     * The empty defaults are replaced by whatever the arguments Bundle holds, and Bundle.getString
     * gives null for a missing key.
     */
    private String contractId = "";
    private String session = "";
    private String language = "";
    private String contractNumber;
    private String fullName = "";
    private String address = "";
    private String phoneNumber = "";
    /**
     * Holds the status code chosen in the picker, not its display name; submitReport checks and
     * sends this code.
     */
    private String serviceStatus = "";
    /**
     * Holds the label of the chosen day option (Now, Tomorrow, AfterTomorrow or Option), not a
     * date. An empty value means no day was picked, and the day picker gets it as the
     * preselection.
     */
    private String appointmentDay = "";
    private String appointmentTime = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The reference moment for the day options. It is set only by restoreAppointment and is null
     * until that succeeds.
     */
    private Calendar calendar;
    /**
     * The date sent to the server, built as year-month-day with no zero padding, so month 3 and
     * day 5 give "...-3-5".
     */
    private String appointmentDate = "";

    /**
     * The last submitted request, kept so that onDetach can cancel it.
     */
    private Call<FeedbackResponse> pendingCall;

    /**
     * Arguments go through setArguments so that the framework restores them when it recreates the
     * fragment.
     */
    public static ServiceReportFragment newInstance(Bundle args) {
        ServiceReportFragment fragment = new ServiceReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host is not a ReportActionListener, the cast throws and the exception is
        // swallowed. context is assigned first, so it is still kept and only the listener stays
        // null.
        try {
            this.context = context;
            actionListener = (ReportActionListener) context;
        } catch (RuntimeException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.fragment_send_report,
                container,
                false);

        // Arguments must load before bindViews, which copies contractNumber, address, fullName and
        // phoneNumber into the views.
        loadArguments();

        bindViews(viewGroup);

        notifyScreenShown();

        return viewGroup;
    }

    private void loadArguments() {
        if (getArguments() != null) {
            // Each getString overwrites the field's default, so a key missing from the Bundle
            // leaves that field null rather than empty.
            contractId = getArguments().getString(Constants.BundleKeys.CONTRACT_ID);
            session = getArguments().getString(Constants.BundleKeys.SESSION);
            language = getArguments().getString(Constants.BundleKeys.LANGUAGE);
            contractNumber = getArguments().getString(Constants.BundleKeys.contractNumber);
            address = getArguments().getString(Constants.BundleKeys.address);
            phoneNumber = getArguments().getString(Constants.BundleKeys.phoneNumber);
            fullName = getArguments().getString(Constants.BundleKeys.fullName);
        }
    }

    private void bindViews(View view) {
        contractNumberView = (TextView) view.findViewById(R.id.txtContractNumberContent);
        addressView = (TextView) view.findViewById(R.id.txtAddressContent);
        fullNameInput = (EditText) view.findViewById(R.id.edtFullName);
        phoneNumberInput = (EditText) view.findViewById(R.id.edtPhoneNumber);

        viewStatusButton = view.findViewById(R.id.btnViewStatusContent);
        statusView = (TextView) view.findViewById(R.id.txtStatusContent);

        daySupportView = (TextView) view.findViewById(R.id.txtDaySupport);
        hourSupportView = (TextView) view.findViewById(R.id.txtHourSupport);

        backButton = (LinearLayout) view.findViewById(R.id.btnBack);
        sendReportButton = (LinearLayout) view.findViewById(R.id.btnSendReport);

        descriptionInput = (EditText) view.findViewById(R.id.edtDescription);

        // Only these four loaded values are shown at once; status, day and time stay blank until
        // the host calls back with picker results.
        contractNumberView.setText(contractNumber);
        addressView.setText(address);
        fullNameInput.setText(fullName);
        phoneNumberInput.setText(phoneNumber);

        // All five clickable views share onClick, which dispatches on the view id.
        viewStatusButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        daySupportView.setOnClickListener(this);
        hourSupportView.setOnClickListener(this);
        sendReportButton.setOnClickListener(this);

        fullNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event sends action 71 and consumes the key. A null event,
                // as soft keyboards often deliver for IME actions, returns false so the default
                // handling runs.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if(actionListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 71);
                            actionListener.handleAction(bundle);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Same Enter handling as the name field, sending the same action 71.
        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if(actionListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 71);
                            actionListener.handleAction(bundle);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void notifyScreenShown() {
        if(actionListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 34);
            actionListener.handleAction(bundle);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case sends the host a Bundle and nothing else. The form fields change only when the
        // host calls the setter methods.
        switch (view.getId()) {
            case R.id.btnBack: {
                if(actionListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.action, 15);
                    actionListener.handleAction(bundle);
                }
                break;
            }
            case R.id.btnSendReport: {
                // With no connection the form is not validated or sent; action 61 is sent to the
                // host instead.
                if(UiUtils.isNetworkConnected(context)) {
                    submitReport();
                } else {
                    if(actionListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.action, 61);
                        actionListener.handleAction(bundle);
                    }
                }
                break;
            }
            case R.id.btnViewStatusContent: {
                if(actionListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.action, 27);
                    // DIALOG_TYPE 9, 10 and 11 tell the host which picker to open. The current
                    // value goes along so the picker can preselect it.
                    bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 9);
                    bundle.putString(Constants.BundleKeys.serviceStatus, serviceStatus);
                    actionListener.handleAction(bundle);
                }
                break;
            }
            case R.id.txtDaySupport: {
                if(actionListener != null) {
                    Bundle bundle = new Bundle();
                    // Day picker request; the current day label goes along as the preselection.
                    bundle.putInt(Constants.ActionKeys.action, 27);
                    bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 10);
                    bundle.putString(Constants.BundleKeys.appointmentDay, appointmentDay);
                    actionListener.handleAction(bundle);
                }
                break;
            }
            case R.id.txtHourSupport: {
                if(actionListener != null) {
                    Bundle bundle = new Bundle();
                    // Time picker request, carrying the current time string.
                    bundle.putInt(Constants.ActionKeys.action, 27);
                    bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 11);
                    bundle.putString(Constants.BundleKeys.appointmentTime, appointmentTime);
                    actionListener.handleAction(bundle);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void submitReport() {
        // Checks run in a fixed order: name, phone, status, day and time, then the description for
        // status "6". The first failure shows a toast and stops, so at most one message appears
        // per tap.
        final String fullName = fullNameInput.getText().toString().trim();
        if(fullName.isEmpty()) {
            UiUtils.showCustomToastShort(context,
                    getString(R.string.ServiceReport_Validate_NoDataFullName));
            return;
        }

        final String phoneNumber = phoneNumberInput.getText().toString().trim();
        if(phoneNumber.isEmpty()) {
            UiUtils.showCustomToastShort(context,
                    getString(R.string.ServiceReport_Validate_NoDataPhoneNumber));
            return;
        }

        if(serviceStatus == null || serviceStatus.isEmpty()) {
            UiUtils.showCustomToastShort(context,
                    getString(R.string.ServiceReport_Validate_NoDataServiceStatus));
            return;
        }

        // appointmentDay is set only through restoreAppointment, setAppointmentDay or selectDate;
        // a bare time picked without a day fails here.
        if(appointmentDay.isEmpty() || appointmentTime.isEmpty()) {
            UiUtils.showCustomToastShort(context,
                    getString(R.string.ServiceReport_Validate_NoDataAppointmentTime));
            return;
        }

        // status "6" requires a description
        if (serviceStatus.equals("6")) {
            final String description = descriptionInput.getText().toString().trim();
            if(description.isEmpty()) {
                UiUtils.showCustomToastShort(context,
                        getString(R.string.ServiceReport_Validate_NoDataDescription));
                return;
            }
        }

        // Action 17 is sent before the request. Either callback then sends action 18, unless the
        // call was cancelled.
        if(actionListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 17);
            actionListener.handleAction(bundle);
        }

        Log.e("Send report", "send report");

        // The trimmed copies above serve only the checks; the request reads name, phone and
        // description again as typed. It sends the padded appointmentDate string, not the day
        // label, and the description is sent for every status.
        pendingCall = BaseApplication.apiClient.customerReportCreate(session, new SupportTicketRequest(contractId,
                "1",
                serviceStatus,
                fullNameInput.getText().toString(),
                phoneNumberInput.getText().toString(),
                appointmentDate,
                appointmentTime,
                descriptionInput.getText().toString()), language);

        // The reply is dropped when the call reports cancelled, which is how the cancellation in
        // onDetach stops late callbacks from touching a torn-down fragment.
        pendingCall.enqueue(new Callback<FeedbackResponse>() {
            @Override
            public void onResponse(Call<FeedbackResponse> call, Response<FeedbackResponse> response) {
                // ignore the result of a cancelled call
                if(!(call == null || call.isCanceled())) {

                    if(actionListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.action, 18);
                        actionListener.handleAction(bundle);
                    }

                    // Retrofit gives a null body when the HTTP status is not successful, which
                    // leads to the generic API error toast.
                    FeedbackResponse feedbackResponse = (FeedbackResponse) response.body();
                    if(feedbackResponse == null) {
                        UiUtils.showCustomToastShort(context,
                                ServiceReportFragment.this.getString(R.string.snack_bar_message_error_api));
                        return;
                    } else if(feedbackResponse.getStatusCode().equals("0")) {

                        UiUtils.showCustomToastShort(context,
                                feedbackResponse.getMessage());

                        if(actionListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 20);
                            actionListener.handleAction(bundle);
                        }

                    } else if(feedbackResponse.getStatusCode().equals("3")) {

                        if(actionListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 23);
                            bundle.putString(Constants.BundleKeys.errorMessage, feedbackResponse.getMessage());
                            actionListener.handleAction(bundle);
                        }

                    } else {
                        UiUtils.showCustomToastShort(context,
                                feedbackResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FeedbackResponse> call, Throwable t) {
                // ignore the result of a cancelled call
                if(!(call == null || call.isCanceled())) {

                    if(actionListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.action, 18);
                        actionListener.handleAction(bundle);
                    }

                    UiUtils.showCustomToastShort(context,
                            ServiceReportFragment.this.getString(R.string.snack_bar_message_no_connection));
                }
            }
        });
    }

    /**
     * The code is stored for validation and the request, while only statusName is shown in the
     * form.
     */
    public void setServiceStatus(String serviceStatus, String statusName) {
        this.serviceStatus = serviceStatus;

        statusView.setText(statusName);
    }

    /**
     * day is compared with localized label strings, so the host must pass back the same resource
     * text. A label matching none of them sends action 39 and leaves appointmentDay and
     * appointmentDate unchanged.
     */
    public void setAppointmentDay(String day) {

        if(day.equals(context.getString(R.string.ServiceReport_Now))) {

            // Now uses the reference calendar as is, which after 21:00 is already the next day
            // because of restoreAppointment. It is the only option that sends true to
            // notifyDateOptionChanged.
            daySupportView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/"
                    + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.YEAR));

            notifyDateOptionChanged(true);

            appointmentDay = day;
            appointmentDate = calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH);

        } else if(day.equals(context.getString(R.string.ServiceReport_Tomorrow))) {

            // The hour check matches the shift in restoreAppointment. From 21:00 on, calendar has
            // already moved one day forward, so it is used as it is.
            final Calendar tomorrow = daysAfter(calendar.get(Calendar.HOUR_OF_DAY) < 21 ? 1 : 0);
            daySupportView.setText(tomorrow.get(Calendar.DAY_OF_MONTH) + "/"
                    + (tomorrow.get(Calendar.MONTH) + 1) + "/"
                    + tomorrow.get(Calendar.YEAR));

            appointmentDate = tomorrow.get(Calendar.YEAR) + "-"
                    + (tomorrow.get(Calendar.MONTH) + 1) + "-"
                    + tomorrow.get(Calendar.DAY_OF_MONTH);

            notifyDateOptionChanged(false);

            appointmentDay = day;

        } else if(day.equals(context.getString(R.string.ServiceReport_AfterTomorrow))) {

            // After restoring at 14:00 on day 10, Tomorrow gives day 11 and this gives day 12.
            // After restoring at 22:30 on day 10, calendar is already day 11, so Tomorrow gives 11
            // and this gives 12.
            final Calendar afterTomorrow = daysAfter(calendar.get(Calendar.HOUR_OF_DAY) < 21 ? 2 : 1);
            daySupportView.setText(afterTomorrow.get(Calendar.DAY_OF_MONTH) + "/"
                    + (afterTomorrow.get(Calendar.MONTH) + 1) + "/"
                    + afterTomorrow.get(Calendar.YEAR));

            appointmentDate = afterTomorrow.get(Calendar.YEAR) + "-"
                    + (afterTomorrow.get(Calendar.MONTH) + 1) + "-"
                    + afterTomorrow.get(Calendar.DAY_OF_MONTH);

            notifyDateOptionChanged(false);

            appointmentDay = day;

        } else {
            if(actionListener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.ActionKeys.action, 39);
                actionListener.handleAction(bundle);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Action 68 goes out each time the view is torn down, so the host hears of it once per
        // onCreateView.
        if(actionListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 68);
            actionListener.handleAction(bundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(pendingCall != null) {
            // Cancelling makes the enqueued callbacks see isCanceled() true and skip their work.
            // actionListener and context are not cleared here.
            pendingCall.cancel();
        }
    }

    /**
     * Takes a date from a custom date picker. It changes only the displayed and sent date; the
     * calendar field is untouched, so the Tomorrow and AfterTomorrow options still count from the
     * restored moment.
     */
    public void selectDate(Calendar calendar) {
        final String showValue = calendar.get(Calendar.DAY_OF_MONTH) + "/"
                + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR);

        appointmentDate = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);

        daySupportView.setText(showValue);

        notifyDateOptionChanged(false);
        // Storing the Option label makes the day count as chosen for validation and gives the day
        // picker its preselection.
        appointmentDay = getString(R.string.ServiceReport_Option);
    }

    /**
     * The argument goes to the host under dateOptionEnabled unchanged: true from the Now branch,
     * false from the other day choices and from selectDate.
     */
    private void notifyDateOptionChanged(boolean disabled) {
        if(actionListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 36);
            bundle.putBoolean(Constants.BundleKeys.dateOptionEnabled,
                    disabled);
            actionListener.handleAction(bundle);
        }
    }

    /** The form's day moved on by the given number of days, across month and year ends. */
    private Calendar daysAfter(int days) {
        // The clone keeps the reference calendar unchanged, so repeated Tomorrow or AfterTomorrow
        // picks always count from the restored moment and never pile up.
        Calendar day = (Calendar) calendar.clone();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** The form is on screen, so a picked report type can be shown in it. */
    public boolean isServiceReadyToSent() {
        // statusView is set only in bindViews and is never cleared, so isAdded is what turns this
        // false once the fragment is removed.
        return statusView != null && isAdded();
    }

    public void setAppointmentTime(String value) {
        // The string is shown and sent exactly as given, with no parsing or format check.
        hourSupportView.setText(value);
        appointmentTime = value;
    }

    /**
     * appointment must match the "yyyy-MM-dd HH:mm:ss" pattern. The parsed moment becomes the
     * reference for all day options, and both the default day label and the date are derived from
     * it.
     */
    public void restoreAppointment(String appointment, String time) {
        try {
            // On a parse failure, nothing in the form changes, the time argument included, and
            // calendar keeps its previous value, which is null on a first call.
            Date date = dateFormat.parse(appointment);

            calendar = Calendar.getInstance();
            calendar.setTime(date);

            // from 21:00 on, the earliest appointment is the next day
            if(calendar.get(Calendar.HOUR_OF_DAY) >= 21) {
                calendar.add(Calendar.DATE, 1);
                // The day label is switched to Tomorrow to match the shifted date, so the day
                // picker preselects the option that is actually shown.
                appointmentDay = context.getString(R.string.ServiceReport_Tomorrow);
            } else {
                appointmentDay = context.getString(R.string.ServiceReport_Now);
            }

            // The display uses day/month/year with no zero padding while the sent value is
            // year-month-day, so both come from the same calendar fields.
            daySupportView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/"
                    + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.YEAR));

            appointmentDate = calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH);

            hourSupportView.setText(time);
            appointmentTime = time;
        } catch (ParseException ignored) {
        }
    }

    /**
     * The only channel from this fragment to its host. Each Bundle carries an action number under
     * Constants.ActionKeys.action, plus any extra values for that action.
     */
    public interface ReportActionListener {
        void handleAction(Bundle data);
    }
}
