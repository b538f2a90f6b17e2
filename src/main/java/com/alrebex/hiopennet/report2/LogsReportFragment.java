package com.alrebex.hiopennet.report2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.adapter.maintenance.LogReportAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.custom.SnappingLinearLayoutManager;
import com.alrebex.hiopennet.model.PaymentResponse;
import com.alrebex.hiopennet.model.request.ContractUsageRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import e.b_2;
import e.d_2;
import e.l;

/**
 * Loads the user's log report from the API and lists it, marking and scrolling to a chosen entry
 * when one is given.
 */
public class LogsReportFragment extends Fragment {

    //view
    private RecyclerView logsList;
    private LogReportAdapter logsAdapter;
    private ProgressBar progressBar;
    private ConstraintLayout noReportLayout;

    //communication
    private BundleCallback bundleCallback;

    //vars
    private Context context;
    private PaymentResponse apiResponse;
    private String tokenValue = "";
    private String localeCode = "";
    private String reportParam = "";
    private String selectedLogId = "";

    //control
    private LogsReportNavigator navigator;
    /**
     * Kept so that f_() can cancel the request, and the response callbacks then skip views that
     * are no longer valid.
     */
    private b_2 pendingCall;

    /**
     * Creates a new instance with the given arguments.
     */
    public static LogsReportFragment newInstance(Bundle b) {
        LogsReportFragment frag = new LogsReportFragment();
        frag.g(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_logs_report, container, false);

        readArguments();
        bindViews(v);
        loadLogs();

        return v;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        try {
            context = c;
            // The cast throws ClassCastException, a RuntimeException, if the host is not a
            // LogsReportNavigator; it is swallowed and navigator stays null, while context is
            // already set.
            navigator = (LogsReportNavigator) context;
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    private void readArguments() {
        if (n() != null) {
            tokenValue = n().getString(Constants.BundleKeys.TOKEN);
            reportParam = n().getString(Constants.BundleKeys.REPORT_PARAM);
            localeCode = n().getString(Constants.BundleKeys.LOCALE);
            selectedLogId = n().getString(Constants.BundleKeys.SELECTED_LOG_ID);
        }

        bundleCallback = new BundleCallback() {
            @Override
            public void onCallback(Bundle bundle) {
                if (bundle != null) {
                    int action = bundle.getInt(Constants.ActionKeys.ACTION);
                    // Actions 30 and 46 are forwarded to the host after briefly locking the
                    // adapter. Action 62 is handled here and scrolls to the given position.
                    if (action == 30) {
                        refreshAdapter();
                        if (navigator != null) {
                            navigator.onNavigate(bundle);
                        }
                    } else if (action == 46) {
                        refreshAdapter();
                        if (navigator != null) {
                            navigator.onNavigate(bundle);
                        }

                    } else if (action == 62) {
                        refreshAdapter();
                        final int position = bundle.getInt(Constants.BundleKeys.POSITION);

                        // The delay gives the list time to settle before it scrolls.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                logsList.b(position);
                            }
                        }, 300);
                    }
                }
            }
        };
    }

    private void bindViews(View v) {
        logsList = v.findViewById(R.id.recyclerViewLogsReport);
        progressBar = v.findViewById(R.id.progressBarLoading);
        noReportLayout = v.findViewById(R.id.layoutNoHaveReport);
    }

    /**
     * Makes the adapter ignore input for 300 ms, which absorbs repeated taps during a transition.
     */
    private void refreshAdapter() {
        if (logsAdapter != null) {
            logsAdapter.setInteractive(false);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (logsAdapter != null) {
                    logsAdapter.setInteractive(true);
                }
            }
        }, 300);
    }

    private void populateLogs() {
        // With no chosen log, the first item gets state 1; otherwise the first item whose name
        // matches gets it. If no name matches, no item is marked.
        if (selectedLogId == null || selectedLogId.isEmpty()) {
            if (apiResponse.getData().getItems().length > 0) {
                apiResponse.getData().getItems()[0].setState(1);
            }
        } else {
            for (int x = 0; x < apiResponse.getData().getItems().length; x++) {
                if (selectedLogId.equals(apiResponse.getData().getItems()[x].getName())) {
                    apiResponse.getData().getItems()[x].setState(1);
                    break;
                }
            }
        }

        logsAdapter = new LogReportAdapter(apiResponse.getData().getItems(), context, bundleCallback);
        logsAdapter.setAnimationEnabled(true);
        SnappingLinearLayoutManager llm = new SnappingLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        logsList.setLayoutManager(llm);
        logsList.setAdapter(logsAdapter);
        // selectByName runs 200 ms later, after the adapter has been attached, so that the
        // selection can apply to laid-out rows.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (selectedLogId != null && !selectedLogId.isEmpty()) {
                    logsAdapter.selectByName(selectedLogId);
                }
            }
        }, 200);
    }

    private void loadLogs() {
        progressBar.setVisibility(View.VISIBLE);
        pendingCall = BaseApplication.apiClient.getLogsReport(tokenValue, new ContractUsageRequest(reportParam), 1, localeCode);

        pendingCall.a(new d_2<PaymentResponse>() {

            @Override
            public void a(b_2 call, l response) {
                // Callbacks for a request that was cancelled in f_() are dropped so they do not
                // touch the UI.
                if (call != null && !call.b()) {
                    progressBar.setVisibility(View.GONE);
                    apiResponse = (PaymentResponse) response.a();
                    if (apiResponse == null) {
                        UiUtils.showCustomToastShort(context, LogsReportFragment.this.a(R.string.snack_bar_message_error_api));
                    } else if (apiResponse.getStatusCode().equals("0")) {
                        populateLogs();
                    } else if (apiResponse.getStatusCode().equals("3")) {
                        if (navigator != null) {
                            Bundle bundleAct = new Bundle();
                            bundleAct.putInt(Constants.ActionKeys.ACTION, 23);
                            navigator.onNavigate(bundleAct);
                        }
                    } else if (apiResponse.getStatusCode().equals("6")) {
                        noReportLayout.setVisibility(View.VISIBLE);
                    } else {
                        UiUtils.showCustomToastShort(context, apiResponse.getMessage());
                    }

                }
            }

            @Override
            public void a(b_2 c, Throwable t) {
                if (c != null && !c.b()) {
                    progressBar.setVisibility(View.GONE);
                    UiUtils.showCustomToastShort(context, LogsReportFragment.this.a(R.string.snack_bar_message_error_api));
                }
            }
        });
    }

    /**
     * Cancels the outstanding request when the fragment is torn down.
     */
    @Override
    public void f_() {
        super.f_();
        if (pendingCall != null) {
            pendingCall.a();
        }
    }

    @Override
    public void J() {
        super.J();
    }

    public interface LogsReportNavigator {

        /**
         * Event callback for notification a navigation event.
         *
         * @param b Action object with data.
         */
        void onNavigate(Bundle b);
    }
}
