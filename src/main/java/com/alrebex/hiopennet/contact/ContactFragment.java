/*
 * Shows a customer's support contacts: two switchboard entries and, when the server reports one,
 * the assigned technician with a call button. The arguments supply the session, language and
 * contract id, and onCreateView uses them to request the contact data. The response either fills
 * the views or, on status "3", asks the host to act on the server's message. Taps on a number
 * reach the host as a call request through ContactListener. A clickable flag allows one request at
 * a time until the host calls resetClickable or the fragment is attached again.
 */
package com.alrebex.hiopennet.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.ConfigResponse;
import com.alrebex.hiopennet.model.output.CustomerServiceContact;
import com.alrebex.hiopennet.model.output.EmployeeLog;
import com.alrebex.hiopennet.model.request.ContractBalanceRequest;
import com.alrebex.hiopennet.util.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment implements View.OnClickListener {
    private TextView switchboardOne, switchboardTwo, serviceTime;
    private TextView serviceMessage;
    private TextView employeeName, employeePhone;
    private TextView titleSwitchboardOne, titleSwitchboardTwo;

    private ImageView employeeAvatar, callEmployeeButton;
    private ConstraintLayout technicianLayout;
    private RelativeLayout loadingLayout;

    /**
     * Each of these becomes null, not "", when the arguments lack its key, because
     * Bundle.getString returns null for a missing key.
     */
    private String session = "";
    private String language = "";
    private String contractId = "";

    /**
     * Holds the last response body; onClick reads the phone numbers from it, so taps do nothing
     * until a response with data has arrived.
     */
    private ConfigResponse contactData;

    private ContactListener listener;
    private Context context;
    /**
     * Goes false on a dial tap and comes back true when callNumber sends nothing, when the host
     * calls resetClickable, or when onAttach runs.
     */
    private boolean clickable = true;

    public ContactFragment() {

    }

    private void bindViews(View view) {
        switchboardOne = view.findViewById(R.id.tvSwitchboard_one);
        switchboardTwo = view.findViewById(R.id.tvSwitchboard_two);

        serviceTime = view.findViewById(R.id.tvTime_service_request);
        serviceMessage = view.findViewById(R.id.tvMessage_service_request);

        employeeName = view.findViewById(R.id.tvEmployee_name);
        employeePhone = view.findViewById(R.id.tvEmployee_phone);

        titleSwitchboardOne = view.findViewById(R.id.tvTitle_switchboard_one);
        titleSwitchboardTwo = view.findViewById(R.id.tvTitle_switchboard_two);


        employeeAvatar = view.findViewById(R.id.imgViewEmployeeAvatar);
        callEmployeeButton = view.findViewById(R.id.imgCall_employee);
        technicianLayout = view.findViewById(R.id.ctrTechnician);
        loadingLayout = view.findViewById(R.id.rlLoadData);

        // Only these three views react to taps, and onClick tells them apart by id.
        callEmployeeButton.setOnClickListener(this);
        switchboardOne.setOnClickListener(this);
        switchboardTwo.setOnClickListener(this);
    }

    /**
     * The first row takes the FPT name and phone, the second the general customer service ones;
     * onClick dials the same fields, so each row dials the number it shows.
     */
    private void showSwitchboardInfo(CustomerServiceContact customerServiceContact) {
        titleSwitchboardOne.setText(customerServiceContact.getCustomerServiceFPTName());
        switchboardOne.setText(customerServiceContact.getCustomerServiceFPTPhone());
        titleSwitchboardTwo.setText(customerServiceContact.getCustomerServiceName());
        switchboardTwo.setText(customerServiceContact.getCustomerServicePhone());
    }

    /**
     * An empty log time means there is no time to show, so the status text sent by the server is
     * shown in its place.
     */
    private void showEmployeeInfo(EmployeeLog employeeLog) {
        if (!employeeLog.getLogTime().equals("")) {
            serviceTime.setText(employeeLog.getLogTime());
            serviceTime.setVisibility(View.VISIBLE);
            serviceMessage.setVisibility(View.GONE);
        } else {
            serviceTime.setVisibility(View.GONE);
            serviceMessage.setText(employeeLog.getMessages().getStatusTextCustomerContact());
            serviceMessage.setVisibility(View.VISIBLE);
        }

        // An empty group name hides the whole technician block and the call button. Otherwise the
        // block is shown, and the button appears only when there is a phone number to call.
        if (!employeeLog.getEmployeeGroupName().equals("")) {
            employeeName.setText(employeeLog.getEmployee());
            employeePhone.setText(employeeLog.getEmployeePhone());
            // The worker image is shown while the avatar loads.
            Picasso.with(context).load(employeeLog.getEmployeeAvatar()).placeholder(R.mipmap.worker).into(employeeAvatar);

            technicianLayout.setVisibility(View.VISIBLE);

            if (!employeeLog.getEmployeePhone().equals("")) {
                callEmployeeButton.setVisibility(View.VISIBLE);
            } else {
                callEmployeeButton.setVisibility(View.GONE);
            }
        } else {
            technicianLayout.setVisibility(View.GONE);
            callEmployeeButton.setVisibility(View.GONE);
        }
    }

    private void showContactInfo(ConfigResponse contact) {
        showSwitchboardInfo(contact.getData().getCustomerService());
        // Without a customer report, the time, message and technician views keep whatever state
        // the layout gave them.
        if (contact.getData().getCustomerReport() != null) {
            showEmployeeInfo(contact.getData().getCustomerReport());
        }
    }

    /**
     * The bundle should carry the session, language and contract id keys that onCreate reads.
     */
    public static ContactFragment newInstance(Bundle bundle) {
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            session = arguments.getString(Constants.BundleKeys.SESSION);
            language = arguments.getString(Constants.BundleKeys.LANGUAGE);
            contractId = arguments.getString(Constants.BundleKeys.CONTRACT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        bindViews(view);
        Bundle bundle = getArguments();
        // onCreate has already copied the arguments into the fields; this check only skips the
        // request when no arguments were given.
        if (bundle != null) {
            loadContact(session, language, contractId);
        }
        return view;
    }

    private void loadContact(String session, String language, String contractId) {
        // The request runs asynchronously, and Retrofit on Android delivers its callbacks on the
        // main thread, so they can update the views directly.
        BaseApplication.apiClient.customerContact(session, new ContractBalanceRequest(contractId), language).enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                contactData = response.body();
                if (contactData != null) {
                    // Status "0" carries data to show. Status "3" goes to the host as action 23
                    // with the server's message. Any other status shows nothing.
                    if (contactData.getStatusCode().equals("0")) {
                        showContactInfo(contactData);
                    } else if (contactData.getStatusCode().equals("3")) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 23);
                            bundle.putString(Constants.BundleKeys.message, contactData.getMessage());
                            listener.onContactAction(bundle);
                        }
                    }
                }

                if (contactData != null) {
                    if (contactData.getStatusCode().equals("0")) {}
                }
                // The loading overlay is hidden whatever the outcome, so a rejected response
                // leaves the views as the layout set them instead of a spinner.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {

                // A network failure only hides the overlay; no message is shown.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The bundle carries an action code: 23 with a message, or 30 with a phone number to call.
     */
    public interface ContactListener {
        void onContactAction(Bundle bundle);
    }

    private void callNumber(String phone) {
        // Empty numbers are ignored and no listener means no request; either way clickable is
        // set back, as no host will reset it.
        if (listener != null && !phone.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.action, 30);
            bundle.putString(Constants.BundleKeys.phoneNumber, phone);
            listener.onContactAction(bundle);
        } else {
            clickable = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        clickable = true;
        // A host that does not implement ContactListener gets no callbacks; taps then only reset
        // the flag in callNumber.
        if (context instanceof ContactListener) {
            listener = (ContactListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host calls this once it has handled a call request, so the next tap is accepted.
     */
    public void resetClickable() {
        clickable = true;
    }

    @Override
    public void onClick(View view) {
        // Only one call request until the host resets the flag
        if (contactData != null && contactData.getData() != null && clickable) {
            // These three cases match the listeners set in bindViews. The flag drops before
            // callNumber runs, and callNumber raises it again when it sends nothing.
            switch (view.getId()) {
                case R.id.imgCall_employee:
                    clickable = false;
                    callNumber(contactData.getData().getCustomerReport().getEmployeePhone());
                    break;
                case R.id.tvSwitchboard_one:
                    clickable = false;
                    callNumber(contactData.getData().getCustomerService().getCustomerServiceFPTPhone());
                    break;
                case R.id.tvSwitchboard_two:
                    clickable = false;
                    callNumber(contactData.getData().getCustomerService().getCustomerServicePhone());
                    break;
            }
        }
    }
}
