/*
 * Drives a multi-step customer report form. A ViewPager holds the steps, and the previous and next
 * arrows and the back key move between them. The public fields collect the status, appointment and
 * description values that sendReport checks and posts as a support ticket. initViews sets the
 * static instance and reads session data before binding views, so the static customerInfo has to
 * be assigned before the activity starts. A successful send sets reportSent, recolors the bars and
 * adds a success fragment on top, after which back closes the activity.
 */
package com.alrebex.hiopennet.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.report.ReportSuccessFragment;
import com.alrebex.hiopennet.model.FeedbackResponse;
import com.alrebex.hiopennet.model.output.CustomerInfo;
import com.alrebex.hiopennet.model.request.SupportTicketRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.util.ArrayList;

public class ReportActivityNew extends SessionBaseActivity implements View.OnClickListener {

    /**
     * Set in initViews and cleared in onDestroy, so it is non-null only while this activity is
     * alive.
     */
    private static ReportActivityNew instance;

    private ViewPager viewPager;
    private ArrayList<Object> pages;
    private CirclePageIndicator pageIndicator;
    private ImageView prevStepButton;
    private ImageView nextStepButton;
    private RelativeLayout toolbarContainer;
    private RelativeLayout loadingLayout;

    private ImageView goHomeButton;
    private Button sendButton;

    private Call<FeedbackResponse> statusCall;
    /**
     * Assigned in sendReport and kept so that onDestroy can cancel a request that is still
     * pending.
     */
    private Call<FeedbackResponse> sendCall;

    /**
     * Static and read by both loadUserInfo and sendReport, so a caller must set it before
     * initViews runs.
     */
    public static CustomerInfo customerInfo;
    private String sessionToken;

    /**
     * Stays empty until a status is chosen. sendReport refuses to send while it is empty, and the
     * value "6" also requires a description.
     */
    public String statusId = "";
    public String reportNote = "";
    public String backgroundColor = "#f0f0f0";
    public String textColor = "#000000";

    /**
     * Becomes true only after the server accepts the report. From then on onBackPressed finishes
     * the activity instead of paging back.
     */
    private boolean reportSent = false;

    @Override
    public void handleNotifyExtras(Bundle extras) {
        // do nothing
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_report_new);
    }

    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void initViews() {
        // Order matters here: loadUserInfo applies the language and fills customerName and
        // customerPhone before findViews binds the widgets and attaches the click listeners.
        instance = this;

        loadUserInfo();
        findViews();
        setupData();
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.REPORT_NEW;
    }

    private void findViews() {
        viewPager = findViewById(R.id.viewPagerReport);
        pageIndicator = findViewById(R.id.indicatorReport);
        prevStepButton = findViewById(R.id.btnPrevStepReport);
        nextStepButton = findViewById(R.id.btnNextStepReport);
        toolbarContainer = findViewById(R.id.containerToolbar);
        loadingLayout = findViewById(R.id.layoutLoadingReport);
        goHomeButton = findViewById(R.id.btnGoHome);
        sendButton = findViewById(R.id.btnSendReport);

        prevStepButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        goHomeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    // HỌ TÊN KHÁCH HÀNG
    public String customerName = "";
    // SỐ ĐIỆN THOẠI KHÁCH HÀNG
    public String customerPhone = "";
    // NGÀY KHÁCH HẸN LẮP
    public String appointmentDate = "";
    public int counter = 0;

    public String extraInfo = "";
    // GIỜ KHÁCH HẸN LẮP
    public String appointmentTime = "";
    // MÔ TẢ KHÁCH HÀNG
    public String description = "";
    public boolean confirmed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevStepReport:
                UiUtils.hideKeyboard(this);
                // Reuses the back-key logic, so the previous arrow also shows the exit dialog on
                // page 0 and finishes the activity after a successful send.
                onBackPressed();
                break;

            case R.id.btnNextStepReport:
                // Advances one page unless the pager is already on the last one; the keyboard is
                // hidden in either case.
                if (viewPager.getCurrentItem() != pages.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                UiUtils.hideKeyboard(this);
                break;

            case R.id.btnGoHome:
                // Uses action 4, so OK finishes the activity while Cancel only closes the dialog.
                showActionDialog(4, "Đang chạy, bạn có muốn thoát ko?");
                break;

            case R.id.btnSendReport:
                sendReport();
                break;

            default:
                break;
        }
    }

    /**
     * Takes a color resource id rather than a color value, and resolves it against the application
     * context.
     */
    public void setToolbarColor(int colorId) {
        toolbarContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorId));
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Below API 19 nothing happens. On API 19 and 20 only the window flags change, and the color
     * itself is applied only from API 21.
     */
    @TargetApi(19)
    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //enable below for lollipop and newer devices
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), colorId));
            }
        }
    }

    private void setupData() {}

    private void loadUserInfo() {
        // An empty stored language falls back to "kh" before any localized strings are read.
        String language = UiUtils.loadEncryptedPreference(this, getString(R.string.key_language));

        if (language.equals(""))
            UiUtils.setLanguage("kh", this);
        else
            UiUtils.setLanguage(language, this);

        sessionToken = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));
        // The name always comes from customerInfo, while the phone prefers the stored preference.
        this.customerName = customerInfo.getFullName();
        String phoneNumber = UiUtils.loadEncryptedPreference(this, getString(R.string.key_phone));
        // Only a null preference falls back to the customer's phone; an empty string is kept as it
        // is.
        if (phoneNumber == null) phoneNumber = customerInfo.getPhone();
        this.customerPhone = phoneNumber;

    }

    /**
     * Adds the fragment over the report container and pushes it onto the back stack. Commit
     * errors, such as committing after the state was saved, are caught and only printed, so the
     * fragment then simply does not appear.
     */
    private void showFragment(androidx.fragment.app.Fragment fragment) {
        if (fragment == null) return;
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction
                        .add(R.id.layoutContainReportFragment, fragment)
                        .addToBackStack(null);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful send, the success fragment covers the pager, so back leaves the
        // activity with the reverse slide animation instead of popping that fragment.
        if (reportSent) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {
            // Before a send, back steps one page left and asks whether to exit only on page 0.
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                showActionDialog(4, "Đang chạy, bạn có muốn thoát ko?");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference and cancels any pending request before the base class tears
        // down.
        instance = null;
        if (statusCall != null) statusCall.cancel();
        if (sendCall != null) sendCall.cancel();
        super.onDestroy();
    }

    private void sendReport() {
        // The checks run in a fixed order and stop at the first failure. For example, with no
        // status, no date and no description, only the status dialog appears, and its OK button
        // moves the pager to page 0.
        if (statusId.isEmpty()) {
            showActionDialog(2, getString(R.string.ServiceReport_Validate_NoDataServiceStatus));
            return;
        }

        // A date or time not chosen yet is still the empty string.
        if (appointmentDate.isEmpty() || appointmentTime.isEmpty()) {
            // OK on this dialog moves the pager to page 1.
            showActionDialog(3, getString(R.string.ServiceReport_Validate_NoDataAppointmentTime));
            return;
        }

        // status "6" requires a description
        if (statusId.equalsIgnoreCase("6") && description.isEmpty()) {
            // OK on this dialog moves the pager to page 3.
            showActionDialog(1, getString(R.string.ServiceReport_Validate_NoDataDescription));
            return;
        }

        // The loading layer is shown here and hidden again in both callbacks.
        showLoading();

        // Arguments are positional: the second one is always the constant "1", and name and phone
        // are the values held in the public fields.
        SupportTicketRequest supportTicketRequest = new SupportTicketRequest(
                customerInfo.getId(),
                "1",
                statusId,
                customerName,
                customerPhone,
                appointmentDate,
                appointmentTime,
                description
        );
        String language = UiUtils.getLanguage(this);
        // The session token and the current language travel with the request, and the call is kept
        // so onDestroy can cancel it.
        sendCall = BaseApplication.apiClient.customerReportCreate(sessionToken, supportTicketRequest, language);
        sendCall.enqueue(new Callback<FeedbackResponse>() {
            @Override
            public void onResponse(Call<FeedbackResponse> call, Response<FeedbackResponse> response) {
                hideLoading();
                FeedbackResponse result = response.body();
                // Retrofit gives a null body for non-2xx responses, and that case is reported as a
                // generic API error.
                if (result == null) {
                    UiUtils.showShortToast(ReportActivityNew.this, getString(R.string.snack_bar_message_error_api));
                } else {
                    // Status code "0" counts as success: the home button is hidden, the bars are
                    // recolored and the server message is shown in ReportSuccessFragment.
                    if (result.getStatusCode().equals("0")) {
                        reportSent = true;
                        goHomeButton.setVisibility(View.GONE);
                        setToolbarColor(R.color.toolbar_report_success);
                        setStatusBarColor(R.color.statusbar_report_success);
                        ReportSuccessFragment reportSuccessFragment = ReportSuccessFragment.newInstance(result.getMessage());
                        showFragment(reportSuccessFragment);
                    } else {
                        UiUtils.showShortToast(ReportActivityNew.this, result.getMessage());
                        // status "3": back to the login screen
                        if (result.getStatusCode().equals("3")) {
                            Intent loginIntent = new Intent(ReportActivityNew.this, LoginActivity.class);
                            // NEW_TASK combined with CLEAR_TASK drops the existing task, so back
                            // from the login screen cannot return here.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(loginIntent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FeedbackResponse> call, Throwable t) {
                // A transport failure only hides the loading layer and shows a no-connection
                // toast. The form keeps its values, so the user can send again.
                hideLoading();
                UiUtils.showShortToast(ReportActivityNew.this, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    // dialogAction: 1 = description page, 2 = service status page, 3 = appointment page, 4 = exit
    private void showActionDialog(int dialogAction, String message) {
        // A new dialog is built on every call, with a layout that supplies the text, Cancel and OK
        // views.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);

        TextView txtReportText = dialog.findViewById(R.id.txtReportText);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView btnOK = dialog.findViewById(R.id.btnOK);

        txtReportText.setText(message);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel leaves the pager where it is. For example, a missing description gives
                // action 1, so OK moves to page 3.
                if (dialogAction == 1)
                    viewPager.setCurrentItem(3);
                else if (dialogAction == 2)
                    viewPager.setCurrentItem(0);
                else if (dialogAction == 3)
                    viewPager.setCurrentItem(1);
                else if (dialogAction == 4)
                    finish();
            }
        });

        dialog.show();
    }
}
