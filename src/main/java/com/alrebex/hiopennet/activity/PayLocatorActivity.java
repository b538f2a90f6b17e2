/*
 * Runs a two-tab screen, with a customer-service tab and a payment-location map tab, and acts as
 * the coordinator that its child fragments and dialogs report to through Bundles carrying an
 * integer action code. A position comes either from the fused location provider or from contract
 * coordinates fetched from the server. The provider is started by connectLocationClient and
 * stopped after the first fix in onLocationChanged; the server lookup is used when GPS or
 * permission is missing. Both paths fill the latitude and longitude fields that the store searches
 * read. The searches, by district or nearby, keep their response in gps and push offices into the
 * map fragment or the store-list fragment. City and district pickers are filled from server lists,
 * and a server status "3" in most responses ends the screen through finishWithMessage.
 */
package com.alrebex.hiopennet.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter2.PagerFragmentAdapter;
import com.alrebex.hiopennet.contact.ContactFragment;
import com.alrebex.hiopennet.contact.LocatorFragment;
import com.alrebex.hiopennet.contact.NearestLocationFragment;
import com.alrebex.hiopennet.contact.SelectLocatorFragment;
import com.alrebex.hiopennet.dialog.ConfirmDialog;
import com.alrebex.hiopennet.dialog.ListDialogFragment;
import com.alrebex.hiopennet.model.GPS;
import com.alrebex.hiopennet.model.InfoResponse;
import com.alrebex.hiopennet.model.ListArrayResponse;
import com.alrebex.hiopennet.model.ListResponse;
import com.alrebex.hiopennet.model.request.ContractPlanRequest;
import com.alrebex.hiopennet.model.request.DistrictLocationRequest;
import com.alrebex.hiopennet.model.request.LocationRequest2;
import com.alrebex.hiopennet.model.request.StateProvinceRequest;
import com.alrebex.hiopennet.util.ActivityUtils;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each listener method reads the ACTION int from the incoming Bundle and switches on it. A code
 * with no matching case does nothing, and so does a null Bundle.
 */
public class PayLocatorActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ConfirmDialog.ConfirmListener,
        ListDialogFragment.ResultListener,
        ContactFragment.ContactListener,
        NearestLocationFragment.LocationListener2,
        LocatorFragment.LocatorListener,
        SelectLocatorFragment.SelectLocatorNavigator {
    /**
     * Lets onRequestPermissionsResult tell the call-phone request apart from the location request,
     * since it is checked first.
     */
    private static int REQUEST_CALL_PHONE = 1;
    /**
     * Never assigned, so it holds the int default 0. This is the request code passed with the
     * location permission request and matched in onRequestPermissionsResult.
     */
    private static int REQUEST_LOCATION_PERMISSION;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerFragmentAdapter pagerAdapter;
    private TextView titleView;
    private ImageView backButton;
    private Activity activity;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout rootLayout;
    private GoogleApiClient googleApiClient;
    /**
     * Created anew for each action 6 event and shown in the full-screen container over the pager.
     */
    private NearestLocationFragment fullScreenFragment;
    /**
     * Null until showNearbyStores creates it. Later picker results and searches write into
     * whichever instance was created last.
     */
    private SelectLocatorFragment storeListFragment;
    private LocatorFragment locatorFragment;
    private ContactFragment serviceFragment;
    /**
     * The pickers are kept in fields so that asynchronous city and district loads can hand their
     * data to the dialog that is still open.
     */
    private ListDialogFragment cityPicker;
    private ListDialogFragment districtPicker;
    /**
     * Holds the last non-null provinces body. While it is set, action 40 shows its data instead of
     * calling the server again.
     */
    private ListArrayResponse cityResponse;
    private ListResponse districtResponse;
    /**
     * Last store-search body. A non-null value stops showNearbyStores from starting another nearby
     * search when no district is chosen.
     */
    private GPS gps;
    /**
     * sessionId and language stay null until the delayed setup in onCreate runs; actions 40 and 41
     * do nothing while either is null.
     */
    private String sessionId;
    private String language;
    private String contractId;
    /**
     * An empty string means no district or city is chosen. districtId and cityCode are compared
     * with equals(""), and the names go into the store-list fragment's bundle.
     */
    private String districtId = "";
    private String cityCode = "";
    private String districtName = "";
    private String cityName = "";
    /**
     * Zero in either coordinate counts as unknown. showNearbyStores then fetches the contract
     * coordinates from the server.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Kept across the CALL_PHONE permission request so that the grant branch of
     * onRequestPermissionsResult can dial the same number.
     */
    private String phoneNumber = "";
    /**
     * Only the coordinates call started by showNearbyStores is held here, so it is the only
     * request that onDestroy cancels.
     */
    private Call locationCall;

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy makes that call's onResponse return early through its
        // isCanceled check, so it does not open a fragment on a screen that is going away.
        if (locationCall != null) locationCall.cancel();
        super.onDestroy();
    }

    /**
     * Must run before any handler touches the views. The back arrow's clicks go to onClick.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.tabPay_locator);
        viewPager = findViewById(R.id.viewpagerPay_locator);
        titleView = findViewById(R.id.tvTitle_toolbar);
        toolbarLayout = findViewById(R.id.ctrToolbar_paylocator);
        rootLayout = findViewById(R.id.rootLayout);
        backButton = findViewById(R.id.imgBack_toolbar);
        backButton.setOnClickListener(this);
    }

    /**
     * Public setter that action 44 uses. Nonzero values make showNearbyStores skip the server
     * lookup.
     */
    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_locator);
        ActivityUtils.setup(this);
        // Sử dụng Handler để tạo độ trễ 100ms trước khi khởi tạo dữ liệu ban đầu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Everything here runs 100 ms after onCreate, so activity, contractId, the views,
                // the fragments, sessionId and language all stay null until then. Because
                // setupTabs also runs here, no child fragment exists to send events before this
                // point.
                activity = PayLocatorActivity.this;
                // With no extras, contractId stays null and is passed on unchanged to the
                // fragments and to ContractPlanRequest.
                if (getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                    contractId = bundle.getString(Constants.BundleKeys.CONTRACT_ID);
                }
                initViews();
                titleView.setText(getString(R.string.contact));
                // Must come after activity is assigned, because setupTabs reads the preferences
                // through that field.
                setupTabs();
                // sessionId and language are read after setupTabs. The fragments therefore get
                // their own copies of the same preference values through the bundle, not these
                // fields.
                sessionId = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session));
                language = UiUtils.getLanguage(activity);
            }
        }, 100);
    }

    /*
     * Initialize the tab layouts and fragments include locator fragment and customer service fragment
     */
    private void setupTabs() {
        // Reusing the adapter and clearing it keeps repeated setups from stacking duplicate tabs.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        } else pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
        // One Bundle with the contract id, session and language is shared by both fragments'
        // newInstance calls.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BundleKeys.CONTRACT_ID, contractId);
        bundle.putString(Constants.BundleKeys.SESSION, UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session)));
        bundle.putString(Constants.BundleKeys.LANGUAGE, UiUtils.getLanguage(activity));
        // Tab order follows the addFragment order: contact first, then the locator map.
        serviceFragment = ContactFragment.newInstance(bundle);
        pagerAdapter.addFragment(serviceFragment, getString(R.string.customer_service));
        locatorFragment = LocatorFragment.newInstance(bundle);
        pagerAdapter.addFragment(locatorFragment, getString(R.string.pay_location_item_title));
        viewPager.setAdapter(pagerAdapter);
        // Builds the tab strip from the adapter's page titles and keeps it in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Receives events from LocatorFragment.
     */
    @Override
    public void onLocatorEvent(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            switch (action) {
                case 71:
                    // Reads the field rather than this, so the keyboard is hidden only once the
                    // delayed setup has assigned it.
                    Activity activity = this.activity;
                    if (activity != null) {
                        UiUtils.hideKeyboard(activity);
                    }
                    break;
                case 73:
                    // Builds the location client if needed, then starts the availability,
                    // permission and GPS checks that lead to a location fix.
                    connectLocationClient();
                    break;
                case 2:
                    // Shows confirm dialog type 15 carrying the phone number. onConfirmResult's
                    // action 30 reads a number from its Bundle and dials it.
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt(Constants.BundleKeys.DIALOG_TYPE, 15);
                    dialogArgs.putString(Constants.BundleKeys.PHONE_NUMBER, bundle.getString(Constants.BundleKeys.PHONE_NUMBER));
                    ConfirmDialog.newInstance(dialogArgs).show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                    break;
                case 61:
                    UiUtils.showError(this);
                    break;
                case 6:
                    // Hands the locator's own Bundle to the nearest-location fragment and slides
                    // it up over the pager.
                    fullScreenFragment = NearestLocationFragment.newInstance(bundle);
                    UiUtils.replaceWithSlideUp(getSupportFragmentManager().beginTransaction(), R.id.layoutPayLocatorFragmentFullScreen, fullScreenFragment, Constants.FragmentTags.NEAREST_LOCATION);
                    break;
                case 23:
                    finishWithMessage(bundle.getString(Constants.BundleKeys.MESSAGE));
                    break;
                case 5:
                    // Action 5 slides the toolbar back to its resting place and anchors the
                    // pager's top to the toolbar's bottom again.
                    toolbarLayout.animate().translationY(0);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(rootLayout);
                    // Clearing the old top constraint first leaves the pager with only the new
                    // one.
                    constraintSet.clear(viewPager.getId(), ConstraintSet.TOP);
                    constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, toolbarLayout.getId(), ConstraintSet.BOTTOM);
                    constraintSet.applyTo(rootLayout);
                    break;
                case 4:
                    // Action 4 is the reverse of action 5. The toolbar moves up by its own height
                    // (a 56 px toolbar gets translationY -56), and the pager's top is pinned to
                    // the parent so the pager takes over the freed space.
                    toolbarLayout.animate().translationY(-toolbarLayout.getHeight());
                    constraintSet = new ConstraintSet();
                    constraintSet.clone(rootLayout);
                    constraintSet.clear(viewPager.getId(), ConstraintSet.TOP);
                    constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    constraintSet.applyTo(rootLayout);
                    break;
                case 44:
                    // A missing key yields 0, which showNearbyStores later treats as an unknown
                    // coordinate.
                    setCoordinates(bundle.getDouble(Constants.BundleKeys.LATITUDE, 0), bundle.getDouble(Constants.BundleKeys.LONGITUDE, 0));
                    break;
                case 10:
                    // Runs the availability check directly. Unlike action 73, it does not build
                    // googleApiClient first.
                    checkPlayServices();
                    break;
                case 8:
                    showNearbyStores();
                    break;
                case 9:
                    Bundle dialogData = new Bundle();
                    // Dialog type 17 is the same dialog that checkLocationPermission shows when
                    // the GPS provider is off.
                    dialogData.putInt(Constants.BundleKeys.DIALOG_TYPE, 17);
                    ConfirmDialog.newInstance(dialogData)
                            .show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                    break;
            }
        }
    }

    /**
     * Second step of the location chain. SUCCESS moves on to the permission check,
     * SERVICE_VERSION_UPDATE_REQUIRED shows dialog 18, and every other status shows dialog 19.
     */
    private void checkPlayServices() {
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        switch (playServicesStatus) {
            case ConnectionResult.SUCCESS:
                checkLocationPermission();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // Cho phép người dùng cập nhật Google Play Services
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 18);
                ConfirmDialog.newInstance(bundle)
                        .show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                break;
            default:
                bundle = new Bundle();
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 19);
                ConfirmDialog.newInstance(bundle)
                        .show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                break;
        }
    }

    /**
     * Both fine and coarse permissions must be granted. With GPS on, connect leads to onConnected
     * and then onLocationChanged. Without permission, the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
                googleApiClient.connect();
            else {
                // With GPS off, dialog 17 is shown and the server coordinates are fetched at the
                // same time, so the map still gets a position while the dialog is open.
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, 17);
                ConfirmDialog.newInstance(bundle)
                        .show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                fetchCurrentLocation();
            }
        } else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /*
     * When GPS is unavailable, fetch the coordinates from the server and move the locator map there.
     */
    public void fetchCurrentLocation() {
        BaseApplication.apiClient.coordinatesByContractId(sessionId, new ContractPlanRequest(contractId)).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply has a null body, and this callback then does nothing.
                InfoResponse locationResponse = (InfoResponse) response.body();
                if (locationResponse != null) {
                    if (locationResponse.getStatusCode().equals("0")) {
                        // The coordinates arrive as strings and are parsed: "10.5" becomes 10.5.
                        // parseDouble throws NumberFormatException on a non-numeric string.
                        latitude = Double.parseDouble(locationResponse.getData().getLatitudeContract());
                        longitude = Double.parseDouble(locationResponse.getData().getLongitudeContract());
                        locatorFragment.moveCamera(latitude, longitude);
                    } else UiUtils.showShortToast(activity, locationResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Network or conversion failures show the no-connection toast.
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    /**
     * Only the GPS provider counts; a network-only location setting still returns false.
     */
    private boolean isGpsEnabled() {
        if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        return false;
    }

    /*
     * Open the store list fragment; when no coordinates are known yet, load them from the server first.
     */
    private void showNearbyStores() {
        // Either coordinate being exactly 0 triggers the server lookup. For example, latitude 0
        // with longitude 106.7 is still treated as unknown.
        if (latitude == 0 || longitude == 0) {
            // Kept in locationCall so that onDestroy can cancel it.
            locationCall = BaseApplication.apiClient.coordinatesByContractId(sessionId, new ContractPlanRequest(contractId));
            locationCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Stops a cancelled call from touching a screen that is being destroyed.
                    if (call == null || call.isCanceled()) return;
                    InfoResponse locationResponse = (InfoResponse) response.body();
                    if (locationResponse != null) {
                        // Status "0" means success. Status "3" ends the screen through
                        // finishWithMessage and hands the server message back to the caller.
                        if (locationResponse.getStatusCode().equals("0")) {
                            latitude = Double.parseDouble(locationResponse.getData().getLatitudeContract());
                            longitude = Double.parseDouble(locationResponse.getData().getLongitudeContract());
                            locatorFragment.moveCamera(latitude, longitude);

                            // Xử lý tìm kiếm cửa hàng, nếu quận/huyện đã được chọn thì tìm theo quận/huyện, mặc định là nearby stores
                            if (latitude != 0 && longitude != 0) {
                                // A chosen district takes priority. Otherwise the nearby search
                                // runs only when no earlier result is held in gps.
                                if (!districtId.equals("")) {
                                    loadStoresByDistrict(latitude, longitude, districtId);
                                } else if (gps == null) {
                                    loadNearbyStores(latitude, longitude);
                                }
                            }

                            // Tạo gói dữ liệu chứa tên quận/huyện và tỉnh/thành phố, truyền vào SelectLocatorFragment để hiển thị.
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.BundleKeys.DISTRICT_NAME, districtName);
                            bundle.putString(Constants.BundleKeys.CITY_NAME, cityName);
                            // A new list fragment is built each time, so it shows the current
                            // district and city names and replaces the full-screen container.
                            storeListFragment = SelectLocatorFragment.newInstance(bundle);
                            UiUtils.replaceWithSlideLeft(getSupportFragmentManager().beginTransaction(), R.id.layoutPayLocatorFragmentFullScreen, storeListFragment, Constants.FragmentTags.SELECT_LOCATOR);
                        } else if (locationResponse.getStatusCode().equals("3")) {
                            finishWithMessage(locationResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                }
            });
        } else {
            // Known coordinates skip the server. The search is started before storeListFragment is
            // assigned, but its callback runs on a later main-thread turn, after the assignment
            // below has taken place.
            if (!districtId.equals("")) {
                loadStoresByDistrict(latitude, longitude, districtId);
            } else if (gps == null) {
                loadNearbyStores(latitude, longitude);
            }
            Bundle bundle = new Bundle();
            bundle.putString(Constants.BundleKeys.DISTRICT_NAME, districtName);
            bundle.putString(Constants.BundleKeys.CITY_NAME, cityName);
            storeListFragment = SelectLocatorFragment.newInstance(bundle);
            UiUtils.replaceWithSlideLeft(getSupportFragmentManager().beginTransaction(), R.id.layoutPayLocatorFragmentFullScreen, storeListFragment, Constants.FragmentTags.SELECT_LOCATOR);
        }
    }

    @Override
    public void onLocationAction(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            switch (action) {
                case 6:
                    break;
                case 30:
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt(Constants.BundleKeys.DIALOG_TYPE, 15);
                    dialogArgs.putString(Constants.BundleKeys.PHONE_NUMBER, bundle.getString(Constants.BundleKeys.PHONE_NUMBER));
                    ConfirmDialog.newInstance(dialogArgs).show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                    break;
                case 7:
                    // Actions 7 and 67 both go back first, which closes the full-screen fragment
                    // before any routing happens.
                    onBackPressed();
                    break;
                case 67:
                    onBackPressed();
                    if (UiUtils.isNetworkConnected(getApplicationContext())) {
                        if (locatorFragment != null)
                            locatorFragment.routeToLocation(bundle.getDouble(Constants.BundleKeys.LATITUDE), bundle.getDouble(Constants.BundleKeys.LONGITUDE), bundle.getString(Constants.BundleKeys.PLACE_NAME));
                    } else
                        UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
            }
        }
    }

    @Override
    public void onNavigate(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            // Every event, whatever its action, schedules resetNavigation 2 s later on whichever
            // list fragment is current at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (storeListFragment != null) storeListFragment.resetNavigation();
                }
            }, 2000);
            switch (action) {
                case 30:
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt(Constants.BundleKeys.DIALOG_TYPE, 15);
                    dialogArgs.putString(Constants.BundleKeys.PHONE_NUMBER, bundle.getString(Constants.BundleKeys.PHONE_NUMBER));
                    ConfirmDialog.newInstance(dialogArgs).show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
                    break;
                case 67:
                    onBackPressed();
                    if (UiUtils.isNetworkConnected(getApplicationContext())) {
                        if (locatorFragment != null) {
                            // Unlike onLocationAction, this hands the stored gps result and the
                            // current coordinates to the map before routing.
                            locatorFragment.setGpsData(this.gps, latitude, longitude);
                            locatorFragment.routeToLocation(bundle.getDouble(Constants.BundleKeys.LATITUDE, 0), bundle.getDouble(Constants.BundleKeys.LONGITUDE, 0), bundle.getString(Constants.BundleKeys.PLACE_NAME));
                        }
                    } else
                        UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
                    break;
                case 27:
                    // The DIALOG_TYPE picks the picker. Type 13 opens cities with the current code
                    // preselected; type 14 opens districts, but only once a city is chosen.
                    int bundleAction = bundle.getInt(Constants.BundleKeys.DIALOG_TYPE);
                    if (bundleAction == 13) {
                        bundle = new Bundle();
                        bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, bundleAction);
                        bundle.putString(Constants.BundleKeys.SELECTED_CITY_CODE, cityCode);
                        cityPicker = ListDialogFragment.newInstance(bundle);
                        // Both pickers share the LIST_DIALOG tag.
                        cityPicker.show(getSupportFragmentManager(), Constants.FragmentTags.LIST_DIALOG);
                    } else if (bundleAction == 14) {
                        if (cityCode == null || cityCode.equals("")) {
                            UiUtils.showCustomToastShort(getApplicationContext(), getString(R.string.please_select_city));
                        } else {
                            bundle = new Bundle();
                            bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, bundleAction);
                            bundle.putString(Constants.BundleKeys.SELECTED_DISTRICT_ID, districtId);
                            districtPicker = ListDialogFragment.newInstance(bundle);
                            districtPicker.show(getSupportFragmentManager(), Constants.FragmentTags.LIST_DIALOG);
                        }
                    }
                    break;
                case 15:
                    onBackPressed();
                    break;

            }
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            switch (action) {
                // Dialog loại tỉnh/ thành phố, lấy danh sách tỉnh thành nếu chưa có.
                case 40:
                    if (sessionId != null && language != null) {
                        // The first request loads provinces from the server; later requests reuse
                        // the cached cityResponse.
                        if (cityResponse == null) {
                            loadCity(sessionId, language);
                        } else if (cityPicker != null) {
                            cityPicker.showCities(cityResponse.getData());
                        }
                    }
                    break;
                case 41:
                    if (sessionId != null && language != null) {
                        // Districts are not cached; each action 41 reloads them for the current
                        // cityCode.
                        if (cityCode != null && !cityCode.equals(""))
                            loadDistricts(sessionId, language, cityCode);
                    }
                    break;
                case 43:
                    // The chosen district is stored and its label shown. A search by district runs
                    // only when both coordinates are nonzero and the id is not empty.
                    districtId = bundle.getString(Constants.BundleKeys.DISTRICT_ID);
                    districtName = bundle.getString(Constants.BundleKeys.DISTRICT_NAME);
                    if (storeListFragment != null) storeListFragment.setDistrict(districtName, true);
                    // Tìm kiếm các cửa hàng theo quận/huyện
                    if (latitude != 0 && longitude != 0) {
                        if (!districtId.equals(""))
                            loadStoresByDistrict(latitude, longitude, districtId);
                    }
                    break;
                case 42:
                    // cityName is always updated, but cityCode and the district reset only when
                    // the list fragment exists and the code differs. With cityCode "01", picking
                    // "01" again keeps the district; picking "02" clears districtId and puts the
                    // default district label back with the flag false.
                    String tempCityCode = bundle.getString(Constants.BundleKeys.CITY_CODE);
                    cityName = bundle.getString(Constants.BundleKeys.CITY_NAME);

                    if (storeListFragment != null) {
                        if (!cityCode.equals(tempCityCode)) {
                            cityCode = tempCityCode;
                            districtId = "";
                            districtName = "";
                            // Cập nhật tên tỉnh thành phố vào -> cập nhật tên quận huyện
                            storeListFragment.setProvince(cityName);
                            storeListFragment.setDistrict(getString(R.string.district), false);
                        }
                    }
                    break;
                case 66:
                    if (storeListFragment != null) storeListFragment.resetNavigation();
                    break;
            }
        }
    }

    /*
     * Search the near stores based on the provided parameters
     */
    private void loadStoresByDistrict(double latitude, double longitude, String districtId) {
        // Coordinates are sent as strings built by "" + double, so 10.5 becomes "10.5" and very
        // small values take Java's exponent form, such as "1.0E-4".
        BaseApplication.apiClient.officeLocationsByDistrictId(sessionId, new DistrictLocationRequest(districtId, "" + latitude, "" + longitude), language).enqueue(new Callback<GPS>() {
            @Override
            public void onResponse(Call call, Response response) {
                // gps takes whatever body arrives, including a non-"0" status or null, and that
                // value then decides showNearbyStores' later choice.
                gps = (GPS) response.body();
                if (gps != null) {
                    if (gps.getStatusCode().equals("0")) {
                        // An empty office list leaves the list fragment as it was.
                        if (gps.getData().size() > 0) {
                            storeListFragment.showOffices(gps.getData());
                        }
                    } else if (gps.getStatusCode().equals("3")) {
                        finishWithMessage(gps.getMessage());
                    } else {
                        UiUtils.showCustomToastShort(activity, gps.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    /**
     * Fetches the provinces list for the city picker.
     */
    private void loadCity(String sessionId, String language) {
        BaseApplication.apiClient.provinces(sessionId, language).enqueue(new Callback<ListArrayResponse>() {
            @Override
            public void onResponse(Call call, Response response) {
                cityResponse = (ListArrayResponse) response.body();
                // An error response has no body.
                if (cityResponse == null) return;
                if (cityResponse.getStatusCode().equals("0")) {
                    // The data is shown only while both the list fragment and the city picker are
                    // attached; otherwise it waits in cityResponse for the next action 40.
                    if (cityPicker != null && storeListFragment.isAdded() && cityPicker.isAdded())
                        cityPicker.showCities(cityResponse.getData());
                } else if (cityResponse.getStatusCode().equals("3")) {
                    finishWithMessage(cityResponse.getMessage());
                } else {
                    UiUtils.showCustomToastShort(activity, cityResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    /**
     * Fetches the districts of the given city code for the district picker.
     */
    private void loadDistricts(String sessionId, String language, String cityCode) {
        BaseApplication.apiClient.districtByProvinceId(sessionId, new StateProvinceRequest(cityCode), language).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call call, Response response) {
                districtResponse = (ListResponse) response.body();
                // An error response has no body.
                if (districtResponse == null) return;
                if (districtResponse.getStatusCode().equals("0")) {
                    // Shown only when the district picker is still attached; a closed picker gets
                    // nothing.
                    if (districtPicker != null && districtPicker.isAdded())
                        districtPicker.showDistricts(districtResponse.getData());
                } else if (districtResponse.getStatusCode().equals("3")) {
                    finishWithMessage(districtResponse.getMessage());
                } else {
                    UiUtils.showCustomToastShort(activity, districtResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack_toolbar) {
            onBackPressed();
        }
    }

    @Override
    public void onContactAction(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            switch (action) {
                case 23:
                    finishWithMessage(bundle.getString(Constants.BundleKeys.MESSAGE));
                    break;
                case 30:
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt(Constants.BundleKeys.DIALOG_TYPE, 15);
                    dialogArgs.putString(Constants.BundleKeys.PHONE_NUMBER, bundle.getString(Constants.BundleKeys.PHONE_NUMBER));
                    ConfirmDialog.newInstance(dialogArgs).show(getSupportFragmentManager(), Constants.FragmentTags.DIALOG);
            }
        }
    }

    @Override
    public void onConfirmResult(Bundle bundle) {
        if (bundle != null) {
            int action = bundle.getInt(Constants.ActionKeys.ACTION);
            switch (action) {
                case 51:
                    // Opens the address stored in the install_and_update_googl_play string
                    // resource with an ACTION_VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.install_and_update_googl_play)));
                    startActivity(intent);
                    break;
                case 49:
                    // Request code 6 routes the return from location settings to onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case 66:
                    if (serviceFragment != null) serviceFragment.resetClickable();
                    break;
                case 30:
                    // The number is stored before dialing so that a permission prompt inside
                    // callPhone can be followed by the call.
                    phoneNumber = bundle.getString(Constants.BundleKeys.PHONE_NUMBER);
                    callPhone(phoneNumber);
                    break;
                case 53:
                    onBackPressed();
                    break;
                case 50:
                    // Taken only while GPS is off, and then falls back to the server coordinates
                    // for the store list.
                    if (!isGpsEnabled()) {
                        showNearbyStores();
                    }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            if (isGpsEnabled()) {
                if (googleApiClient != null) {
                    googleApiClient.connect();
                    return;
                }
            }
            showNearbyStores();
        }
    }

    /**
     * Without CALL_PHONE, this requests the permission and returns; the call is retried in
     * onRequestPermissionsResult using the phoneNumber field. When no app handles the intent,
     * nothing is shown.
     */
    private void callPhone(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            return;
        }
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is checked again by querying the permission itself, not by reading
        // grantResults.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
                    googleApiClient.connect();
                else {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            } else if (locatorFragment != null) showNearbyStores();
        }
    }

    /**
     * Returns RESULT_OK with action 23 and the message to the calling screen, then closes with the
     * reverse slide animation.
     */
    private void finishWithMessage(String message) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.ActionKeys.ACTION, 23);
        bundle.putString(Constants.BundleKeys.MESSAGE, message);
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, one more fragment back-stack entry is popped if any
        // remain.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the client only once, registering this activity for connection callbacks, then starts
     * the check chain, which ends in connect.
     */
    private void connectLocationClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        checkPlayServices();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for high-accuracy fixes every 2000 ms, with 1000 ms as the fastest rate. Only
            // the first fix is used, because onLocationChanged removes the updates.
            LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(2 * 1000).setFastestInterval(1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /*
     * Once a location fix arrives, load the nearby stores (or fall back to the server coordinates)
     * and stop the location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // A device fix always runs the nearby search, even if a district is already chosen.
            loadNearbyStores(latitude, longitude);
        } else fetchCurrentLocation();
        // Removing the updates and disconnecting after the first callback makes each lookup
        // one-shot. The next lookup has to go through the check chain again.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        googleApiClient.disconnect();
    }

    /**
     * Sends its result to the map fragment rather than the list. A failure is silent.
     */
    private void loadNearbyStores(double latitude, double longitude) {
        BaseApplication.apiClient.officeLocationsAlmost(sessionId,
                new LocationRequest2(latitude + "", longitude + ""), language).enqueue(new Callback<GPS>() {
            @Override
            public void onResponse(Call call, Response response) {
                gps = (GPS) response.body();
                if (gps != null) {
                    if (gps.getStatusCode().equals("0")) {
                        if (locatorFragment != null)
                            locatorFragment.setGpsData(gps, latitude, longitude);
                    } else if (gps.getStatusCode().equals("3")) {
                        finishWithMessage(gps.getMessage());
                    } else UiUtils.showCustomToastShort(activity, gps.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
            }
        });
    }
}
