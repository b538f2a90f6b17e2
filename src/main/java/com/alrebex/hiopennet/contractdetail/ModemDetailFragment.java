package com.alrebex.hiopennet.contractdetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.adapter3.ModemDetailAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.StatusDetailResponse;
import com.alrebex.hiopennet.model.account.AccountInfo;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for modem detail
 */
public class ModemDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * The arguments Bundle is expected to carry ACCOUNT_ID, SERVICE_TYPE and REQUEST_CODE, which
     * are read back once the view has been created.
     */
    public static final ModemDetailFragment newInstance(Bundle args) {
        ModemDetailFragment modemDetailFragment = new ModemDetailFragment();
        modemDetailFragment.g(args);
        return modemDetailFragment;
    }

    // View holders
    private LinearLayout btnBack; // back button
    private RecyclerView recyclerView; // recyclerView

    // variables
    private List<AccountInfo> items; // list of items in the recyclerView
    private ModemDetailAdapter adapter; // adapter for recyclerView
    private String accountId = "";
    private String serviceType = "";
    private String requestCode = "";

    private StatusDetailResponse detail; // detail info
    private ModemDetailListener listener;   // listener for activity interactions
    private BundleCallback bundleListener; // listener for recyclerView item interactions

    private Call detailCall;

    private Context context;

    private boolean canClick = true;

    /**
     * Overrides of fragment life-cycles
     */
    @Override
    public void a(Context context) {
        super.a(context);
        try {
            this.context = context;
            // If the host activity does not implement ModemDetailListener, the ClassCastException
            // is swallowed and listener stays null. Every use of listener checks for null, so
            // actions are then silently dropped. context is assigned before the cast, so it is set
            // either way.
            this.listener = (ModemDetailListener) context;
        } catch (RuntimeException re) {

        }
    }

    @Override
    public void J() {
        super.J();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modem_detail, null);
        // The callback must exist before setupAdapter runs, because the adapter receives
        // bundleListener when it is constructed.
        createBundleListener();
        bindViews(view);
        return view;
    }

    /**
     * Debounces taps for 500 ms on the thread that created the Handler. The flag is shared, so one
     * accepted tap blocks every other row action and the back-row actions for that window.
     */
    private void blockClicksBriefly() {
        canClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 500l);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Without arguments, neither the adapter nor the request is set up. items then stays null
        // and the list stays empty.
        if (n() != null) {
            accountId = n().getString(BundleKeys.ACCOUNT_ID);
            serviceType = n().getString(BundleKeys.SERVICE_TYPE);
            requestCode = n().getString(BundleKeys.REQUEST_CODE);
            // The adapter must be built before loadDetail, because the response handlers write
            // into items and refresh the adapter.
            setupAdapter();
            loadDetail();
        }
    }

    /**
     * Create bundle listener for interaction with recyclerView
     */
    private void createBundleListener() {
        bundleListener = new BundleCallback() {
            @Override
            public void onAction(Bundle actionBundle) {
                if (actionBundle == null)
                    return;

                int actionKey = actionBundle.getInt(ActionKeys.ACTION_TYPE);

                // item actions are forwarded to the activity together with the request code
                if (actionKey == 16) {
                    if (canClick) {
                        blockClicksBriefly();
                        // The request code is added so the activity knows which contract the
                        // action belongs to.
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 21) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 22) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 25) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        // Action 25 also carries the SSID of the first Wi-Fi network from the most
                        // recently loaded detail.
                        actionBundle.putString(BundleKeys.WIFI_SSID, detail.getDetail().getWifi().getSsid());
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 26) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 27) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.REQUEST_CODE, requestCode);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                }
            }
        };
    }

    /**
     * Bind views to UI objects and set listeners
     *
     * @param view
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewModemDetail);
        btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
    }

    /**
     * Prepare adapter for recyclerView
     */
    private void setupAdapter() {
        // Row order is fixed: modem at index 0, first Wi-Fi at 1, second Wi-Fi at 2. The bind
        // methods address rows by these indexes, so reordering here breaks them.
        items = new ArrayList<>();

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setViewType(ModemDetailAdapter.TYPE_MODEM);
        items.add(accountInfo);

        accountInfo = new AccountInfo();
        accountInfo.setViewType(ModemDetailAdapter.TYPE_WIFI);
        items.add(accountInfo);

        accountInfo = new AccountInfo();
        accountInfo.setViewType(ModemDetailAdapter.TYPE_WIFI_CONNECT);
        items.add(accountInfo);

        adapter = new ModemDetailAdapter(items, r(), bundleListener);
        // Puts the adapter into detail mode before it is attached to the RecyclerView.
        adapter.setDetailMode(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(r());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Bind info for the modem part
     *
     * @param info
     */
    private void bindFirstItem(StatusDetailResponse info) {
        // The size checks guard against the list being shorter than the row index being bound.
        if (items.size() > 0) {
            AccountInfo accountInfo = items.get(0);

            if (info.getDetail().getModem() != null) {
                accountInfo.setStatus(0);
                accountInfo.setModemName(info.getDetail().getModem().getName());
                accountInfo.setSerialNumber(info.getDetail().getModem().getSerialNumber());
                accountInfo.setModel(info.getDetail().getModem().getModel());
                accountInfo.setMacAddress(info.getDetail().getModem().getMacAddress());
                accountInfo.setIpAddress(info.getDetail().getModem().getIpAddress());
                accountInfo.setFirmwareVersion(info.getDetail().getModem().getFirmwareVersion());
                accountInfo.setStatus(info.getDetail().getModem().getStatus());
                accountInfo.setConnectionState(info.getDetail().getModem().getConnectionState());
            } else {
                // With no modem data, the row switches permanently to the blank view type. A later
                // response would fill fields but not restore the modem view type.
                accountInfo.setViewType(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.refreshItem(0);
        }
    }

    /**
     * Bind info for Wifi 1
     *
     * @param info
     */
    private void bindSecondItem(StatusDetailResponse info) {
        if (items.size() > 1) {
            AccountInfo accountInfo = items.get(1);

            // The first Wi-Fi row is shown only when the Wi-Fi object exists and its enabled flag
            // is exactly "1". Any other value blanks the row.
            if (info.getDetail().getWifi() != null && info.getDetail().getWifiEnabled().equals("1")) {
                accountInfo.setStatus(0);
                accountInfo.setWifiSsid(info.getDetail().getWifi().getSsid());
                accountInfo.setWifiPassword(info.getDetail().getWifi().getPassword());
                accountInfo.setSecondWifi(info.getDetail().getSecondWifi());
            } else {
                accountInfo.setViewType(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.refreshItem(1);
        }
    }

    /**
     * Bind info for Wifi 2
     *
     * @param info
     */
    private void bindThirdItem(StatusDetailResponse info) {
        if (items.size() > 2) {
            AccountInfo accountInfo = items.get(2);

            // Same rule for the second Wi-Fi row, using the second network's enabled flag.
            if (info.getDetail().getSecondWifi() != null && info.getDetail().getSecondWifiEnabled().equals("1")) {
                accountInfo.setStatus(0);
                accountInfo.setSecondWifiSsid(info.getDetail().getSecondWifi().getSsid());
                accountInfo.setSecondWifiPassword(info.getDetail().getSecondWifi().getPassword());
            } else {
                accountInfo.setViewType(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.refreshItem(2);
        }
    }

    /**
     * Load modem info from server
     */
    private void loadDetail() {
        ContractDetailRequest request = new ContractDetailRequest(requestCode);
        detailCall = BaseApplication.apiClient.getStatusDetail(accountId, request, serviceType);
        detailCall.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call call, Response response) {
                // Responses for a call that was cancelled in f_ are ignored, so nothing touches
                // the UI after the view is gone.
                if (call == null || call.b()) {
                    return;
                }

                detail = (StatusDetailResponse) response.a();
                // A null body is treated like a connection failure.
                if (detail == null) {
                    UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_no_connection));
                    return;
                }

                // Status "0" fills all three rows. Status "3" is passed to the activity as action
                // 23 together with the server message. Any other status shows the server message
                // as a toast.
                if (detail.getStatusCode().equals("0")) {
                    bindFirstItem(detail);
                    bindSecondItem(detail);
                    bindThirdItem(detail);
                } else if (detail.getStatusCode().equals("3")) {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(ActionKeys.ACTION_TYPE, 23);
                        bundle.putString(BundleKeys.MESSAGE, detail.getMessage());
                        listener.onModemDetailAction(bundle);
                    }
                } else {
                    UiUtils.showCustomToastShort(context, detail.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.b()) {
                    return;
                }
                UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    // Back sends action 15 and, unlike the row actions, is not debounced.
                    bundle.putInt(ActionKeys.ACTION_TYPE, 15);
                    listener.onModemDetailAction(bundle);
                }
                break;
        }
    }

    @Override
    public void f_() {
        super.f_();
        // Cancels an in-flight detail request so its callback is discarded.
        if (detailCall != null) {
            detailCall.a();
        }
    }

    /**
     * Interface for interactions in the activity
     */
    public interface ModemDetailListener {
        void onModemDetailAction(Bundle bundle);
    }
}
