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
     * The arguments Bundle is expected to carry SESSION, LANGUAGE and CONTRACT_ID, which
     * are read back once the view has been created.
     */
    public static final ModemDetailFragment newInstance(Bundle args) {
        ModemDetailFragment modemDetailFragment = new ModemDetailFragment();
        modemDetailFragment.setArguments(args);
        return modemDetailFragment;
    }

    // View holders
    private LinearLayout btnBack; // back button
    private RecyclerView recyclerView; // recyclerView

    // variables
    private List<AccountInfo> items; // list of items in the recyclerView
    private ModemDetailAdapter adapter; // adapter for recyclerView
    private String session = "";
    private String language = "";
    private String contractId = "";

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
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, neither the adapter nor the request is set up. items then stays null
        // and the list stays empty.
        if (getArguments() != null) {
            session = getArguments().getString(BundleKeys.SESSION);
            language = getArguments().getString(BundleKeys.LANGUAGE);
            contractId = getArguments().getString(BundleKeys.CONTRACT_ID);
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
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 21) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 22) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 25) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
                        // Action 25 also carries the SSID of the first Wi-Fi network from the most
                        // recently loaded detail; none while no detail has loaded.
                        actionBundle.putString(BundleKeys.WIFI_SSID, detail == null || detail.getData() == null ? null : detail.getData().getWifi().getWifiName());
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 26) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
                        if (listener != null)
                            listener.onModemDetailAction(actionBundle);
                    }
                } else if (actionKey == 27) {
                    if (canClick) {
                        blockClicksBriefly();
                        actionBundle.putString(BundleKeys.CONTRACT_ID, contractId);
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
        recyclerView = view.findViewById(R.id.recyclerViewModemDetail);
        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
    }

    /**
     * Prepare adapter for recyclerView
     */
    private void setupAdapter() {
        // Row order is fixed: modem at index 0, Wi-Fi at 1, connected devices at 2. The bind
        // methods address rows by these indexes, so reordering here breaks them.
        items = new ArrayList<>();

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setPageIndex(ModemDetailAdapter.TYPE_MODEM);
        items.add(accountInfo);

        accountInfo = new AccountInfo();
        accountInfo.setPageIndex(ModemDetailAdapter.TYPE_WIFI);
        items.add(accountInfo);

        accountInfo = new AccountInfo();
        accountInfo.setPageIndex(ModemDetailAdapter.TYPE_WIFI_CONNECT);
        items.add(accountInfo);

        adapter = new ModemDetailAdapter(items, getContext(), bundleListener);
        // Puts the adapter into detail mode before it is attached to the RecyclerView.
        adapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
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

            // The adapter's modem card reads: id + nickname ("days online - IP: address"),
            // status, address / city (upload / download), zip code and country (traffic time and
            // text) and email (model); page size 0 marks the card as loaded.
            if (info.getData().getModemInfo() != null) {
                accountInfo.setPageSize(0);
                accountInfo.setId(info.getData().getModemInfo().getDayOnline());
                accountInfo.setNickname(info.getData().getModemInfo().getIpAddress());
                accountInfo.setAddress(info.getData().getModemInfo().getUpload());
                accountInfo.setCity(info.getData().getModemInfo().getDownload());
                accountInfo.setEmail(info.getData().getModemInfo().getModelModem());
                accountInfo.setZipCode(info.getData().getModemInfo().getNewTrafficTime());
                accountInfo.setStatus(info.getData().getModemInfo().getModemStatus());
                accountInfo.setCountry(info.getData().getModemInfo().getNewTrafficString());
            } else {
                // With no modem data, the row switches permanently to the blank view type. A later
                // response would fill fields but not restore the modem view type.
                accountInfo.setPageIndex(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Bind info for the Wi-Fi part
     *
     * @param info
     */
    private void bindSecondItem(StatusDetailResponse info) {
        if (items.size() > 1) {
            AccountInfo accountInfo = items.get(1);

            // The Wi-Fi row is shown only when the Wi-Fi object exists and the modem supports
            // Wi-Fi ("1"); the card shows the name (type) and on/off (status "1" = on).
            if (info.getData().getWifi() != null && info.getData().getIsSupportWifi().equals("1")) {
                accountInfo.setPageSize(0);
                accountInfo.setType(info.getData().getWifi().getWifiName());
                accountInfo.setStatus(info.getData().getWifi().getIsEnable());
            } else {
                accountInfo.setPageIndex(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.notifyItemChanged(1);
        }
    }

    /**
     * Bind info for the connected devices part
     *
     * @param info
     */
    private void bindThirdItem(StatusDetailResponse info) {
        if (items.size() > 2) {
            AccountInfo accountInfo = items.get(2);

            // The connected-devices row, when the modem reports devices: the LAN and Wi-Fi counts
            // (read back by getDescription / getNote) and the device lists.
            if (info.getData().getDevicesConnected() != null && info.getData().getIsModemSupportDevicesConnected().equals("1")) {
                accountInfo.setPageSize(0);
                accountInfo.setDescription(info.getData().getDevicesConnected().getCountLan());
                accountInfo.setNote(info.getData().getDevicesConnected().getCountWifi());
                accountInfo.setDevice(info.getData().getDevicesConnected());
            } else {
                accountInfo.setPageIndex(ModemDetailAdapter.TYPE_BLANK);
            }

            adapter.notifyItemChanged(2);
        }
    }

    /**
     * Load modem info from server
     */
    private void loadDetail() {
        ContractDetailRequest request = new ContractDetailRequest(contractId);
        detailCall = BaseApplication.apiClient.wifiInfo(session, request, language);
        detailCall.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call call, Response response) {
                // Responses for a call that was cancelled in onDestroyView are ignored, so nothing touches
                // the UI after the view is gone.
                if (call == null || call.isCanceled()) {
                    return;
                }

                detail = (StatusDetailResponse) response.body();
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
                if (call == null || call.isCanceled()) {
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
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels an in-flight detail request so its callback is discarded.
        if (detailCall != null) {
            detailCall.cancel();
        }
    }

    /**
     * Interface for interactions in the activity
     */
    public interface ModemDetailListener {
        void onModemDetailAction(Bundle bundle);
    }
}
