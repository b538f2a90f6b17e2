/*
 * Shows one contract's details as four fixed cards in a RecyclerView and passes the user's actions
 * to the host activity as Bundles keyed by an integer action code. The host creates it through
 * newInstance, and onCreateView reads those arguments to build the adapter, its action callback
 * and the card list. Data reaches the cards in two ways: loadContractDetail fetches it over
 * Retrofit, or the host hands a response to updateContract. Both run the same per-card updaters,
 * and each one writes into one list position and notifies only that row. The visible-hint callback
 * and onCreateView share the viewReady and userVisible flags, so the "became visible" action is
 * sent once both have happened, whichever comes first.
 */
package com.alrebex.hiopennet.contractdetail;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.contract.ui.ContractAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.ContractResponse;
import com.alrebex.hiopennet.model.contract.BillingInfo;
import com.alrebex.hiopennet.model.contract.ContractInfo;
import com.alrebex.hiopennet.model.contract.ContractItem;
import com.alrebex.hiopennet.model.contract.CustomerReport;
import com.alrebex.hiopennet.model.contract.ModemInfo;
import com.alrebex.hiopennet.model.contract.TrafficInfo;
import com.alrebex.hiopennet.model.request.ContractCheckRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ContractDetailFragment extends Fragment {

    private Context context;
    /**
     * The host activity, cast in onAttach. It stays null if the host does not implement Listener,
     * and every outgoing action is then skipped except the status "3" path in loadContractDetail.
     */
    private Listener listener;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every setupItems call, so any reference held elsewhere goes
     * stale after resetContractView.
     */
    private ContractAdapter adapter;
    private BundleCallback actionCallback;

    /**
     * Positional card list: 0 billing, 1 internet, 2 maintenance, 3 contract. The update methods
     * read these fixed indexes, so the order in setupItems and the indexes used there must change
     * together.
     */
    private List<ContractItem> items;
    /**
     * Starts as "" but onCreateView overwrites it with the argument value, which is null when the
     * CONTRACT_ID key was missing. It is attached to most outgoing actions.
     */
    public String contractId = "";
    private String session = "";
    private String language = "";
    private int allowEvent = -1;
    private int showNapasPayment = -1;
    /**
     * Only the value 1 lets the billing card show data. Missing arguments read as 0, which hides
     * it.
     */
    private int allowPayment = -1;
    /**
     * Copied from the arguments and sent to the host with action 12. It also appears in the
     * maintenance log line.
     */
    private int logId = -1;
    /**
     * True only between onCreateView and onDestroyView; the visible-to-user action fires only when this and
     * userVisible are both true.
     */
    private boolean viewReady = false;
    private boolean userVisible = false;
    /**
     * Null until a detail response arrives, and reset to null in onDestroyView; case 45, 6 and 3 of the
     * action callback read it without a null check.
     */
    public ContractResponse contract;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so all inputs
     * travel through the arguments Bundle instead.
     */
    public ContractDetailFragment() {
    }

    /**
     * create new instance of contract detail fragment
     * @return fragment
     */
    public static ContractDetailFragment newInstance(Bundle bundle) {

        ContractDetailFragment fragment = new ContractDetailFragment();
        Bundle args = new Bundle();
        // Only these seven keys are copied into a fresh Bundle, and anything else in the input is
        // dropped. Missing int keys read as 0 and missing string keys as null. The input bundle
        // itself must be non-null.
        args.putInt(Constants.BundleKeys.LOG_ID, bundle.getInt(Constants.BundleKeys.LOG_ID));
        args.putString(Constants.BundleKeys.CONTRACT_ID, bundle.getString(Constants.BundleKeys.CONTRACT_ID));
        args.putString(Constants.BundleKeys.LANGUAGE, bundle.getString(Constants.BundleKeys.LANGUAGE));
        args.putString(Constants.BundleKeys.SESSION, bundle.getString(Constants.BundleKeys.SESSION));
        args.putInt(Constants.BundleKeys.ALLOW_EVENT, bundle.getInt(Constants.BundleKeys.ALLOW_EVENT));
        args.putInt(Constants.BundleKeys.SHOW_NAPAS_PAYMENT, bundle.getInt(Constants.BundleKeys.SHOW_NAPAS_PAYMENT));
        args.putInt(Constants.BundleKeys.ALLOW_PAYMENT, bundle.getInt(Constants.BundleKeys.ALLOW_PAYMENT));

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * call back when fragment GONE and VISIBLE
     * @param isVisibleToUser: visible or GONE
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even when the view does not exist yet, so onCreateView can send the
        // visible action later if the hint arrived first.
        this.userVisible = isVisibleToUser;

        // Needs both a built view and visibility, so the action is sent only once the adapter and
        // arguments are in place.
        if (viewReady && userVisible && listener != null) {
            Bundle actionBundle = new Bundle();
            // Action 75 tells the host this contract's page is now showing, and carries its id.
            actionBundle.putInt(Constants.ActionKeys.ACTION, 75);
            actionBundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);

            listener.onBundleAction(actionBundle);


            // Offline with no response loaded yet, action 61 asks the host to handle the missing
            // data. Once a response exists, going offline sends nothing more.
            if (!UiUtils.isNetworkConnected(context) && contract == null && listener != null) {
                Bundle localActionBundle = new Bundle();
                localActionBundle.putInt(Constants.ActionKeys.ACTION, 61);
                listener.onBundleAction(localActionBundle);
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement Listener, the cast throws ClassCastException, a
        // RuntimeException that is swallowed here. context is already assigned by then, and
        // listener keeps its earlier value.
        try {
            this.context = context;
            listener = (Listener) context;
        } catch (RuntimeException ignored) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_contract_detail, container, false);
        Bundle args = getArguments();

        // Everything below depends on the arguments. Without them the bare layout is returned,
        // with no callback, items or adapter, and viewReady stays false.
        if (args != null) {
            contractId = args.getString(Constants.BundleKeys.CONTRACT_ID);
            session = args.getString(Constants.BundleKeys.SESSION);
            language = args.getString(Constants.BundleKeys.LANGUAGE);
            allowEvent = args.getInt(Constants.BundleKeys.ALLOW_EVENT);
            showNapasPayment = args.getInt(Constants.BundleKeys.SHOW_NAPAS_PAYMENT);
            allowPayment = args.getInt(Constants.BundleKeys.ALLOW_PAYMENT);
            logId = args.getInt(Constants.BundleKeys.LOG_ID);

            // Order matters: setupItems passes actionCallback to the adapter and sets the adapter
            // on recyclerView, so both must exist before it runs.
            initActionCallback();
            initViews(mainView);
            setupItems();

            // Set only after setupItems has built the adapter, so a visible-hint call that arrives
            // later can safely send action 75.
            viewReady = true;
            // Covers the case where the visible hint arrived before the view existed, so the
            // visible action is sent once the view is built.
            if (userVisible && viewReady && listener != null) {
                Bundle actionBundle = new Bundle();
                actionBundle.putInt(Constants.ActionKeys.ACTION, 75);
                actionBundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);

                listener.onBundleAction(actionBundle);


                if (!UiUtils.isNetworkConnected(context) && contract == null && listener != null) {
                    Bundle localActionBundle = new Bundle();
                    localActionBundle.putInt(Constants.ActionKeys.ACTION, 61);
                    listener.onBundleAction(localActionBundle);
                    // Returning here skips requestMaintenanceItem. That would do nothing offline
                    // anyway, because it also checks the network.
                    return mainView;
                }
            }


            // Runs for every built view whether visible or not. This is how the host learns which
            // maintenance log to load for this contract.
            requestMaintenanceItem();
            return mainView;
        }

        return mainView;
    }

    /**
     * Listener action
     */
    private void initActionCallback() {
        // Receives the Bundles the adapter raises for card taps. Some codes get contract fields
        // added, then the same Bundle object is passed on to the host.
        actionCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle bundle) {
                if (bundle != null) {
                    // Codes without a case here are dropped silently. To pass a new code from a
                    // card, add a case.
                    switch (bundle.getInt(Constants.ActionKeys.ACTION)) {

                        // Codes 30 and 5 reach the host exactly as the adapter built them.
                        case 30:
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 11:
                            // Codes 11 and 27 need only the contract id added before forwarding.
                            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 27:
                            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 5:
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 45:
                            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                            // Codes 45 and 6 both add the contract number, address, full name,
                            // local type and pay-TV value from the loaded response. Before the
                            // first response or after onDestroyView, contract is null and this
                            // dereference throws.
                            bundle.putString(Constants.BundleKeys.CONTRACT, contract.getData().getContract().getContract());
                            bundle.putString(Constants.BundleKeys.ADDRESS, contract.getData().getContract().getAddress());
                            bundle.putString(Constants.BundleKeys.FULL_NAME, contract.getData().getContract().getFullName());

                            bundle.putString(Constants.BundleKeys.LOCAL_TYPE, contract.getData().getContract().getLocalType());
                            bundle.putString(Constants.BundleKeys.PAY_TV, contract.getData().getContract().getPayTV());
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 6:
                            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                            bundle.putString(Constants.BundleKeys.CONTRACT, contract.getData().getContract().getContract());
                            bundle.putString(Constants.BundleKeys.ADDRESS, contract.getData().getContract().getAddress());
                            bundle.putString(Constants.BundleKeys.FULL_NAME, contract.getData().getContract().getFullName());
                            bundle.putString(Constants.BundleKeys.LOCAL_TYPE, contract.getData().getContract().getLocalType());
                            bundle.putString(Constants.BundleKeys.PAY_TV, contract.getData().getContract().getPayTV());

                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                        case 3:
                            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                            // Code 3 sends the same contract number under both the CONTRACT and
                            // DATA_USAGE_CONTRACT keys.
                            bundle.putString(Constants.BundleKeys.CONTRACT, contract.getData().getContract().getContract());
                            bundle.putString(Constants.BundleKeys.DATA_USAGE_CONTRACT, contract.getData().getContract().getContract());
                            if (listener != null) {
                                listener.onBundleAction(bundle);
                            }
                            break;

                    }
                }
            }
        };
    }

    private void requestMaintenanceItem() {
        // Needs both a network connection and a host. Action 12 carries the contract id and the
        // logId from the arguments, so the host can look up the maintenance entry.
        if (UiUtils.isNetworkConnected(context) && listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.ACTION, 12);
            bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
            bundle.putInt(Constants.BundleKeys.LOG_ID, logId);
            listener.onBundleAction(bundle);
        }
    }

    /**
     * update all items with the contract response
     */
    public void updateContract(ContractResponse info) {

        // Used when the host already has the response. It runs the same card updaters as
        // loadContractDetail but does not send action 13 back. The items list must already exist,
        // so this may only run after onCreateView has built the cards.
        this.contract = info;
        // Contract info runs before additional info because both write card 3, and the second only
        // adds the service phone on top.
        updateContractInfo(contract);
        updateInternetInfo(contract);
        updateBillingInfo(contract);
        updateMaintenanceItem(contract);
        updateAdditionalInfo(contract);

    }

    /**
     * Puts every card back into its loading state before the host reloads or re-applies the contract.
     */
    public void resetContractView() {
        // Before onCreateView has built an adapter, recyclerView is also null, so the guard keeps
        // setupItems from touching it.
        if (adapter != null) {
            setupItems();
        }
    }

    /**
     * Initialise components
     *
     * @param view input root view
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerviewContractDetail);
    }

    /**
     * update internet info item
     */
    private void updateInternetInfo(ContractResponse info) {
        // setupItems always builds four items, so this guard only matters if that list is ever
        // shortened.
        if (items.size() >= 2) {
            ContractItem item = items.get(1);
            // Without modem info the card is switched to view type 0, and whatever the adapter
            // shows for that type replaces the internet layout.
            ModemInfo modemInfo = info.getData().getModemInfo();
            if (modemInfo != null) {
                // This card takes the contract field from getId, while card 3 uses getContract.
                item.setContract(info.getData().getContract().getId());
                item.setDataLoaded(true);
                item.setModemStatus(modemInfo.getModemStatus());
                item.setIpAddress(modemInfo.getIpAddress());
                item.setNumberOfConnectedDevices(modemInfo.getNumberOfConnectedDevices());
                item.setWifiName(modemInfo.getWifiName());
                item.setWifiStatus(modemInfo.getWifiStatus());
                item.setModemSupportsDevicesConnected(modemInfo.getModemSupportsDevicesConnected());
                item.setSupportWifi(modemInfo.getSupportWifi());
                item.setModemFirstMessage(modemInfo.getMessages().getModemOfflineWaiting());
                item.setModemSecondMessage(modemInfo.getMessages().getModemOfflineRestarting());


                // Traffic values are written to the same internet card, and only in the branch
                // where modem info exists.
                TrafficInfo trafficInfo = info.getData().getTraffic();

                item.setTrafficString(trafficInfo.getTrafficString());
                item.setTrafficTime(trafficInfo.getTrafficTime());
                item.setTrafficId(trafficInfo.getTrafficId());

            } else {
                item.setViewType(0);
            }
            // Notified in both branches, so a switch to view type 0 is also redrawn.
            adapter.notifyItemChanged(1);

        }
    }


    /**
     * update contract info item
     */
    private void updateContractInfo(ContractResponse info) {
        // The guard checks the contact block, not the contract block. A response without contact
        // leaves card 3 untouched even when contract data is present.
        if (items.size() >= 4 && info.getData().getContact() != null) {
            ContractInfo contractInfo = info.getData().getContract();
            ContractItem item = items.get(3);
            item.setDataLoaded(true);
            item.setContract(contractInfo.getContract());
            item.setLocalType(contractInfo.getLocalType());
            item.setTvOnly(contractInfo.getTvOnly());
            item.setPayTV(contractInfo.getPayTV());
            item.setUploadContract(contractInfo.getUploadContract());
            item.setDownloadContract(contractInfo.getDownloadContract());
            item.setChannelsSD(contractInfo.getChannelsSD());
            item.setChannelsHD(contractInfo.getChannelsHD());

            // Only row 3 is rebound. Full-list notifications would also rebind the other cards
            // mid-update.
            adapter.notifyItemChanged(3);
        }
    }


    /**
     * update additional content of the contract info item
     */
    private void updateAdditionalInfo(ContractResponse info) {
        // Same guard as updateContractInfo, so card 3 either gets both contract fields and the
        // service phone, or neither.
        if (items.size() >= 4 && info.getData().getContact() != null) {
            ContractItem item = items.get(3);
            item.setDataLoaded(true);
            item.setAdditionalContent(info.getData().getContact().getCustomerServicePhone());

            adapter.notifyItemChanged(3);
        }
    }

    /**
     * update billing item
     */
    private void updateBillingInfo(ContractResponse info) {
        if (items.size() >= 1) {
            BillingInfo billingInfo = info.getData().getBilling();
            ContractItem item = items.get(0);

            // Both conditions are needed. Billing data with allowPayment 0, for example, still
            // ends in the view-type-0 branch.
            if (info.getData().getBilling() != null && allowPayment == 1) {
                item.setDataLoaded(true);
                item.setPaid(billingInfo.getPaid());
                item.setHasBilling(billingInfo.getHasBilling());
                // The message is chosen from hasBilling and paid: hasBilling "0" gives the
                // no-information message, paid "0" gives the unpaid one, anything else the paid one.
                // Both strings are expected to be non-null.
                if (billingInfo.getHasBilling().equals("0")) {
                    item.setBillingMessage(billingInfo.getMessages().getNoInformationText());
                } else {
                    if (billingInfo.getPaid().equals("0")) {
                        item.setBillingMessage(billingInfo.getMessages().getUnpaidText());
                    } else {
                        item.setBillingMessage(billingInfo.getMessages().getPaidText());
                    }
                }
                // Day, total and billing id are copied whichever message was chosen above.
                item.setBillDay(billingInfo.getBillDay());
                item.setTotal(billingInfo.getTotal());
                item.setNewBillingId(billingInfo.getNewBillingId());
            } else {
                // Missing billing or payment not allowed switches the card to view type 0, just as
                // missing modem info does for the internet card.
                item.setViewType(0);
            }


        }
        // The billing row is rebound even when the size check above fails.
        adapter.notifyItemChanged(0);


    }

    /**
     * update maintenance item
     */
    private void updateMaintenanceItem(ContractResponse info) {
        // Without a customer report the maintenance card keeps the state setupItems gave it.
        if (items.size() >= 3 && info.getData().getCustomerReport() != null) {
            ContractItem item = items.get(2);
            CustomerReport report = info.getData().getCustomerReport();
            item.setDataLoaded(true);
            item.setLogTypeName(report.getLogTypeName());
            item.setTime(report.getTime());
            item.setLogTime(report.getLogTime());
            item.setLogStatusName(report.getLogStatusName());
            item.setHasRating(report.getHasRating());
            item.setLogId(report.getLogId());
            item.setLogStatusId(report.getLogStatusId());
            item.setCompleted(report.getCompleted());
            item.setDotColor(report.getDotColor());
            // The card shows only the completed-status text from the report's messages.
            item.setReportMessage(report.getMessages().getCompletedStatusText());
            item.setEmployee(report.getEmployee());
            item.setEmployeeAvatar(report.getEmployeeAvatar());
            item.setEmployeeGroupName(report.getEmployeeGroupName());
            item.setEmployeePhone(report.getEmployeePhone());
            // Writes both ids to the error log, so the argument log id and the report's log id can
            // be compared.
            Log.e("ContractDetailFragment", "update maintenance item: " + logId + ", log id: " + report.getLogId());

            // Rebinds only row 2, leaving the billing, internet and contract cards as they are.
            adapter.notifyItemChanged(2);
        }
    }


    public void setupItems() {
        // A new list every call, so cards lose any data loaded earlier. Each card's view type here
        // picks its layout until an updater switches it to 0.
        items = new ArrayList<>();
        ContractItem billingItem = new ContractItem();
        billingItem.setViewType(4);
        items.add(billingItem);

        ContractItem internetItem = new ContractItem();
        internetItem.setViewType(3);
        items.add(internetItem);


        ContractItem maintenanceItem = new ContractItem();
        maintenanceItem.setViewType(6);
        items.add(maintenanceItem);

        ContractItem contractItem = new ContractItem();
        contractItem.setViewType(2);
        items.add(contractItem);


        // The adapter keeps a reference to this list. The updaters change the items in place and
        // notify by position, so the list is never swapped without a new adapter.
        adapter = new ContractAdapter(items, context, actionCallback);
        // Must come before setAdapter: RecyclerView.Adapter rejects a change to stable ids once an
        // observer is registered.
        adapter.setHasStableIds(true);

        // Uses getContext() while the adapter gets the context saved in onAttach. Both point at
        // the host while the fragment is attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }


    public void loadContractDetail() {
        // Sends session, contractId and language as read from the arguments.
        Call<ContractResponse> call = BaseApplication.apiClient.contractByContractId(session, new ContractCheckRequest(contractId), language);

        // Retrofit on Android runs these callbacks on the main thread, so the cards and toasts can
        // be touched directly.
        call.enqueue(new Callback<ContractResponse>() {
            @Override
            public void onResponse(Call<ContractResponse> call, Response<ContractResponse> response) {


                // The response replaces the stored contract before it is checked. A null body,
                // from an error response or an empty reply, leaves contract null and shows the
                // generic API error.
                contract = response.body();
                if (contract == null) {
                    UiUtils.showCustomToastShort(context, ContractDetailFragment.this.getString(R.string.snack_bar_message_error_api));
                    return;
                }

                // statusCode "0" means success and fills the cards. "3" goes to the host as action
                // 23, and any other code shows the server's message as a toast.
                if (contract.getStatusCode().equals("0")) {

                    updateContractInfo(contract);
                    updateInternetInfo(contract);
                    updateBillingInfo(contract);
                    updateMaintenanceItem(contract);
                    updateAdditionalInfo(contract);

                    // Action 13 gives the host a flat copy of the whole contract; billing,
                    // traffic, customer report, contact and modem info may each be missing, and
                    // their keys are then left out.
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.ACTION, 13);

                        // Contract fields are read without null checks, so a success response must
                        // always contain a contract block.
                        bundle.putString(Constants.BundleKeys.CONTRACT, contract.getData().getContract().getContract());
                        bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);


                        //contract
                        bundle.putString(Constants.BundleKeys.LOCAL_TYPE, contract.getData().getContract().getLocalType());
                        bundle.putString(Constants.BundleKeys.TV_ONLY, contract.getData().getContract().getTvOnly());
                        bundle.putString(Constants.BundleKeys.PAY_TV, contract.getData().getContract().getPayTV());
                        bundle.putString(Constants.BundleKeys.UPLOAD_CONTRACT, contract.getData().getContract().getUploadContract());
                        bundle.putString(Constants.BundleKeys.DOWNLOAD_CONTRACT, contract.getData().getContract().getDownloadContract());
                        bundle.putString(Constants.BundleKeys.CHANNELS_SD, contract.getData().getContract().getChannelsSD());
                        bundle.putString(Constants.BundleKeys.CHANNELS_HD, contract.getData().getContract().getChannelsHD());

                        //billing
                        if (contract.getData().getBilling() != null) {
                            bundle.putString(Constants.BundleKeys.PAID, contract.getData().getBilling().getPaid());
                            bundle.putString(Constants.BundleKeys.TOTAL, contract.getData().getBilling().getTotal());
                            bundle.putString(Constants.BundleKeys.BILL_DAY, contract.getData().getBilling().getBillDay());
                            bundle.putString(Constants.BundleKeys.NEW_BILLING_ID, contract.getData().getBilling().getNewBillingId());
                            bundle.putString(Constants.BundleKeys.HAS_BILLING, contract.getData().getBilling().getHasBilling());
                            // BILLING_MESSAGE always carries the paid text, while
                            // BILLING_STATUS_MESSAGE below depends on the billing state.
                            bundle.putString(Constants.BundleKeys.BILLING_MESSAGE, contract.getData().getBilling().getMessages().getPaidText());
                            bundle.putString(Constants.BundleKeys.HAS_RECEIPT, contract.getData().getBilling().getHasReceipt());
                            // The state is picked from hasBilling and paid. hasBilling "0" gives
                            // the no-information text. Otherwise only paid "1" gives the paid
                            // text, and any other value, such as "2", gives the unpaid one.
                            if (contract.getData().getBilling().getHasBilling().equals("0")) {
                                bundle.putString(Constants.BundleKeys.BILLING_STATUS_MESSAGE, contract.getData().getBilling().getMessages().getNoInformationText());
                            } else {
                                if (contract.getData().getBilling().getPaid().equals("1")) {
                                    bundle.putString(Constants.BundleKeys.BILLING_STATUS_MESSAGE, contract.getData().getBilling().getMessages().getPaidText());
                                } else {
                                    bundle.putString(Constants.BundleKeys.BILLING_STATUS_MESSAGE, contract.getData().getBilling().getMessages().getUnpaidText());
                                }
                            }
                        }

                        //traffic
                        if (contract.getData().getTraffic() != null) {
                            // Unlike updateInternetInfo, traffic here is checked on its own and
                            // sent even when modem info is missing.
                            bundle.putString(Constants.BundleKeys.TRAFFIC_STRING, contract.getData().getTraffic().getTrafficString());
                            bundle.putString(Constants.BundleKeys.TRAFFIC_TIME, contract.getData().getTraffic().getTrafficTime());
                            bundle.putString(Constants.BundleKeys.TRAFFIC_ID, contract.getData().getTraffic().getTrafficId());
                        }

                        // maintain
                        if (contract.getData().getCustomerReport() != null) {
                            // COMPLETED and MAINTENANCE_COMPLETED both carry the report's
                            // completed value.
                            bundle.putString(Constants.BundleKeys.LOG_TYPE_NAME, contract.getData().getCustomerReport().getLogTypeName());
                            bundle.putString(Constants.BundleKeys.TIME, contract.getData().getCustomerReport().getTime());
                            bundle.putString(Constants.BundleKeys.LOG_TIME, contract.getData().getCustomerReport().getLogTime());
                            bundle.putString(Constants.BundleKeys.LOG_STATUS_NAME, contract.getData().getCustomerReport().getLogStatusName());
                            bundle.putString(Constants.BundleKeys.LOG_STATUS_ID, contract.getData().getCustomerReport().getLogStatusId());
                            bundle.putString(Constants.BundleKeys.DOT_COLOR, contract.getData().getCustomerReport().getDotColor());
                            bundle.putString(Constants.BundleKeys.COMPLETED, contract.getData().getCustomerReport().getCompleted());
                            // maintenance item
                            bundle.putString(Constants.BundleKeys.MAINTENANCE_COMPLETED, contract.getData().getCustomerReport().getCompleted());
                            bundle.putString(Constants.BundleKeys.EMPLOYEE, contract.getData().getCustomerReport().getEmployee());
                            bundle.putString(Constants.BundleKeys.EMPLOYEE_GROUP_NAME, contract.getData().getCustomerReport().getEmployeeGroupName());
                            bundle.putString(Constants.BundleKeys.EMPLOYEE_PHONE, contract.getData().getCustomerReport().getEmployeePhone());
                            bundle.putString(Constants.BundleKeys.EMPLOYEE_AVATAR, contract.getData().getCustomerReport().getEmployeeAvatar());
                            bundle.putString(Constants.BundleKeys.COMPLETED, contract.getData().getCustomerReport().getCompleted());
                            bundle.putString(Constants.BundleKeys.COMPLETED, contract.getData().getCustomerReport().getCompleted());


                            // The completed-status text is the same string updateMaintenanceItem
                            // shows on card 2.
                            bundle.putString(Constants.BundleKeys.COMPLETED_STATUS_TEXT, contract.getData().getCustomerReport().getMessages().getCompletedStatusText());
                        }
                        if (contract.getData().getContact() != null) {
                            // The service phone is sent only when the contact block exists, the
                            // same condition that controls card 3's additional content.
                            bundle.putString(Constants.BundleKeys.CUSTOMER_SERVICE_PHONE, contract.getData().getContact().getCustomerServicePhone());
                        }
                        if (contract.getData().getCustomerReport() != null) {
                            // Rating, report log id and the cancel-button flag are sent only with
                            // a report. The host then has to treat a missing REPORT_LOG_ID as "no
                            // report".
                            bundle.putString(Constants.BundleKeys.HAS_RATING, contract.getData().getCustomerReport().getHasRating());
                            bundle.putString(Constants.BundleKeys.REPORT_LOG_ID, contract.getData().getCustomerReport().getLogId());
                            bundle.putString(Constants.BundleKeys.SHOW_BUTTON_CANCEL, contract.getData().getCustomerReport().getShowButtonCancel());
                        }
                        // Address and full name come after the optional blocks. LOCAL_TYPE and
                        // PAY_TV are written again here with the same values as above.
                        bundle.putString(Constants.BundleKeys.ADDRESS, contract.getData().getContract().getAddress());
                        bundle.putString(Constants.BundleKeys.FULL_NAME, contract.getData().getContract().getFullName());
                        bundle.putString(Constants.BundleKeys.LOCAL_TYPE, contract.getData().getContract().getLocalType());
                        bundle.putString(Constants.BundleKeys.PAY_TV, contract.getData().getContract().getPayTV());

                        //internet info
                        if (contract.getData().getModemInfo() != null) {
                            // HAS_MODEM_INFO is always set, true or false, so the host can tell
                            // missing modem data from empty strings without checking each key.
                            bundle.putBoolean(Constants.BundleKeys.HAS_MODEM_INFO, true);
                            bundle.putString(Constants.BundleKeys.MODEM_STATUS, contract.getData().getModemInfo().getModemStatus());
                            bundle.putString(Constants.BundleKeys.IP_ADDRESS, contract.getData().getModemInfo().getIpAddress());
                            bundle.putString(Constants.BundleKeys.NUMBER_OF_CONNECTED_DEVICES, contract.getData().getModemInfo().getNumberOfConnectedDevices());
                            bundle.putString(Constants.BundleKeys.WIFI_NAME, contract.getData().getModemInfo().getWifiName());
                            bundle.putString(Constants.BundleKeys.WIFI_STATUS, contract.getData().getModemInfo().getWifiStatus());
                            bundle.putString(Constants.BundleKeys.MODEM_SUPPORTS_DEVICES_CONNECTED, contract.getData().getModemInfo().getModemSupportsDevicesConnected());
                            bundle.putString(Constants.BundleKeys.SUPPORT_WIFI, contract.getData().getModemInfo().getSupportWifi());
                            bundle.putString(Constants.BundleKeys.MODEM_FIRST_MESSAGE, contract.getData().getModemInfo().getMessages().getModemOfflineWaiting());
                            bundle.putString(Constants.BundleKeys.MODEM_SECOND_MESSAGE, contract.getData().getModemInfo().getMessages().getModemOfflineRestarting());
                        } else {
                            bundle.putBoolean(Constants.BundleKeys.HAS_MODEM_INFO, false);
                        }

                        // Sent only after the cards were updated, so the host and the screen hold
                        // the same response.
                        listener.onBundleAction(bundle);
                    }
                } else if (contract.getStatusCode().equals("3")) {
                    Bundle bundle = new Bundle();
                    // Action 23 gives the server's message to the host for this status.
                    bundle.putInt(Constants.ActionKeys.ACTION, 23);
                    bundle.putString(Constants.BundleKeys.MESSAGE, contract.getMessage());
                    listener.onBundleAction(bundle);
                } else {
                    // Any other status code only shows the server's message. The cards stay as
                    // they were, and no action is sent.
                    UiUtils.showCustomToastShort(context, contract.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ContractResponse> call, Throwable t) {
                // Network or conversion failures show the same generic message as a null body.
                // Nothing is retried.
                UiUtils.showCustomToastShort(context, ContractDetailFragment.this.getString(R.string.snack_bar_message_error_api));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing contract means a recreated view sends action 61 again when offline, and
        // callback cases 45, 6 and 3 have no data until a new response arrives. viewReady false
        // stops visible hints from touching the old view.
        contract = null;
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }



    /**
     * The host must implement this. Each Bundle carries its code under
     * Constants.ActionKeys.ACTION, and the other keys depend on the code.
     */
    public interface Listener {

        /**
         * handle action from fragment
         *
         * @param bundle input
         */
        void onBundleAction(Bundle bundle);
    }
}
