/*
 * Loads the bill history of one contract through the Retrofit client and shows it as a vertical
 * list, marking one entry as selected. onCreateView reads the arguments, binds the views and then
 * sends the first request, so the token, language and contract id are set before any request is
 * built. setAccountNumber swaps the contract and reloads, and the one stored call is cancelled
 * before each new request and in onDetach. Status "3" replies go to the hosting activity through
 * Listener, and adapter actions come back through bundleCallback, which scrolls the list for
 * action 62.
 */
package com.alrebex.hiopennet.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.billing.ui.BillingHistoryAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.custom.SnappingLinearLayoutManager;
import com.alrebex.hiopennet.model.billing.BillEntry;
import com.alrebex.hiopennet.model.billing.BillingListResponse;
import com.alrebex.hiopennet.model.request.ContractLookupRequest;
import com.alrebex.hiopennet.util.ActivityUtils;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingHistoryFragment extends Fragment {
    /**
     * Set in onAttach by casting the attaching context, so the host activity must implement
     * Listener or the cast throws ClassCastException.
     */
    private Listener listener;
    private BundleCallback bundleCallback;
    private BillingListResponse historyResponse;
    private RecyclerView recyclerView;
    private ConstraintLayout layout_no_have_bill;
    private TextView tvNoInvoice;
    private Context context;


    private String customerToken = "";
    private String language = "";
    private String contractId = "";
    /**
     * Compared with each entry's bill number: a match gets state 1 and is later passed to
     * adapter.selectItem. Bundle.getString returns null for a missing key, so this can become null
     * despite the empty default.
     */
    private String selectedId = "";
    /**
     * Only the latest request is kept here, and both callbacks check isCanceled, so a reply to a
     * replaced or detached call changes nothing.
     */
    private Call call;
    public interface Listener {
        void onBillingHistoryAction(Bundle bundle);

    }


    /**
     * If args is null, initArguments leaves the empty-string defaults in place.
     */
    public static BillingHistoryFragment newInstance(Bundle args) {
        BillingHistoryFragment bf = new BillingHistoryFragment();
        bf.setArguments(args);
        return bf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            ActivityUtils.setup(context);
        }
        //Ep kieu Listener do Activity cha cung cap
        listener = (Listener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_billing_history, container, false);
        // The request built in loadBillingHistory uses the fields set here, and its reply uses the
        // views from bindViews, so both must run before the load.
        initArguments();
        bindViews(root);
        loadBillingHistory();
        return root;
    }

    private void initArguments() {
        if (getArguments() != null) {
            //Lay bien customerToken tu Activity truyen qua
            customerToken = getArguments().getString(Constants.BundleKeys.SESSION);
            //Lay bien language tu Activity truyen qua
            language = getArguments().getString(Constants.BundleKeys.language);
            //Lay bien contractId tu Activity truyen qua
            contractId = getArguments().getString(Constants.BundleKeys.CONTRACT_ID);
            // Nhận selectedId từ Activity
            selectedId = getArguments().getString(Constants.BundleKeys.selectedId);
        }
        // Built here so it exists before showBills hands it to any adapter.
        bundleCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle data) {
                if (data != null) {
                    // Action 62 carries a list position from the adapter. For example, position 4
                    // scrolls smoothly to row 4 once the 300 ms delay has passed on the main
                    // thread.
                    if (data.getInt(Constants.ActionKeys.action) == 62) {
                        int index = data.getInt(Constants.BundleKeys.position);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(index);

                            }
                        }, 300);
                    }

                }
            }
        };
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recyclerViewBillingHistory);
        layout_no_have_bill = root.findViewById(R.id.layoutNoHaveBill);
        tvNoInvoice = root.findViewById(R.id.tvNoInvoice);
    }

    private BillingHistoryAdapter adapter;

    /**
     * Each successful load builds a new adapter and layout manager, so a reload for another
     * contract starts from a fresh list.
     */
    private void showBills(BillEntry[] billEntries) {

        recyclerView.setVisibility(View.VISIBLE);
        layout_no_have_bill.setVisibility(View.GONE);
        adapter = new BillingHistoryAdapter(billEntries, this.context, this.bundleCallback);
        // RecyclerView only accepts a stable-id change before the adapter has observers, so this
        // must come before setAdapter.
        adapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new SnappingLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Tính toán vị trí của item được chọn
        new Handler().postDelayed(() -> {
            // Selection is applied 200 ms after setAdapter, and only when a selected id was passed
            // in.
            if (selectedId != null && !selectedId.isEmpty()) {
                adapter.selectItem(selectedId);

            }
        }, 200);
    }


    /**
     * The reply handler touches the bound views, so the host should call this only after
     * onCreateView has run.
     */
    public void setAccountNumber(String contractId) {
        this.contractId = contractId;
        loadBillingHistory();
    }

    public void loadBillingHistory() {
        // Each call cancels and replaces the stored call, so a reply still due for an earlier
        // contract is dropped, and the latest request can be cancelled when the view is destroyed.
        if (this.call != null) this.call.cancel();
        this.call = BaseApplication.apiClient.billingsHistoryByContractId(this.customerToken, new ContractLookupRequest(contractId), this.language);
        this.call.enqueue(new Callback<BillingListResponse>() {
            @Override
            public void onResponse(Call<BillingListResponse> call, Response<BillingListResponse> response) {
                if (call != null && !call.isCanceled()) {
                    historyResponse = response.body();
                    // Retrofit gives a null body for an unsuccessful HTTP response, and that case
                    // only shows the generic API error toast.
                    if (historyResponse == null) {
                        UiUtils.showCustomToastShort(context, BillingHistoryFragment.this.getString(R.string.snack_bar_message_error_api));
                        return;
                    }
                    if (historyResponse.getStatusCode().equals("0")){
                        // Without a selected id, only the first entry is marked. For example,
                        // three entries give index 0 state 1 and leave the others alone. An empty
                        // array marks nothing and is still shown.
                        if (selectedId == null || selectedId.isEmpty()) {
                            for (int i = 0; i < historyResponse.getData().getContractBillingList().length; i++){
                                if (i==0) historyResponse.getData().getContractBillingList()[i].setState(1);
                            }
                        } else{
                            // Every entry whose bill number equals selectedId is marked, including
                            // duplicates. If nothing matches, no entry is marked.
                            for (int i = 0; i < historyResponse.getData().getContractBillingList().length; i++) {
                                if(historyResponse.getData().getContractBillingList()[i].getBillNumber().equals(selectedId)) historyResponse.getData().getContractBillingList()[i].setState(1);
                            }
                        }
                        showBills(historyResponse.getData().getContractBillingList());

                    } else if (historyResponse.getStatusCode().equals("3")) {
                        // The server message is forwarded as action 23, and the list is left as it
                        // was.
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 23);
                            bundle.putString(Constants.BundleKeys.message, historyResponse.getMessage());
                            listener.onBillingHistoryAction(bundle);
                        }
                    } else if (historyResponse.getStatusCode().equals("6")) {
                        // Status "6" swaps the list for the no-bill layout and shows the server
                        // message in it.
                        layout_no_have_bill.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        tvNoInvoice.setText(historyResponse.getMessage());
                    }else{
                        // Any other status code only shows the server message as a toast.
                        UiUtils.showCustomToastShort(context, historyResponse.getMessage());
                    }

                }

            }

            @Override
            public void onFailure(Call<BillingListResponse> call, Throwable t) {
                // Failures of cancelled calls are silent because a newer request or detach caused
                // them.
                if (call != null && !call.isCanceled()) {
                    UiUtils.showCustomToastShort(context, BillingHistoryFragment.this.getString(R.string.snack_bar_message_error_api));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here makes a pending reply arrive as cancelled, so its handler skips the
        // views and context.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
