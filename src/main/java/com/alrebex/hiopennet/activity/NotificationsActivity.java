/*
 * Shows the user's notification messages in a paged list, with a filter by message type and a
 * search by title. Start-up runs in order: initViews binds the views and listeners, then
 * loadContracts fetches the contract list. Next, either the payment flag from the intent or
 * loadConfigs decides which filter list buildFilters creates, and loadMessages fetches page 1.
 * loadMessages, loadSearchResults and loadNextPage share notifications, page, lastPage and
 * filterType, and the ready flag that gates scroll paging and the filter dialog. Actions from
 * NotificationAdapter, the modem detail fragment and its dialogs arrive as Bundles with integer
 * action codes, and most either open another screen for a result or finish this one with a result.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter.NotificationAdapter;
import com.alrebex.hiopennet.adapter.SelectableArrayAdapter;
import com.alrebex.hiopennet.adapter.SelectableArrayAdapter.SelectableItem;
import com.alrebex.hiopennet.contractdetail.ModemDetailFragment;
import com.alrebex.hiopennet.dialog.ConfirmDialog;
import com.alrebex.hiopennet.dialog.ListDialogFragment;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.OrderResponse;
import com.alrebex.hiopennet.model.ScheduleResponse;
import com.alrebex.hiopennet.model.StatusDetailResponse;
import com.alrebex.hiopennet.model.contract.ContractResponse;
import com.alrebex.hiopennet.model.contract.Contracts;
import com.alrebex.hiopennet.model.output.Notification;
import com.alrebex.hiopennet.model.request.ContractDetailRequest;
import com.alrebex.hiopennet.model.request.KeySearchV2Request;
import com.alrebex.hiopennet.model.request.MessageTypeRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;

/**
 * Notification list activity
 */
public class NotificationsActivity extends SessionBaseActivity implements View.OnClickListener,
        ModemDetailFragment.ModemDetailListener, ConfirmDialog.ConfirmListener, ListDialogFragment.ResultListener {

    /**
     * Kept as a field so the anonymous listeners and callbacks can hand this activity to UiUtils
     * and ShortcutBadger.
     */
    private Activity activity = this;
    private ListView notifyList;
    private NotificationAdapter adapter;
    /**
     * Contract list from loadContracts. Row action 6 looks up a contract's details here by id, and
     * only while its status code is "0".
     */
    private ContractResponse contractsResponse;
    /**
     * Backing list of the current NotificationAdapter. loadMessages and loadSearchResults fill it
     * with page 1, and loadNextPage appends later pages to it, relying on it being the same list
     * the adapter was built with.
     */
    private ArrayList<Notification> notifications;
    /**
     * Filter labels created by buildFilters, null until the contract type is known. Their order
     * fixes which dialog position maps to which filterType in the two bind methods.
     */
    private ArrayList<SelectableItem> filterItems;
    private TextView toolbarTitle, tvNoResult, cancelSearchText;
    /**
     * Contract info from loadConfigs, null until a response body arrives. It supplies allowPayment
     * and the PAYMENT_CONFIG passed on to billing.
     */
    private OrderResponse filterResponse;
    /**
     * Latest page-1 response from loadMessages or loadSearchResults; loadNextPage reads its
     * response into a local instead.
     */
    private ScheduleResponse listResponse;
    /**
     * Cleared for 500 ms by debounceClicks, so further taps on search, cancel or filter within
     * that time are ignored.
     */
    private boolean clickable = true;
    private ImageView backButton, filterButton, imgNoData, searchButton;
    private ProgressBar progressBar;
    private ConstraintLayout searchLayout, normalLayout;
    private LinearLayout layoutLoading;
    private ConstraintLayout rootLayout;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private EditText edtSearch;
    private SelectableArrayAdapter filterAdapter;
    /**
     * Keyword from the search field. It drives refresh and loadNextPage only while filterType is
     * "7".
     */
    private String searchKeyword = "";
    /**
     * Type code sent to the server: "0" for all, "1" to "5" from the filter dialog, and "7" set
     * locally after a successful search.
     */
    private String filterType = "0";
    /**
     * True while no list, contract or modem load is in flight. onScroll pages only while it is
     * true, and the filter button opens the dialog only while it is true; adapter actions 17 and
     * 18 also set it.
     */
    private boolean ready = true;
    private BundleCallback adapterListener;
    private ModemDetailFragment detailFragment;
    /**
     * 1-based page index of the list shown, reset to 1 by each fresh load and advanced by
     * loadNextPage.
     */
    private int page = 1;
    /**
     * Set when a next-page request fails or returns no rows, a non-"0" status or no body. It stops
     * onScroll from paging until a fresh load clears it.
     */
    private boolean lastPage = false;
    /**
     * Kept so onDestroy can cancel them. listCall is shared by loadMessages and loadNextPage, so
     * it holds whichever of the two was enqueued last.
     */
    private Call contractsCall, pendingCall, searchCall, listCall, modemCall;
    /**
     * Contract type flag, where -1 means not yet known. The value 1 selects the filter list with
     * the payment item, and any other value selects the short list.
     */
    private int allowPayment = -1;
    private String paymentConfig = "";
    /**
     * Written by the global layout listener in initViews and read by onResume to decide whether to
     * show or hide the soft keyboard.
     */
    private boolean keyboardVisible = false;

    /**
     * init view
     */
    private void bindViews() {
        // find id
        notifyList = findViewById(R.id.rv_notify);
        progressBar = findViewById(R.id.progressBar);
        tvNoResult = findViewById(R.id.tvNoResult);
        imgNoData = findViewById(R.id.imgNoData);
        edtSearch = findViewById(R.id.edit_search_notifi);
        normalLayout = findViewById(R.id.ctrNormal);
        searchLayout = findViewById(R.id.ctrSearch);
        searchButton = findViewById(R.id.imgSearch);
        cancelSearchText = findViewById(R.id.btnCancle_search);
        toolbarTitle = findViewById(R.id.tvTitle_toolbar);
        backButton = findViewById(R.id.imgBack_toolbar);
        filterButton = findViewById(R.id.imgFilter);
        rootLayout = findViewById(R.id.rootLayout);
        layoutLoading = findViewById(R.id.layoutLoading);
        // set click listener
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // onScroll fires on every scroll and layout pass, so the ready flag is what keeps a second
        // page request from starting while one is in flight.
        notifyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page loads once the last row shows, until a page comes back empty.
                if (ready && adapter != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !lastPage) {
                    // Example: with 20 rows, firstVisibleItem 15 and visibleItemCount 5, the sum
                    // 15 + 5 >= 20 holds, so page 2 is requested. The totalItemCount > 0 test
                    // keeps an empty list from paging.
                    loadNextPage();
                }
            }
        });

        // clear the launcher badge
        if (activity != null) {
            ShortcutBadger.applyCount(activity, 0);
        }

    }

    @Override
    public void initLayout() {
        // initViews looks up its views in this layout, so the layout has to be set before it runs.
        setContentView(R.layout.activity_notifications);
    }

    @Override
    public void initViews() {
        // Extras are read first, so allowPayment is known when the contract response arrives and
        // adapterListener exists before any adapter is built.
        parseIntentExtras();

        bindViews();

        // Guesses whether the soft keyboard is up by comparing the root view height with the root
        // layout height. Example: root view 2000 px and rootLayout 1200 px give a difference of
        // 800. With a content area of 1800 px the limit is 1800 - 350 = 1450, and since 800 <=
        // 1450 the keyboard is marked hidden.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff <= getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight() - 350) {
                    keyboardVisible = false;
                } else {
                    keyboardVisible = true;
                }

            }
        };

        // Runs on every layout pass of the tree and is removed again in onDestroy.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; returning false leaves every
                // other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Because of trim, a keyword made only of spaces counts as empty and shows the
                    // no-input toast instead of searching.
                    searchKeyword = edtSearch.getText().toString().trim();
                    if (!searchKeyword.equals("")) {
                        // Without a network the search is not sent, but the keyboard is still
                        // hidden below.
                        if (UiUtils.checkNetwork(NotificationsActivity.this)) {
                            // The toolbar shows the screen title while the search runs; a
                            // successful search later replaces it with the first filter label
                            // through selectFilter.
                            toolbarTitle.setText(getString(R.string.notification_screen_toolbar_title));
                            loadSearchResults(getSession(), searchKeyword);
                        }
                    } else {
                        UiUtils.showCustomToastShort(activity, getString(R.string.no_input));
                    }
                    // requestFocus returns true when the field takes focus, and only then is the
                    // keyboard hidden. Every other show, toggle or hide of the keyboard in this
                    // class uses the same guard.
                    if (edtSearch.requestFocus()) {
                        UiUtils.hideKeyboard(activity);
                    }

                    return true;
                }
                return false;
            }
        });

        // Swaps the normal toolbar for the search bar and opens the keyboard on the search field.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickable) {
                    debounceClicks();
                    searchLayout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    if (edtSearch.requestFocus()) {
                        UiUtils.toggleKeyboard(activity);
                    }
                }
            }
        });
        cancelSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickable) {
                    debounceClicks();
                    // Cancel clears the field. While a search result is shown (type "7") the
                    // submitted keyword stays, so a later refresh repeats that search.
                    if (!filterType.equals("7")) searchKeyword = edtSearch.getText().toString();
                    edtSearch.setText("");
                    searchLayout.setVisibility(View.GONE);
                    normalLayout.setVisibility(View.VISIBLE);
                    if (edtSearch.requestFocus()) {
                        UiUtils.hideKeyboard(activity);
                    }
                }
            }
        });

        // Starts the load chain; the list appears only after the contract list, and the configs if
        // needed, come back with status "0".
        loadContracts();

        // Stored in a static field so other code can ask this screen to reload. While a search
        // result is shown it repeats that search, and otherwise it reloads page 1 of the current
        // filterType.
        refreshListener = new RefreshListener() {

            @Override
            public void refresh() {
                if (filterType.equals("7") && !searchKeyword.equals("")) {
                    loadSearchResults(getSession(), searchKeyword);
                } else {
                    loadMessages(filterType);
                }
            }
        };

    }

    @Override
    public void handleNotifyExtras(Bundle data) {
        // Re-runs loadConfigs, which fetches the contract type again, rebuilds filterItems and
        // reloads page 1 of the current filterType.
        loadConfigs();
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.NOTIFICATIONS;
    }

    /**
     * read extras from intent and create the adapter callback
     */
    private void parseIntentExtras() {
        // Without extras, allowPayment stays -1 and paymentConfig stays empty, so loadConfigs has
        // to supply the contract type.
        if (getIntent().getExtras() != null) {
            // ALLOW_PAYMENT comes in as a String and falls back to "-1". A non-numeric value throws
            // NumberFormatException here. A value other than -1 makes loadContracts skip loadConfigs
            // and build the filters straight away.
            allowPayment = Integer.parseInt(getIntent().getExtras().getString(Constants.BundleKeys.ALLOW_PAYMENT, "-1"));
            // Billing below takes PAYMENT_CONFIG from filterResponse, not from this field.
            paymentConfig = getIntent().getExtras().getString(Constants.BundleKeys.PAYMENT_CONFIG, "");
        }

        // Receives row actions from NotificationAdapter, keyed by ACTION. Code 2 checks the modem,
        // 3 opens billing, 6 opens support, and 17 and 18 show or hide the loading overlay and
        // toggle ready. Any other code is ignored.
        adapterListener = new BundleCallback() {

            @Override
            public void onAction(Bundle bundle) {
                // A bundle without ACTION reads as 0, which matches no case.
                int action = bundle.getInt(Constants.ActionKeys.ACTION);
                if (edtSearch.requestFocus()) {
                    UiUtils.hideKeyboard(NotificationsActivity.this);
                }
                switch (action) {
                    case 2:
                        String id = bundle.getString(Constants.BundleKeys.CONTRACT_ID);
                        // The modem detail fragment opens only if the status call reports the
                        // modem as Online.
                        checkModemStatus(id);
                        break;
                    case 3:
                        if (UiUtils.checkNetwork(NotificationsActivity.this)) {
                            Intent intent = new Intent(NotificationsActivity.this, BillingActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString(Constants.BundleKeys.SESSION, getSession());
                            mBundle.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                            mBundle.putString(Constants.BundleKeys.CONTRACT_ID, bundle.getString(Constants.BundleKeys.CONTRACT_ID));
                            mBundle.putString(Constants.BundleKeys.BILLING_DATA, bundle.getString(Constants.BundleKeys.BILLING_DATA));
                            // PAYMENT_CONFIG is sent only when the contract info from loadConfigs has
                            // arrived.
                            if (filterResponse != null) {
                                mBundle.putString(Constants.BundleKeys.PAYMENT_CONFIG, filterResponse.getData().getPaymentConfig());
                            }
                            mBundle.putBoolean(Constants.BundleKeys.BILLING_FLAG, true);
                            intent.putExtras(mBundle);
                            // Request code 13. onActivityResult only examines 3, 7, 8 and 9, so a
                            // billing result leaves this screen as it is.
                            startActivityForResult(intent, 13);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        break;
                    case 6:
                        if (UiUtils.checkNetwork(NotificationsActivity.this)) {
                            String contractId = bundle.getString(Constants.BundleKeys.CONTRACT_ID);
                            // Support needs the contract's name, address and types, so it opens
                            // only if the contract list loaded with status "0" and holds the row's
                            // contract id. Otherwise the tap does nothing.
                            if (contractsResponse != null && contractsResponse.getStatusCode().equals("0")) {
                                for (int i = 0; i < contractsResponse.getData().getContracts().size(); i++) {

                                    Contracts item = (Contracts) contractsResponse.getData().getContracts().get(i);
                                    if (item.getId().equals(contractId)) {
                                        Intent intent = new Intent(NotificationsActivity.this, SupportActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString(Constants.BundleKeys.SESSION, getSession());
                                        mBundle.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                                        mBundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
                                        mBundle.putString(Constants.BundleKeys.CONTRACT, item.getContract());
                                        mBundle.putString(Constants.BundleKeys.ADDRESS, item.getAddress());
                                        mBundle.putString(Constants.BundleKeys.FULL_NAME, item.getFullName());
                                        mBundle.putString(Constants.BundleKeys.LOCAL_TYPE, item.getLocalType());
                                        mBundle.putString(Constants.BundleKeys.PAY_TV, item.getPayTV());
                                        mBundle.putString(Constants.BundleKeys.SUPPORT_DATA,
                                                bundle.getString(Constants.BundleKeys.SUPPORT_DATA));
                                        mBundle.putBoolean(Constants.BundleKeys.SUPPORT_FLAG, false);
                                        intent.putExtras(mBundle);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        startActivityForResult(intent, 7);
                                        // Leaves the for loop after the first match; the break
                                        // that follows the loop then leaves the switch.
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 17:
                        layoutLoading.setVisibility(View.VISIBLE);
                        // While ready is false, scrolling does not page and the filter button does
                        // not open the dialog.
                        ready = false;
                        break;
                    case 18:
                        layoutLoading.setVisibility(View.GONE);
                        ready = true;
                        break;
                }
            }
        };
    }

    /**
     * load list contracts
     */
    private void loadContracts() {
        // ready stays false until the contract call answers, which blocks paging and the filter
        // dialog during start-up.
        ready = false;
        layoutLoading.setVisibility(View.VISIBLE);
        pendingCall = BaseApplication.apiClient.contracts(getSession(), getLanguage());
        pendingCall.enqueue(new Callback<ContractResponse>() {

            @Override
            public void onResponse(Call call, Response response) {
                // A cancelled call returns here, so callbacks that arrive after onDestroy leave
                // the destroyed views alone.
                if (call == null || call.isCanceled()) {
                    return;
                }
                ready = true;
                layoutLoading.setVisibility(View.GONE);
                // Retrofit gives a null body for a non-2xx response, which leads to the error
                // dialog below.
                contractsResponse = (ContractResponse) response.body();
                if (contractsResponse != null) {
                    if (contractsResponse.getStatusCode().equals("0")) {
                        // With a contract type already known from the intent, the filters are
                        // built from it. Otherwise loadConfigs fetches the type first, so
                        // filterItems exists only after one of these two paths has run.
                        if (allowPayment != -1) {
                            buildFilters(allowPayment);
                            loadMessages(filterType);
                        } else {
                            loadConfigs();
                        }
                    } else if (contractsResponse.getStatusCode().equals("3")) {
                        // Status "3" closes the screen and hands action 23 and the server message
                        // back to the caller through the result. The same pattern follows every
                        // status "3" and every action 23 in this class.
                        Intent intentResult = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundle.putString(Constants.BundleKeys.MESSAGE, contractsResponse.getMessage());
                        intentResult.putExtras(mBundle);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else {
                        UiUtils.showCustomToastShort(getApplicationContext(), contractsResponse.getMessage());
                    }
                } else {
                    UiUtils.showMessageDialog(getString(R.string.snack_bar_message_error_api), NotificationsActivity.this);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                ready = true;
                layoutLoading.setVisibility(View.GONE);
                UiUtils.showCustomToastShort(getApplicationContext(),
                        getString(R.string.snack_bar_message_error_api));
            }
        });
    }

    /**
     * debounce user click
     */
    private void debounceClicks() {
        // The Handler belongs to the calling thread, which is the UI thread for click listeners,
        // so the reset runs there 500 ms later. Example: taps at 0 ms and 300 ms act only once,
        // while a tap at 600 ms acts again.
        clickable = false;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                clickable = true;

            }
        }, 500);
    }

    /**
     * load contract info, then build the filters and load the list
     */
    private void loadConfigs() {
        // Unlike loadContracts, this does not clear ready, so paging and the filter button stay
        // live while it runs.
        layoutLoading.setVisibility(View.VISIBLE);
        contractsCall = BaseApplication.apiClient.configs(getSession(), getLanguage());
        contractsCall.enqueue(new Callback<Contracts>() {

            @Override
            public void onResponse(Call call, Response response) {
                // The callback returns without touching the UI when call is null or call.isCanceled() is
                // true. The same early return is used by each stored call below. The loading
                // overlay is then left as it was, so the caller that started the call has to hide
                // it.
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                filterResponse = (OrderResponse) response.body();
                // A null body only hides the overlay, with no message, and filterItems stays as it
                // was.
                if (filterResponse != null) {
                    if (filterResponse.getStatusCode().equals("0")) {
                        // The server's allowPayment string becomes allowPayment. A non-numeric one throws
                        // NumberFormatException here. The value 1 selects the full filter list
                        // with payment, and any other value selects the short list.
                        allowPayment = Integer.parseInt(filterResponse.getData().getAllowPayment());
                        buildFilters(allowPayment);
                        // Reloads page 1 with the current filterType, so a reload started by
                        // handleNotifyExtras or by onConfirmResult action 20 keeps the chosen type
                        // code.
                        loadMessages(filterType);
                    } else if (filterResponse.getStatusCode().equals("3")) {
                        Intent intentResult = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundle.putString(Constants.BundleKeys.MESSAGE, filterResponse.getMessage());
                        intentResult.putExtras(mBundle);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else {
                        UiUtils.showCustomToastShort(getApplicationContext(), filterResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                UiUtils.showCustomToastShort(getApplicationContext(),
                        getString(R.string.snack_bar_message_error_api));
            }
        });

    }

    /**
     * load search list with keyword
     */
    private void loadSearchResults(String session, String key) {
        // Paging restarts at page 1, and clearing lastPage lets scrolling request page 2 of the
        // search.
        notifications = new ArrayList<>();
        page = 1;
        lastPage = false;
        layoutLoading.setVisibility(View.VISIBLE);
        ready = false;
        // The request uses getSession(); the session argument is only handed to the new adapter on
        // success.
        searchCall = BaseApplication.apiClient.searchMessageByTitle(getSession(),
                new KeySearchV2Request(key), page, getLanguage());
        searchCall.enqueue(new Callback<ScheduleResponse>() {

            @Override
            public void onResponse(Call call, Response response) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                listResponse = (ScheduleResponse) response.body();
                if (listResponse == null) {
                    UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_error_api));
                } else {
                    if (listResponse.getStatusCode().equals("0")) {
                        // Setting filterType to "7" is what makes refresh and loadNextPage use the
                        // search endpoint with searchKeyword.
                        filterType = "7";
                        // The search bar closes only on success; on an error status it stays open
                        // and the message shows below it.
                        normalLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                        notifications = listResponse.getData().getLogs();
                        adapter = new NotificationAdapter(NotificationsActivity.this, notifications, session, adapterListener);
                        notifyList.setAdapter(adapter);
                        notifyList.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the no-result text's space in the layout, whereas
                        // loadMessages uses GONE.
                        tvNoResult.setVisibility(View.INVISIBLE);
                        imgNoData.setVisibility(View.GONE);
                        if (filterItems != null) {
                            // Marks the first filter item selected and puts its label in the
                            // toolbar. This is skipped when the filters have not been built yet.
                            selectFilter(filterItems, 0);
                        }
                    } else {
                        // Any status other than "0" replaces the list with the server message, and
                        // status "6" also shows the no-data image.
                        tvNoResult.setText(listResponse.getMessage());
                        tvNoResult.setVisibility(View.VISIBLE);
                        notifyList.setVisibility(View.GONE);

                        if (listResponse.getStatusCode().equals("6")) {
                            imgNoData.setVisibility(View.VISIBLE);
                        } else {
                            imgNoData.setVisibility(View.GONE);
                        }

                        if (listResponse.getStatusCode().equals("3")) {
                            Intent intentResult = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt(Constants.ActionKeys.ACTION, 23);
                            mBundle.putString(Constants.BundleKeys.MESSAGE, listResponse.getMessage());
                            intentResult.putExtras(mBundle);
                            setResult(RESULT_OK, intentResult);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();
                        }
                    }
                }
                // ready returns to true after any body, including status "3" when the activity is
                // already finishing.
                ready = true;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_error_api));
                ready = true;
            }
        });
    }

    /**
     * load list by message type
     */
    public void loadMessages(String filterType) {
        // Same reset as loadSearchResults. The filterType parameter shadows the field, so a choice
        // that should last must also be assigned to the field, as the filter dialog does.
        notifications = new ArrayList<>();
        page = 1;
        lastPage = false;
        layoutLoading.setVisibility(View.VISIBLE);
        ready = false;
        listCall = BaseApplication.apiClient.messages(getSession(),
                new MessageTypeRequest(filterType), page, getLanguage());
        listCall.enqueue(new Callback<ScheduleResponse>() {

            @Override
            public void onResponse(Call call, Response response) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                listResponse = (ScheduleResponse) response.body();

                if (listResponse == null) {
                    // A null body leaves the previous adapter and views in place and only shows a
                    // toast.
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                } else {
                    if (listResponse.getStatusCode().equals("0")) {
                        // The adapter is rebuilt on each page-1 load and is given notifications
                        // itself, which loadNextPage later appends to.
                        notifications = listResponse.getData().getLogs();
                        adapter = new NotificationAdapter(NotificationsActivity.this, notifications,
                                getSession(), adapterListener);
                        notifyList.setAdapter(adapter);
                        notifyList.setVisibility(View.VISIBLE);
                        tvNoResult.setVisibility(View.GONE);
                        imgNoData.setVisibility(View.GONE);
                    } else {
                        tvNoResult.setText(listResponse.getMessage());
                        tvNoResult.setVisibility(View.VISIBLE);
                        notifyList.setVisibility(View.GONE);

                        if (listResponse.getStatusCode().equals("6")) {
                            imgNoData.setVisibility(View.VISIBLE);
                        } else {
                            imgNoData.setVisibility(View.GONE);
                        }

                        if (listResponse.getStatusCode().equals("3")) {
                            Intent intentResult = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt(Constants.ActionKeys.ACTION, 23);
                            mBundle.putString(Constants.BundleKeys.MESSAGE, listResponse.getMessage());
                            intentResult.putExtras(mBundle);
                            setResult(RESULT_OK, intentResult);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();
                        }
                    }
                }
                ready = true;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                ready = true;
            }
        });
    }

    /**
     * load the next page of the list shown (search results or messages of the filter type) and
     * append it
     */
    private void loadNextPage() {
        // page is raised before the call and lowered again on failure, so it matches the last page
        // shown. Example: after page 1, a failed request moves page from 1 to 2 and back to 1.
        ready = false;
        page += 1;
        // Paging uses the small progress bar instead of the full loading overlay, so the list
        // stays visible.
        progressBar.setVisibility(View.VISIBLE);
        // Assigned to listCall so onDestroy cancels it. The search endpoint is used only while a
        // search result is shown with a non-empty keyword; otherwise the current type filter is
        // used.
        listCall = filterType.equals("7") && !searchKeyword.equals("")
                ? BaseApplication.apiClient.searchMessageByTitle(getSession(), new KeySearchV2Request(searchKeyword), page, getLanguage())
                : BaseApplication.apiClient.messages(getSession(), new MessageTypeRequest(filterType), page, getLanguage());
        listCall.enqueue(new Callback<ScheduleResponse>() {

            @Override
            public void onResponse(Call call, Response response) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                ScheduleResponse more = (ScheduleResponse) response.body();
                // An empty page, a status other than "0" or a null body all count as the end of
                // the list.
                if (more != null && more.getStatusCode().equals("0") && !more.getData().getLogs().isEmpty()) {
                    notifications.addAll(more.getData().getLogs());
                    // notifyDataSetChanged is enough here because notifications is the same list
                    // the adapter was built with.
                    adapter.notifyDataSetChanged();
                } else {
                    lastPage = true;
                }
                ready = true;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                page -= 1;
                // A failure also stops paging, so scrolling does not retry; a fresh load or
                // refresh clears lastPage again.
                lastPage = true;
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                ready = true;
            }
        });
    }

    @Override
    public void onModemDetailAction(Bundle data) {
        // Handles actions from the modem detail fragment. Code 15 goes back; 16, 21 and 22 open
        // the reboot, reset and activate confirmations; and 23 finishes with a result. Code 25
        // opens ChangeNameWifiActivity for request 8, 26 opens ChangePasswordWifiActivity for
        // request 9, and 27 opens a list dialog.
        if (data == null) {
            return;
        }

        int action = data.getInt(Constants.ActionKeys.ACTION);
        Bundle mBundle;
        switch (action) {
            case 15:
                // With entries on the fragment back stack this only pops one; with none it leaves
                // for HomeActivity.
                onBackPressed();
                break;
            case 16:
                mBundle = new Bundle();
                // Each confirmation gets the session, language and contract id. This activity
                // implements ConfirmDialog.ConfirmListener, and its onConfirmResult handles the
                // outcome codes.
                mBundle.putInt(Constants.BundleKeys.DIALOG_TYPE, Constants.DialogType.REBOOT);
                mBundle.putString(Constants.BundleKeys.SESSION, getSession());
                mBundle.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                mBundle.putString(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                ConfirmDialog.newInstance(mBundle).show(getSupportFragmentManager(), Constants.FragmentTags.CONFIRM_DIALOG);
                break;
            case 21:
                mBundle = new Bundle();
                mBundle.putInt(Constants.BundleKeys.DIALOG_TYPE, Constants.DialogType.RESET);
                mBundle.putString(Constants.BundleKeys.SESSION, getSession());
                mBundle.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                mBundle.putString(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                ConfirmDialog.newInstance(mBundle).show(getSupportFragmentManager(), Constants.FragmentTags.CONFIRM_DIALOG);
                break;
            case 22:
                mBundle = new Bundle();
                mBundle.putInt(Constants.BundleKeys.DIALOG_TYPE, Constants.DialogType.ACTIVATE);
                mBundle.putString(Constants.BundleKeys.SESSION, getSession());
                mBundle.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                mBundle.putString(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                ConfirmDialog.newInstance(mBundle).show(getSupportFragmentManager(), Constants.FragmentTags.CONFIRM_DIALOG);
                break;
            case 23:
                Intent intentResult = new Intent();
                Bundle mBundleResult = new Bundle();
                mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                mBundleResult.putString(Constants.BundleKeys.MESSAGE, data.getString(Constants.BundleKeys.MESSAGE));
                intentResult.putExtras(mBundleResult);
                setResult(RESULT_OK, intentResult);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            case 25:
                Intent intent = new Intent(this, ChangeNameWifiActivity.class);
                intent.putExtra(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                intent.putExtra(Constants.BundleKeys.WIFI_NAME, data.getString(Constants.BundleKeys.WIFI_NAME));
                intent.putExtra(Constants.BundleKeys.SESSION, getSession());
                startActivityForResult(intent, 8);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 26:
                Intent intentPass = new Intent(this, ChangePasswordWifiActivity.class);
                intentPass.putExtra(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                intentPass.putExtra(Constants.BundleKeys.SESSION, getSession());
                startActivityForResult(intentPass, 9);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 27:
                Bundle listArgs = new Bundle();
                // The list dialog type is passed as the bare number 5. This activity implements
                // ListDialogFragment.ResultListener, whose onResult handles what comes back.
                listArgs.putInt(Constants.BundleKeys.DIALOG_TYPE, 5);
                listArgs.putString(Constants.BundleKeys.SESSION, getSession());
                listArgs.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                listArgs.putString(Constants.BundleKeys.CONTRACT_ID, data.getString(Constants.BundleKeys.CONTRACT_ID));
                ListDialogFragment.newInstance(listArgs).show(getSupportFragmentManager(), Constants.FragmentTags.LIST_DIALOG);
                break;
        }
    }

    @Override
    public void onConfirmResult(Bundle bundle) {
        // Handles outcome codes from the confirm dialogs. Codes 17 and 18 show or hide the overlay
        // without touching ready, and 19 opens OTP activation for request 3. Code 20 removes the
        // detail fragment and reloads through loadConfigs, and 23 finishes with a result.
        if (bundle == null) {
            return;
        }
        int action = bundle.getInt(Constants.ActionKeys.ACTION);
        if (action == 17) {
            layoutLoading.setVisibility(View.VISIBLE);
        } else if (action == 18) {
            layoutLoading.setVisibility(View.GONE);
        } else if (action == 19) {
            Intent toActive = new Intent(this, ActiveOtpModemActivity.class);
            Bundle otpArgs = new Bundle();
            otpArgs.putString(Constants.BundleKeys.OTP_DATA, bundle.getString(Constants.BundleKeys.OTP_DATA));
            otpArgs.putString(Constants.BundleKeys.CONTRACT_ID, bundle.getString(Constants.BundleKeys.CONTRACT_ID));
            otpArgs.putString(Constants.BundleKeys.SESSION, getSession());
            toActive.putExtras(otpArgs);
            startActivityForResult(toActive, 3);
        } else if (action == 20) {
            if (detailFragment != null) {
                // commitAllowingStateLoss lets the removal proceed even if the activity state has
                // already been saved.
                getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            }
            UiUtils.showCustomToastShort(getApplicationContext(), bundle.getString(Constants.BundleKeys.MESSAGE));
            loadConfigs();
        } else if (action == 23) {
            Intent intentResult = new Intent();
            Bundle mBundleResult = new Bundle();
            mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
            mBundleResult.putString(Constants.BundleKeys.MESSAGE, bundle.getString(Constants.BundleKeys.MESSAGE));
            intentResult.putExtras(mBundleResult);
            setResult(RESULT_OK, intentResult);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (action == 20) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt(Constants.ActionKeys.ACTION, 20);
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        // The list dialog reports only overlay changes (17 and 18) and the finishing action 23;
        // other codes are ignored.
        if (bundle == null) {
            return;
        }

        int action = bundle.getInt(Constants.ActionKeys.ACTION);
        switch (action) {
            case 17:
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            case 18:
                layoutLoading.setVisibility(View.GONE);
                break;
            case 23:
                Intent intentResult = new Intent();
                Bundle mBundleResult = new Bundle();
                mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                mBundleResult.putString(Constants.BundleKeys.MESSAGE, bundle.getString(Constants.BundleKeys.MESSAGE));
                intentResult.putExtras(mBundleResult);
                setResult(RESULT_OK, intentResult);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from OTP activation (3), support (7), Wi-Fi name (8) and Wi-Fi password
        // (9). Action 23 passes the message up and finishes, and action 20 passes 20 up and
        // finishes. Any other action, including a missing ACTION read as -1, keeps the screen
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                if (data != null) {
                    int action = data.getIntExtra(Constants.ActionKeys.ACTION, -1);
                    if (action == 23) {
                        Intent intentResult = new Intent();
                        Bundle mBundleResult = new Bundle();
                        mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundleResult.putString(Constants.BundleKeys.MESSAGE,
                                data.getStringExtra(Constants.BundleKeys.MESSAGE));
                        intentResult.putExtras(mBundleResult);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else if (action == 20) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 20);
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                }
            } else if (requestCode == 8) {
                if (data != null) {
                    int action = data.getIntExtra(Constants.ActionKeys.ACTION, -1);
                    if (action == 23) {
                        Intent intentResult = new Intent();
                        Bundle mBundleResult = new Bundle();
                        mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundleResult.putString(Constants.BundleKeys.MESSAGE,
                                data.getStringExtra(Constants.BundleKeys.MESSAGE));
                        intentResult.putExtras(mBundleResult);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else if (action == 20) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 20);
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                }
            } else if (requestCode == 9) {
                if (data != null) {
                    int action = data.getIntExtra(Constants.ActionKeys.ACTION, -1);
                    if (action == 23) {
                        Intent intentResult = new Intent();
                        Bundle mBundleResult = new Bundle();
                        mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundleResult.putString(Constants.BundleKeys.MESSAGE,
                                data.getStringExtra(Constants.BundleKeys.MESSAGE));
                        intentResult.putExtras(mBundleResult);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else if (action == 20) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 20);
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                }
            } else if (requestCode == 7) {
                if (data != null) {
                    int action = data.getIntExtra(Constants.ActionKeys.ACTION, -1);
                    if (action == 23) {
                        Intent intentResult = new Intent();
                        Bundle mBundleResult = new Bundle();
                        mBundleResult.putInt(Constants.ActionKeys.ACTION, 23);
                        mBundleResult.putString(Constants.BundleKeys.MESSAGE,
                                data.getStringExtra(Constants.BundleKeys.MESSAGE));
                        intentResult.putExtras(mBundleResult);
                        setResult(RESULT_OK, intentResult);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    } else if (action == 20) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt(Constants.ActionKeys.ACTION, 20);
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                }
            }

        }
    }

    /**
     * Fetches the modem status for the contract id and opens ModemDetailFragment full screen only
     * when getModemStatus equals "Online" exactly; every other outcome shows a toast or finishes.
     * The result is always true and says nothing about the outcome.
     */
    private boolean checkModemStatus(String id) {
        layoutLoading.setVisibility(View.VISIBLE);
        ready = false;
        modemCall = BaseApplication.apiClient
                .wifiInfo(getSession(), new ContractDetailRequest(id), getLanguage());
        modemCall.enqueue(new Callback<StatusDetailResponse>() {

            @Override
            public void onResponse(Call call, Response response) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                ready = true;
                layoutLoading.setVisibility(View.GONE);
                StatusDetailResponse statusResponse = (StatusDetailResponse) response.body();
                if (statusResponse == null) {
                    // A missing body is reported with the modem-offline message rather than the
                    // API-error message.
                    UiUtils.showCustomToastShort(activity, activity.getString(R.string.now_modem_offline));
                } else if (statusResponse.getStatusCode().equals("0")) {
                    if (statusResponse.getData().getModemInfo().getModemStatus().equals("Online")) {
                        Bundle args = new Bundle();
                        args.putString(Constants.BundleKeys.CONTRACT_ID, id);
                        args.putString(Constants.BundleKeys.SESSION, getSession());
                        args.putString(Constants.BundleKeys.LANGUAGE, getLanguage());
                        // Kept in detailFragment so that action 20 in onConfirmResult can remove
                        // this fragment.
                        detailFragment = ModemDetailFragment.newInstance(args);
                        UiUtils.replaceWithSlideRight(NotificationsActivity.this.getSupportFragmentManager().beginTransaction(),
                                R.id.layoutContainFragmentFullScreen, detailFragment, Constants.FragmentTags.MODEM_DETAIL);
                    } else {
                        UiUtils.showCustomToastShort(activity, activity.getString(R.string.now_modem_offline));
                    }
                } else if (statusResponse.getStatusCode().equals("3")) {
                    Intent intentResult = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt(Constants.ActionKeys.ACTION, 23);
                    mBundle.putString(Constants.BundleKeys.MESSAGE, statusResponse.getMessage());
                    intentResult.putExtras(mBundle);
                    setResult(RESULT_OK, intentResult);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
                } else {
                    UiUtils.showShortToast(activity, statusResponse.getMessage());
                }
                // After any body, including status "3", the list reloads through the static
                // refreshListener that initViews set; a failure skips the reload.
                refreshListener.refresh();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                ready = true;
                layoutLoading.setVisibility(View.GONE);
                // A failure is reported as no connection, unlike the API-error toast used by the
                // list loads.
                UiUtils.showCustomToastShort(activity, activity.getString(R.string.snack_bar_message_no_connection));
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack, such as the modem detail, are closed first; only with an
        // empty stack does back leave for HomeActivity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (edtSearch.requestFocus()) {
                UiUtils.hideKeyboard(activity);
            }
            Intent homeIntent = new Intent(NotificationsActivity.this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and drops the
            // activities above it instead of stacking a new copy.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        Intent homeIntent;
        switch (v.getId()) {
            // Toolbar back goes straight to HomeActivity without popping fragments, unlike the
            // system back key.
            case R.id.imgBack_toolbar:
                homeIntent = new Intent(NotificationsActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.imgFilter:
                // A tap is ignored while debounced or offline. While a load is still running the
                // debounce starts but no dialog opens.
                if (clickable && UiUtils.checkNetwork(NotificationsActivity.this)) {
                    debounceClicks();
                    if (ready) {
                        showFilterDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // While a network connection exists, destroying this screen starts HomeActivity, unless
        // it was finished (back has started Home already, a result goes back to it) or is only
        // being recreated for a configuration change.
        if (!isFinishing() && !isChangingConfigurations() && UiUtils.isNetworkConnected(this.getApplicationContext())) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // The listener belongs to this activity's view tree, so it is detached here along with the
        // reference.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;

        // Each stored call is cancelled so that late callbacks find call.isCanceled() set and return
        // early; pendingCall is the contract list from loadContracts.
        if (contractsCall != null) {
            contractsCall.cancel();
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (searchCall != null) {
            searchCall.cancel();
        }
        if (listCall != null) {
            listCall.cancel();
        }

        if (modemCall != null) {
            modemCall.cancel();
        }

        if (adapter != null) {
            // The adapter's own requests are cancelled through cancelRequest as well.
            adapter.cancelRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the keyboard state last seen by the layout listener: the keyboard is shown
        // again if it was up and hidden otherwise. The 100 ms delay runs the focus and input call
        // after onResume has returned.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (keyboardVisible) {
            edtSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtSearch.requestFocus();
                    inputMethodManager.showSoftInput(edtSearch, 0);
                }
            }, 100);
        } else {
            if (edtSearch != null) {
                edtSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edtSearch.requestFocus();
                        inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    }
                }, 100);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses.
        if (edtSearch.requestFocus()) {
            UiUtils.hideKeyboard(activity);
        }
    }

    /**
     * shown filter dialog
     */
    private void showFilterDialog() {
        // Builds a full-width dialog pinned to the bottom with a dimmed background, fills it with
        // the filter items, and sets ready back when it is cancelled.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_filter_notify, null);
        ListView lvFilter = dialogView.findViewById(R.id.lvPopup);
        final TextView tvClose = dialogView.findViewById(R.id.tvClose_popup);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window attributes are copied after show() and written back, so width, height,
        // gravity and dim replace the dialog's defaults.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // A dimAmount of 0.5 darkens what is behind the dialog by half; FLAG_DIM_BEHIND below
        // turns dimming on.
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // The dialog is built from allowPayment as it is now, so a type loaded later changes the
        // list the next time the dialog opens.
        bindFilterList(lvFilter, dialog, allowPayment);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The close text, the back key and each item choice all end in cancel, so ready is
                // true once the dialog closes, even right after an item has started loadMessages.
                ready = true;
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * check type contract to mapping list
     */
    private void bindFilterList(ListView filterList, Dialog dialog, int allowPayment) {
        // Uses the same test as buildFilters, where only 1 selects the list with the payment item,
        // so the binder matches the items built for that value.
        if (allowPayment == 1) {
            bindFullFilterList(filterList, dialog);
        } else {
            bindShortFilterList(filterList, dialog);
        }
    }

    /**
     * build the filter items for the contract type
     */
    private void buildFilters(int allowPayment) {
        // The items are recreated with the first (all) item selected. The full list has six items
        // and the short list five, and their order must match the position switches in the bind
        // methods. The Modem label is a literal string, not a resource like the others.
        if (allowPayment == 1) {
            filterItems = new ArrayList<>();
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_all), true));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_payment)));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_report)));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_advertisement)));
            filterItems.add(new SelectableItem("Modem"));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_information)));
        } else {
            filterItems = new ArrayList<>();
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_all), true));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_report)));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_advertisement)));
            filterItems.add(new SelectableItem("Modem"));
            filterItems.add(new SelectableItem(getString(R.string.notification_screen_filter_information)));
        }
    }

    /**
     * bind filter list without payment
     */
    private void bindShortFilterList(ListView filterList, final Dialog dialog) {
        // Before buildFilters has run, the dialog opens with no items.
        if (filterItems == null) return;
        filterAdapter = new SelectableArrayAdapter(activity, R.layout.item_popup_filter, filterItems);
        filterAdapter.setNotifyOnChange(true);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UiUtils.checkNetwork(NotificationsActivity.this)) {
                    // The selection and toolbar title change before the network load, so they
                    // update even if the load fails.
                    selectFilter(filterItems, position);
                    filterAdapter.notifyDataSetChanged();
                    // Short list positions map to type codes: 0 all gives "0", 1 report gives "1",
                    // 2 advertisement gives "3", 3 Modem gives "4" and 4 information gives "5".
                    // Each label gets the same code as in the full list, which only adds payment.
                    switch (position) {
                        case 1:
                            filterType = "1";
                            loadMessages(filterType);
                            break;
                        case 2:
                            filterType = "3";
                            loadMessages(filterType);
                            break;
                        case 3:
                            filterType = "4";
                            loadMessages(filterType);
                            break;
                        case 4:
                            filterType = "5";
                            loadMessages(filterType);
                            break;
                        default:
                            filterType = "0";
                            loadMessages(filterType);
                            break;
                    }
                    // cancel fires the dialog's cancel listener, which sets ready back to true.
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * bind all filter
     */
    private void bindFullFilterList(ListView filterList, final Dialog dialog) {
        if (filterItems == null) return;
        filterAdapter = new SelectableArrayAdapter(activity, R.layout.item_popup_filter, filterItems);
        filterAdapter.setNotifyOnChange(true);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (UiUtils.checkNetwork(NotificationsActivity.this)) {
                    selectFilter(filterItems, position);
                    filterAdapter.notifyDataSetChanged();
                    // Full list positions map to type codes: 0 all gives "0", 1 payment gives "2",
                    // 2 report gives "1", 3 advertisement gives "3", 4 Modem gives "4" and 5
                    // information gives "5". Example: tapping position 1 loads type "2".
                    switch (position) {
                        case 1:
                            filterType = "2";
                            loadMessages(filterType);
                            break;
                        case 2:
                            filterType = "1";
                            loadMessages(filterType);
                            break;
                        case 3:
                            filterType = "3";
                            loadMessages(filterType);
                            break;
                        case 4:
                            filterType = "4";
                            loadMessages(filterType);
                            break;
                        case 5:
                            filterType = "5";
                            loadMessages(filterType);
                            break;
                        default:
                            filterType = "0";
                            loadMessages(filterType);
                            break;
                    }
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * set selected position
     */
    private void selectFilter(ArrayList<SelectableItem> items, int position) {
        // When position is in range, exactly one item ends up selected and the toolbar shows its
        // label. An out-of-range position clears every selection and leaves the title unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (position == i) {
                items.get(i).setSelected(true);
                toolbarTitle.setText(items.get(i).getText());
            } else {
                items.get(i).setSelected(false);
            }
        }

    }

    /**
     * Static, so it outlives this activity and is overwritten by each new instance's initViews;
     * checkModemStatus calls it after every status response.
     */
    public static RefreshListener refreshListener;

    /**
     * A single reload hook with no arguments.
     */
    public interface RefreshListener {
        void refresh();
    }

}
