/*
 * Loads a contract's log report page by page from the API and shows it in a RecyclerView, marking
 * a preselected log and passing adapter actions on to the host. onCreateView reads the arguments,
 * binds the views and requests the first page. The response callback builds the list from page 1
 * and appends each later page, which the scroll listener requests once the list can no longer
 * scroll down. The pendingCall field is shared by the loader, the scroll listener and onDetach: it
 * is non-null while a request is in flight, which blocks a second page request.
 */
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogsReportFragment extends Fragment {

    //view
    private RecyclerView logsList;
    /**
     * Null until the first page is shown, which keeps the scroll listener from requesting more
     * pages before then.
     */
    private LogReportAdapter logsAdapter;
    private ProgressBar progressBar;
    private ConstraintLayout noReportLayout;

    //communication
    private BundleCallback bundleCallback;

    //vars
    private Context context;
    /**
     * Latest response body; populateLogs and appendLogs read it, so it must be set before either
     * runs.
     */
    private PaymentResponse apiResponse;
    private String session = "";
    private String localeCode = "";
    private String contractId = "";
    /**
     * Id of the log to mark and select; empty or null marks the first item instead.
     */
    private String selectedLogId = "";
    // history pages: the next one is asked for when the list is scrolled to its end
    private int page = 1;
    /**
     * Set once a page comes back empty; after that the scroll listener stops requesting pages.
     */
    private boolean lastPage = false;
    /**
     * Every log received so far, in page order; appendLogs rebuilds the adapter from this whole
     * list.
     */
    private final java.util.List<com.alrebex.hiopennet.model.output.LogEntry> logs = new java.util.ArrayList<>();

    //control
    private LogsReportNavigator navigator;
    /**
     * Kept so that onDetach() can cancel the request, and the response callbacks then skip views that
     * are no longer valid.
     */
    private Call<PaymentResponse> pendingCall;

    /**
     * Creates a new instance with the given arguments.
     */
    public static LogsReportFragment newInstance(Bundle args) {
        LogsReportFragment frag = new LogsReportFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_logs_report, container, false);

        // Arguments and views must be ready before loadLogs, which uses session, contract, locale
        // and the progress bar.
        readArguments();
        bindViews(root);
        loadLogs();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement LogsReportNavigator, the cast throws ClassCastException,
        // which is swallowed; context is still set and navigator stays null, so navigation
        // requests are skipped.
        try {
            this.context = context;
            navigator = (LogsReportNavigator) context;
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Only defers to the superclass; the arguments are read in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Bundle.getString without a default returns null for a missing key, replacing the
            // empty-string field defaults.
            session = getArguments().getString(Constants.BundleKeys.SESSION);
            contractId = getArguments().getString(Constants.BundleKeys.CONTRACT_ID);
            localeCode = getArguments().getString(Constants.BundleKeys.LOCALE);
            selectedLogId = getArguments().getString(Constants.BundleKeys.SELECTED_LOG_ID);
        }

        bundleCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle bundle) {
                if (bundle != null) {
                    // Actions 30 and 46 pause item interaction and forward the bundle to the host.
                    // Action 62 pauses interaction and scrolls to the bundle's position 300 ms
                    // later. Other actions are ignored.
                    int action = bundle.getInt(Constants.ActionKeys.ACTION);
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

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                logsList.scrollToPosition(position);
                            }
                        }, 300);
                    }
                }
            }
        };
    }

    private void bindViews(View view) {
        logsList = view.findViewById(R.id.recyclerViewLogsReport);
        progressBar = view.findViewById(R.id.progressBarLoading);
        noReportLayout = view.findViewById(R.id.layoutNoHaveReport);
        logsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list is at its bottom. The page counter
                // is raised before the request so that it asks for the next page: with page 1
                // shown and the bottom reached, page becomes 2 and its response goes to
                // appendLogs.
                if (logsAdapter != null && !lastPage && pendingCall == null && !recyclerView.canScrollVertically(1)) {
                    page++;
                    loadLogs();
                }
            }
        });
    }

    /** Adds a further page below the rows already shown; an empty page ends the history. */
    private void appendLogs() {
        if (apiResponse.getData().getLogs().length == 0) {
            lastPage = true;
            return;
        }
        logs.addAll(java.util.Arrays.asList(apiResponse.getData().getLogs()));
        // The new adapter gets the whole accumulated list, and swapAdapter with true recycles the
        // existing row views instead of keeping them.
        logsAdapter = new LogReportAdapter(logs.toArray(new com.alrebex.hiopennet.model.output.LogEntry[0]), context, bundleCallback);
        logsAdapter.setHasStableIds(true);
        logsList.swapAdapter(logsAdapter, true);
    }

    /**
     * Blocks item interaction for 300 ms after an adapter action, then unblocks it through a
     * Handler on the current thread's looper.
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
        // With no chosen log, the first item gets state 1; otherwise the first item whose id
        // matches gets it. If no id matches, no item is marked.
        if (selectedLogId == null || selectedLogId.isEmpty()) {
            if (apiResponse.getData().getLogs().length > 0) {
                apiResponse.getData().getLogs()[0].setStatusCode(1);
            }
        } else {
            for (int x = 0; x < apiResponse.getData().getLogs().length; x++) {
                if (selectedLogId.equals(apiResponse.getData().getLogs()[x].getId())) {
                    apiResponse.getData().getLogs()[x].setStatusCode(1);
                    break;
                }
            }
        }

        // Seeds the accumulated list with page 1 so later appends keep these rows first.
        logs.addAll(java.util.Arrays.asList(apiResponse.getData().getLogs()));
        logsAdapter = new LogReportAdapter(apiResponse.getData().getLogs(), context, bundleCallback);
        logsAdapter.setInteractive(true);
        // the rows use getItemId() as their position
        logsAdapter.setHasStableIds(true);
        // The layout manager is set only here, for the first page; appendLogs only swaps adapters.
        SnappingLinearLayoutManager llm = new SnappingLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        logsList.setLayoutManager(llm);
        logsList.setAdapter(logsAdapter);
        // selectById runs 200 ms later, after the adapter has been attached, so that the
        // selection can apply to laid-out rows.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (selectedLogId != null && !selectedLogId.isEmpty()) {
                    logsAdapter.selectById(selectedLogId);
                }
            }
        }, 200);
    }

    private void loadLogs() {
        progressBar.setVisibility(View.VISIBLE);
        // Stored before enqueue so the scroll listener sees a request in flight and onDetach can
        // cancel it.
        pendingCall = BaseApplication.apiClient.customerReportByContractId(session, new ContractUsageRequest(contractId), page, localeCode);

        pendingCall.enqueue(new Callback<PaymentResponse>() {

            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // Callbacks for a request that was cancelled in onDetach() are dropped so they do not
                // touch the UI.
                if (call != null && !call.isCanceled()) {
                    // Clearing pendingCall lets the scroll listener request another page.
                    pendingCall = null;
                    progressBar.setVisibility(View.GONE);
                    apiResponse = (PaymentResponse) response.body();
                    // A null body, as Retrofit gives for a non-2xx response, shows a generic error
                    // toast.
                    if (apiResponse == null) {
                        UiUtils.showCustomToastShort(context, LogsReportFragment.this.getString(R.string.snack_bar_message_error_api));
                    } else if (apiResponse.getStatusCode().equals("0") && page > 1) {
                        appendLogs();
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
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // A failure of a live request clears pendingCall, hides the progress bar and shows
                // the generic error toast.
                if (call != null && !call.isCanceled()) {
                    pendingCall = null;
                    progressBar.setVisibility(View.GONE);
                    UiUtils.showCustomToastShort(context, LogsReportFragment.this.getString(R.string.snack_bar_message_error_api));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a request still in flight is cancelled; a completed request has already cleared
        // pendingCall in its callback.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface LogsReportNavigator {

        /**
         * Event callback for notification a navigation event.
         *
         * @param bundle Action object with data.
         */
        void onNavigate(Bundle bundle);
    }
}
