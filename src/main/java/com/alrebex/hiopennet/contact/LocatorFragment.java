/*
 * Shows offices on a map, lets the user search office locations by address, and draws a route from
 * the current position to a chosen office. The host supplies the current position and an office
 * list through setGpsData, moveCamera and setCurrentLocation. showAllOffices, the search-result
 * callback and the info-bar click each build a directions URL and start a DownloadTask. That task
 * fetches the reply off the main thread and hands it to a ParserTask, which decodes it with
 * DirectionsParser and redraws markers and the route line in drawRoutes. Route endpoints, the
 * office list and the current coordinates live in fields shared by these steps, and user actions
 * reach the host as LocatorListener bundles.
 */
package com.alrebex.hiopennet.contact;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.adapter2.SearchResultAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.custom.MapStateCallback;
import com.alrebex.hiopennet.custom.TouchableMapFragment;
import com.alrebex.hiopennet.model.GPS;
import com.alrebex.hiopennet.model.LocationResponse;
import com.alrebex.hiopennet.model.output.OfficeLocation;
import com.alrebex.hiopennet.model.output.OutputGPS;
import com.alrebex.hiopennet.model.request.KeySearchRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement LocatorListener for events to reach it; otherwise listener
 * stays null and every event is dropped.
 */
public class LocatorFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private ConstraintLayout rootLayout;
    private TouchableMapFragment mapFragment;
    private RelativeLayout nearestHeaderLayout;
    private LinearLayout loadingLayout;
    private LinearLayout clearTextLayout;
    private LinearLayout findLocationLayout;
    private EditText searchEditText;
    private ImageView searchHistoryImage;
    private ImageView myLocationButton;
    private AppCompatActivity activity;
    private TextView addressText;
    private TextView phoneText;
    private TextView distanceText;
    /**
     * Null until onMapReady. moveCamera and the my-location button check it, while showAllOffices
     * and drawRoutes use it directly.
     */
    private GoogleMap googleMap = null;
    private BundleCallback responseCallback;
    private LocatorListener listener;
    private String contractId;
    private String session;
    private String language;
    /**
     * Office list from setGpsData. Its first entry feeds the info bar and the default route, and
     * many visibility checks require it to be non-null with at least one entry.
     */
    private GPS gpsResult;
    /**
     * Route endpoints and destination title, set before each DownloadTask starts and read later by
     * drawRoutes once the download and parse finish.
     */
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    /**
     * Built by showAllOffices and re-added by drawRoutes after it clears the map, so the
     * current-position marker survives a route redraw; stays null until showAllOffices runs.
     */
    private MarkerOptions myLocationMarkerOptions;
    private String destinationName;
    private ConstraintLayout officeListLayout;
    private ConstraintLayout searchContainerLayout;

    /**
     * Current position, 0.0/0.0 until setCurrentLocation, moveCamera or setGpsData sets it. It is
     * used as the route origin and for the my-location marker and camera.
     */
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;
    private RecyclerView resultsRecycler;
    private SearchResultAdapter resultAdapter;
    /**
     * Handed to SearchResultAdapter in setupRecyclerView and afterwards only changed in place
     * (clear, addAll, setDistance), so that same list object stays the one in use.
     */
    private ArrayList<OfficeLocation> searchResults = new ArrayList<>();
    private ArrayList<OfficeLocation> pendingResults = new ArrayList<>();
    /**
     * Tap guard: onClick and the search focus handler act only while this is true and set it
     * false. enableClicksDelayed restores it after 2000 ms, so taps inside that window are
     * ignored.
     */
    private boolean clickEnabled = true;

    /**
     * Looks up every view and wires listeners. It must run after inflation and before
     * setupRecyclerView, which uses resultsRecycler. The map is a child fragment, so it is found
     * through getChildFragmentManager rather than the view tree.
     */
    private void bindViews(View view) {
        nearestHeaderLayout = view.findViewById(R.id.rlHead_nearest);
        nearestHeaderLayout.setOnClickListener(this);
        addressText = view.findViewById(R.id.tvAddress);
        phoneText = view.findViewById(R.id.tvPhone_number);
        distanceText = view.findViewById(R.id.tvDistance);
        mapFragment = (TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentPayLocation);
        searchEditText = view.findViewById(R.id.edtSearchPayLocation);
        loadingLayout = view.findViewById(R.id.layoutLoadingPayLocation);
        searchContainerLayout = view.findViewById(R.id.layoutContainSearchLayoutPayLocation);
        officeListLayout = view.findViewById(R.id.layoutContainListOffice);
        resultsRecycler = view.findViewById(R.id.recyclerViewResultsSearch);
        searchHistoryImage = view.findViewById(R.id.imgViewSearchHistory);
        clearTextLayout = view.findViewById(R.id.lnClear_text_search);
        myLocationButton = view.findViewById(R.id.btnMyLocation);
        findLocationLayout = view.findViewById(R.id.lnFind_location);
        if (getActivity() != null) {
            // rootLayout belongs to the activity, not to this fragment's view, so the keyboard
            // check measures the whole screen; it is skipped when the fragment has no activity.
            rootLayout = (ConstraintLayout) getActivity().findViewById(R.id.rootLayout);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // a large height difference means the soft keyboard is shown
                            int heightDifference = rootLayout.getRootView()
                                    .getHeight() - rootLayout.getHeight();
                            // The threshold is in pixels. A root view of 2000 and a layout of 1200
                            // differ by 800, so the office bar is hidden; equal heights give 0,
                            // and the bar then returns only when offices exist.
                            if (heightDifference > 100) {
                                officeListLayout.setVisibility(View.GONE);
                            } else {
                                if (gpsResult != null && gpsResult.getData().size() > 0) {
                                    officeListLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        }
        // Gaining focus hides the office bar and the find-location button, shows the clear button,
        // re-shows any earlier results and starts the 2-second tap guard.
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && clickEnabled) {
                clickEnabled = false;
                officeListLayout.setVisibility(View.GONE);
                findLocationLayout.setVisibility(View.GONE);
                clearTextLayout.setVisibility(View.VISIBLE);
                clearTextLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                if (searchResults.size() > 0) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        // Earlier results are set to distance 2 before redisplay, while fresh
                        // results from searchAddress are set to 1.
                        searchResults.get(i).setDistance(2);
                    }
                    resultsRecycler.setVisibility(View.VISIBLE);
                    resultAdapter.notifyDataSetChanged();
                }
                enableClicksDelayed();
            } else {
                // Runs on focus loss and also on a focus gain while clickEnabled is false. It
                // clears the text, restores the find-location button and hides the keyboard.
                searchEditText.setText("");
                findLocationLayout.setVisibility(View.VISIBLE);
                clearTextLayout.setVisibility(View.GONE);
                // hide keyboard
                UiUtils.hideKeyboard(getActivity());
            }
        });
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled, and only when UiUtils.checkNetwork
                // passes. Returning true consumes the action, while false leaves it to the
                // editor's default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH && UiUtils.checkNetwork(activity)) {
                    // The emptiness test trims spaces, but searchAddress sends the untrimmed text,
                    // so " a " is sent with its spaces.
                    if (searchEditText.getText().toString().trim().equals("")) {
                        UiUtils.showCustomToastShort(activity, getString(R.string.location_alert));
                    } else {
                        searchAddress();
                    }
                    return true;
                }
                return false;
            }
        });
        // The map arrives later through onMapReady; until then googleMap stays null.
        mapFragment.getMapAsync((OnMapReadyCallback) this);
        clearTextLayout.setOnClickListener(this);
        myLocationButton.setOnClickListener(this);
        findLocationLayout.setOnClickListener(this);
        phoneText.setOnClickListener(this);
    }

    /**
     * Copies only contract id, language and session from the given bundle, which must not be null.
     * Other keys are dropped, and missing keys are stored as null.
     */
    public static LocatorFragment newInstance(Bundle bundle) {

        LocatorFragment fragment = new LocatorFragment();
        Bundle args = new Bundle();
        args.putString(Constants.BundleKeys.CONTRACT_ID, bundle.getString(Constants.BundleKeys.CONTRACT_ID));
        args.putString(Constants.BundleKeys.LANGUAGE, bundle.getString(Constants.BundleKeys.LANGUAGE));
        args.putString(Constants.BundleKeys.SESSION, bundle.getString(Constants.BundleKeys.SESSION));
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read before bindViews. Without arguments the inflated view is returned as
        // is, so no listeners, map callback, response callback or adapter are set up.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pay_locator, container, false);
        Bundle args = getArguments();
        if (args != null) {
            contractId = args.getString(Constants.BundleKeys.CONTRACT_ID);
            session = args.getString(Constants.BundleKeys.SESSION);
            language = args.getString(Constants.BundleKeys.LANGUAGE);
        }
        else return rootView;
        bindViews(rootView);
        // initResponseCallback must run before setupRecyclerView, because the adapter receives
        // responseCallback when it is built and would otherwise get null.
        initResponseCallback();
        setupRecyclerView();
        return rootView;
    }

    /**
     * Builds the callback that SearchResultAdapter is given. Only the SELECT_LOCATION action is
     * handled, and only while a network is connected; it routes to the picked coordinates, which
     * arrive as strings.
     */
    private void initResponseCallback() {
        responseCallback = new BundleCallback()
        {
            @Override
            public void onAction(Bundle result) {
                if( !UiUtils.isNetworkConnected(activity) ) {
                    UiUtils.showCustomToastShort(activity, getString(R.string.snack_bar_message_no_connection));
                } else {
                    if( result != null ) {
                        int action = result.getInt(Constants.ActionKeys.ACTION);
                        if( action == Constants.ActionKeys.SELECT_LOCATION) {
                            String latitude = result.getString(Constants.BundleKeys.LATITUDE);
                            String longitude = result.getString(Constants.BundleKeys.LONGITUDE);
                            String locationName = result.getString(Constants.BundleKeys.LOCATION_NAME);
                            routeToCoordinates(latitude, longitude, locationName);
                        }
                    }
                }
            }
        };
    }

    /**
     * Unlike routeToCoordinates, this keeps an origin set earlier and falls back to the current
     * coordinates only when none exists. The route is drawn later by the DownloadTask and
     * ParserTask chain.
     */
    public void routeToLocation(double latitude, double longitude, String locationName) {
        if (originLatLng == null) {
            originLatLng = new LatLng(currentLatitude, currentLongitude);
        }
        destinationLatLng = new LatLng(latitude, longitude);
        destinationName = locationName;
        String url = buildDirectionsUrl(originLatLng, destinationLatLng);
        if (url != null) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(new String[]{url});
        }
    }

    /**
     * Fills the info bar from one office and makes it visible and clickable. Clicks then go to
     * onClick's layoutContainListOffice case, which routes to the first entry of gpsResult.
     */
    private void showOfficeInfo(OutputGPS outputGPS) {
        distanceText.setText(outputGPS.getDistance());
        phoneText.setText(outputGPS.getPhone());
        addressText.setText(outputGPS.getAddress());
        this.officeListLayout.setVisibility(View.VISIBLE);
        this.officeListLayout.setOnClickListener(this);
    }

    /**
     * Redraws from scratch: clears the map, adds the current-position marker and centers at zoom
     * 12 on the first office, or on the current position when there are none. It then adds one
     * marker per office. gpsResult must be non-null, since the marker loop reads it without a
     * check.
     */
    public void showAllOffices() {
        this.googleMap.clear();
        this.myLocationMarkerOptions = new MarkerOptions();
        this.myLocationMarkerOptions.position(new LatLng(currentLatitude, currentLongitude));
        this.myLocationMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_hifpt));
        this.googleMap.addMarker(this.myLocationMarkerOptions);
        com.google.android.gms.maps.model.CameraPosition cameraPosition;
        if (this.gpsResult != null) {
            if (this.gpsResult.getData().size() > 0) {
                cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(this.gpsResult.getData().get(0).getLatitude()), Double.parseDouble(this.gpsResult.getData().get(0).getLongitude()))).zoom(12.0f).build();
            } else {
                cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLatitude, currentLongitude)).zoom(12.0f).build();
            }
        } else {
            cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLatitude, currentLongitude)).zoom(12.0f).build();
        }
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        for (int i = 0; i < this.gpsResult.getData().size(); i++) {
            OutputGPS outputGPS = (OutputGPS) this.gpsResult.getData().get(i);
            if (i == 0) {
                // The first office also becomes the route target, with the origin reset to the
                // current position, so a non-empty list starts exactly one directions download per
                // call.
                this.destinationLatLng = new LatLng(Double.parseDouble(outputGPS.getLatitude()), Double.parseDouble(outputGPS.getLongitude()));
                this.destinationName = ((OutputGPS) this.gpsResult.getData().get(0)).getAddress();
                this.originLatLng = new LatLng(this.currentLatitude, this.currentLongitude);
                new DownloadTask().execute(new String[]{buildDirectionsUrl(this.originLatLng, this.destinationLatLng)});
            }
            this.googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(outputGPS.getLatitude()), Double.parseDouble(outputGPS.getLongitude()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_fpt)).title(outputGPS.getAddress()));
        }
    }

    /**
     * Builds a vertical list bound to searchResults. Stable ids are turned on before setAdapter,
     * as RecyclerView requires that order.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        resultsRecycler.setLayoutManager(layoutManager);
        resultAdapter = new SearchResultAdapter(activity, searchResults, responseCallback);
        resultAdapter.setHasStableIds(true);
        resultsRecycler.setAdapter(resultAdapter);
    }

    /**
     * Routes from the current position to coordinates given as strings, so "10.77" and "106.70"
     * become LatLng(10.77, 106.70); non-numeric text makes parseDouble throw
     * NumberFormatException. After starting the download it restores the office bar if offices
     * exist and hides the result list and the keyboard.
     */
    public void routeToCoordinates(String latitude, String longitude, String locationName) {
        loadingLayout.setVisibility(View.VISIBLE);
        destinationLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        destinationName = locationName;
        originLatLng = new LatLng(currentLatitude, currentLongitude);
        String url = buildDirectionsUrl(originLatLng, destinationLatLng);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(new String[]{url});
        if (this.gpsResult != null && this.gpsResult.getData().size() > 0)
            officeListLayout.setVisibility(View.VISIBLE);
        resultsRecycler.setVisibility(View.GONE);
        if (getActivity() != null) {
            UiUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Sends the typed text to the office search API with the session and language from the
     * arguments. The loading view is shown before enqueue and hidden in both Retrofit callbacks,
     * which Retrofit runs on the main thread on Android.
     */
    private void searchAddress() {
        findLocationLayout.setVisibility(View.GONE);
        clearTextLayout.setVisibility(View.VISIBLE);
        KeySearchRequest request = new KeySearchRequest(searchEditText.getText().toString());
        Call<LocationResponse> locationCall = BaseApplication.apiClient.searchOfficeLocationsByAddress(session, request, language);

        // Perform async call here
        loadingLayout.setVisibility(View.VISIBLE);
        locationCall.enqueue(( new Callback<LocationResponse>()
        {
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                LocationResponse locationResponse = response.body();
                // Only codes "0", "3" and "6" have handling. Any other code just hides the loading
                // view; no body at all (an HTTP error status) shows the API error.
                if (locationResponse == null) {
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                } else if (locationResponse.getStatusCode().equals("0")) {
                    // Results replace the earlier ones in the same list, and each fresh result is
                    // set to distance 1 before the adapter is told to redraw.
                    searchResults.clear();
                    pendingResults.removeAll(pendingResults);
                    ArrayList<OfficeLocation> locationResults = new ArrayList<>();
                    for (OfficeLocation location : locationResponse.getData().getOfficeLocations()) {
                        location.setDistance(1);
                        locationResults.add(location);
                    }
                    Log.e("PayLocatorFragment", "result search size: "+locationResults.size());
                    searchResults.addAll(locationResults);
                    resultAdapter.notifyDataSetChanged();
                    resultsRecycler.setVisibility(View.VISIBLE);
                } else if (locationResponse.getStatusCode().equals("3")) {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        // The server message is forwarded to the host under event 23 instead of
                        // being shown here.
                        bundle.putInt(Constants.ActionKeys.EVENT, 23);
                        bundle.putString(Constants.BundleKeys.MESSAGE, locationResponse.getMessage());
                        listener.onLocatorEvent(bundle);
                    }
                } else if (locationResponse.getStatusCode().equals("6")) {
                    // Status "6" empties and hides the result list and shows the server message as
                    // a toast.
                    searchResults.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultsRecycler.setVisibility(View.GONE);
                    UiUtils.showCustomToastShort(activity, locationResponse.getMessage());
                }
            }

            public void onFailure(Call<LocationResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
            }
        }));
        // Runs right after enqueue, before any reply, so the keyboard hides and the office bar
        // returns while the search is still pending.
        UiUtils.hideKeyboard(activity);
        if (this.gpsResult != null && this.gpsResult.getData().size() > 0)
            officeListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the tap guard 2000 ms later through a Handler on the calling thread's looper, which is
     * the main thread for every caller here. It also re-enables the search field that the
     * find-location action disables.
     */
    private void enableClicksDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEditText.setEnabled(true);
                clickEnabled = true;
            }
        }, 2000);
    }

    /**
     * Each handled tap starts the 2-second guard again through enableClicksDelayed, so at most one
     * action runs per window.
     */
    public void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            switch (v.getId()) {
                case  R.id.btnMyLocation:
                    if (googleMap != null) {
                        com.google.android.gms.maps.model.CameraPosition cameraPosition;
                        cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLatitude, currentLongitude)).zoom(12.0f).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    enableClicksDelayed();
                    break;
                // Routes to the first office and, like routeToLocation, keeps an origin that was
                // set earlier.
                case R.id.layoutContainListOffice:
                    if (this.gpsResult != null && this.gpsResult.getData().size() > 0) {
                        destinationLatLng = new LatLng(Double.parseDouble(gpsResult.getData().get(0).getLatitude()), Double.parseDouble(gpsResult.getData().get(0).getLongitude()));
                        destinationName = gpsResult.getData().get(0).getAddress();
                        if (originLatLng == null) {
                            originLatLng = new LatLng(currentLatitude, currentLongitude);
                        }
                        String url = buildDirectionsUrl(originLatLng, destinationLatLng);
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(new String[]{url});
                    }
                    enableClicksDelayed();
                    break;
                case R.id.lnClear_text_search:
                    // The first tap clears typed text. A tap on an empty field resets the hint,
                    // swaps back to the find-location button and reports event 71 to the host.
                    if (!searchEditText.getText().toString().equals("")) {
                        searchEditText.setText("");
                    } else {
                        searchEditText.setHint(getString(R.string.location_search_hint));
                        findLocationLayout.setVisibility(View.VISIBLE);
                        clearTextLayout.setVisibility(View.GONE);
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.EVENT, 71);
                            listener.onLocatorEvent(bundle);
                        }
                    }
                    enableClicksDelayed();
                    break;
                case R.id.lnFind_location:
                    // With a network, the search field is disabled until enableClicksDelayed
                    // re-enables it, and the host gets action 8 with the current coordinates.
                    // Without one it gets event 61.
                    if (UiUtils.isNetworkConnected(activity)) {
                        searchEditText.setEnabled(false);
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION, 8);
                            bundle.putDouble(Constants.BundleKeys.LATITUDE, currentLatitude);
                            bundle.putDouble(Constants.BundleKeys.LONGITUDE, currentLongitude);
                            listener.onLocatorEvent(bundle);
                        }
                    } else {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.EVENT, 61);
                            listener.onLocatorEvent(bundle);
                        }
                    }
                    enableClicksDelayed();
                    break;
                case R.id.rlHead_nearest:
                    if (UiUtils.isNetworkConnected(activity)) {
                        // Hands the whole office list to the host as a parcelable list under
                        // action 6; nothing is sent while gpsResult is null.
                        if (listener != null && gpsResult != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION, 6);
                            bundle.putParcelableArrayList(Constants.BundleKeys.OFFICE_LIST, gpsResult.getData());
                            listener.onLocatorEvent(bundle);
                        }
                    } else {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.EVENT, 61);
                            listener.onLocatorEvent(bundle);
                        }
                    }
                    enableClicksDelayed();
                    break;
                case R.id.tvPhone_number:
                    if (listener != null) {
                        String phone = phoneText.getText().toString();
                        // An empty phone field sends nothing; otherwise the shown number goes to
                        // the host under action 2.
                        if (!phone.equals("")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION, 2);
                            bundle.putString(Constants.BundleKeys.PHONE_NUMBER, phone);
                            listener.onLocatorEvent(bundle);
                        }
                    }
                    enableClicksDelayed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only stores the coordinates. Markers and camera stay unchanged until showAllOffices,
     * moveCamera or a route redraw uses them.
     */
    public void setCurrentLocation(double latitude, double longitude) {
        currentLatitude = latitude;
        currentLongitude = longitude;
    }

    /**
     * Takes the given point as the current location and centers the map on it.
     */
    public void moveCamera(double latitude, double longitude) {
        setCurrentLocation(latitude, longitude);
        // Without a map yet, only the coordinates are stored.
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(12.0f).build()));
        }
    }

    /**
     * Takes a non-null office list, since getData is called at once, plus the current position. It
     * shows the first office in the info bar or hides the bar when the list is empty. Coordinates
     * are stored before showAllOffices, so markers and the route origin use the new position.
     */
    public void setGpsData(GPS result, double latitude, double longitude) {
        gpsResult = result;
        if (gpsResult.getData().size() > 0) {
            // show bar
            showOfficeInfo(gpsResult.getData().get(0));
        } else {
            officeListLayout.setVisibility(View.GONE);
        }
        currentLatitude = latitude;
        currentLongitude = longitude;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        showAllOffices();
    }

    /**
     * true slides the office bar down by its own height (only when offices exist) and the search
     * container up by its own height, so a 300 px container moves to -300. false returns both to
     * translation 0. Either way the host is then notified.
     */
    private void animatePanels(boolean animateIn) {
        if (animateIn) {
            if ( gpsResult != null && gpsResult.getData().size() > 0)
                officeListLayout.animate().translationY(officeListLayout.getHeight());
            searchContainerLayout.animate().translationY(-searchContainerLayout.getHeight());
        } else {
            officeListLayout.animate().translationY(0);
            searchContainerLayout.animate().translationY(0);
        }
        notifyPanelState(animateIn);
    }

    /**
     * Reports action 4 when called with true and action 5 with false; nothing is sent without a
     * listener.
     */
    private void notifyPanelState(boolean panelsVisible) {
        if (listener != null ) {
            if ( panelsVisible ) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.ActionKeys.ACTION, 4);
                listener.onLocatorEvent(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.ActionKeys.ACTION, 5);
                listener.onLocatorEvent(bundle);
            }
        }
    }

    /**
     * Stores the map for the other methods and attaches a MapStateCallback. Its move-start
     * override hides search results at once and slides the panels away after 500 ms. Its move-end
     * override slides them back after 1000 ms, so on a short move the restore still lands after
     * the hide.
     */
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        new MapStateCallback(googleMap, mapFragment, activity) {
            @Override
            public void onMoveStarted() {
                new Handler().postDelayed(() -> {
                    animatePanels(true);
                },500);
                resultsRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onMoveEnded() {
                new Handler().postDelayed(() -> {
                    animatePanels(false);
                },1000);
            }

            @Override
            public void onMapReset() {
            }

            @Override
            public void onMapIdle() {
            }
        };
    }

    /**
     * Builds the resource base plus "json?key=…&origin=lat,lng&destination=lat,lng". Coordinates
     * use Double.toString, so origin (10.5, 106.7) becomes "origin=10.5,106.7".
     */
    public String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String key = "key=" + getString(R.string.directions_api_key);

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String parameters = key + "&" + str_origin + "&" + str_dest;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = getString(R.string.directions_url) + output + "?" + parameters;
        return url;
    }

    /**
     * Reads the whole response body as one string, joining lines without separators because
     * readLine drops them. Any exception inside the try yields the empty string, including the
     * IOException getInputStream throws for an HTTP error status. Closing the stream in finally
     * can still throw to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            data = sb.toString();
            br.close();
            return data;
        } catch (Exception e) {
            return data;
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * If the host does not implement LocatorListener, the cast throws ClassCastException. That is
     * a RuntimeException, so it is caught and listener stays null; every use of listener checks
     * for null.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) getActivity();
        try {
            listener = (LocatorListener) context;
        } catch (RuntimeException e) {
        }
    }

    /**
     * Can run before onAttach sets activity, hence the null checks. Becoming visible sends event
     * 73 with a network, or event 61 without one or before attachment, in which case the loading
     * view is also hidden. Becoming hidden only closes the keyboard.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (listener != null) {
                if (activity != null && UiUtils.isNetworkConnected(activity)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.EVENT, 73);
                    listener.onLocatorEvent(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.EVENT, 61);
                    listener.onLocatorEvent(bundle);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else if (activity != null) {
            UiUtils.hideKeyboard(activity);
        }
    }

    /**
     * Static, so it holds no fragment reference. It turns a directions JSON reply into lists of
     * points stored as string maps keyed "lat" and "lng", which drawRoutes parses back.
     */
    public static class DirectionsParser {
        /**
         * Walks routes, then legs, then steps, and decodes each step's polyline.points. A missing
         * key raises JSONException, which is printed; any other exception is swallowed. Either way
         * the lists collected so far are returned, which is an empty list when "routes" is absent.
         */
        public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
            List<List<HashMap<String, String>>> routes = new ArrayList();
            try {
                JSONArray jRoutes = jObject.getJSONArray("routes");

                for (int i = 0; i < jRoutes.length(); i++) {
                    JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                    List<HashMap<String, String>> path = new ArrayList();

                    for (int j = 0; j < jLegs.length(); j++) {
                        JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                        for (int k = 0; k < jSteps.length(); k++) {
                            String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                            List<LatLng> list = decodePolyline(polyline);

                            for (int l = 0; l < list.size(); l++) {
                                HashMap hm = new HashMap();
                                hm.put("lat", Double.toString(((LatLng) list.get(l)).latitude));
                                hm.put("lng", Double.toString(((LatLng) list.get(l)).longitude));
                                path.add(hm);
                            }
                        }

                        routes.add(path);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
            }
            return routes;
        }

        // Decodes an encoded polyline string into its list of points
        private List<LatLng> decodePolyline(String encoded) {
            List<LatLng> poly = new ArrayList();
            int index = 0;
            int len = encoded.length();
            int lat = 0;
            int lng = 0;
            while (index < len) {
                int index2;
                int shift = 0;
                int result = 0;
                // Each character minus 63 gives a 6-bit value whose low 5 bits are the next chunk,
                // least significant first; a value of 32 or more means more chunks follow.
                // Example: "A" is 65, so b = 2 and the loop stops with result 2.
                while (true) {
                    index2 = index + 1;
                    int b = encoded.charAt(index) - 63;
                    result |= (b & 31) << shift;
                    shift += 5;
                    if (b < 32) {
                        break;
                    }
                    index = index2;
                }
                // Zig-zag sign: an odd result is negative, and (result >> 1) ^ -1 equals ~(result
                // >> 1). Result 2 gives +1, result 1 gives -1 and result 3 gives -2; deltas add
                // onto the previous point.
                int dlat = (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
                lat += dlat;
                shift = 0;
                result = 0;
                while (true) {
                    // index2 already points past the latitude chunks; after this loop index points
                    // past the longitude, ready for the next pair.
                    index = index2 + 1;
                    int b2 = encoded.charAt(index2) - 63;
                    result |= (b2 & 31) << shift;
                    shift += 5;
                    if (b2 < 32) {
                        break;
                    }
                    index2 = index;
                }
                int dlng = (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
                lng += dlng;
                // Totals are in units of 1e-5 degrees, so a running lat of 1077000 becomes 10.77.
                LatLng p = new LatLng(((double) lat) / 100000.0d, ((double) lng) / 100000.0d);
                poly.add(p);
            }
            return poly;
        }
    }

    /**
     * Raw AsyncTask: parsing runs on a background thread and drawRoutes runs on the main thread
     * from onPostExecute. It is non-static, so it reads the fragment's map and route fields.
     */
    public class ParserTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            // Callers pass a String[] to execute, which becomes the varargs array itself, so this
            // cast holds.
            return parseJson((String[]) objects);
        }

        protected void onPostExecute(Object result) {
            drawRoutes((List) result);
        }

        /**
         * Returns null when the text is not JSON, including the empty string that a failed
         * download produces.
         */
        protected List<List<HashMap<String, String>>> parseJson(String... params) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(params[0]);
                routes = new DirectionsParser().parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Rebuilds each path's LatLng points from the "lat"/"lng" strings into a polyline 10
         * pixels wide in a fixed color, then redraws the whole map.
         */
        protected void drawRoutes(List<List<HashMap<String, String>>> result) {
            List<HashMap<String, String>> path;
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            // No reply, a reply that is not JSON, or one without routes: say so instead of drawing.
            if (result == null || result.isEmpty()) {
                UiUtils.showCustomToastShort(activity, getString(R.string.route_not_found));
                return;
            }
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList();
                lineOptions = new PolylineOptions();
                path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = (HashMap) path.get(j);
                    double lat = Double.parseDouble((String) point.get("lat"));
                    double lng = Double.parseDouble((String) point.get("lng"));
                    points.add(new LatLng(lat, lng));
                }
                lineOptions.addAll(points);
                lineOptions.width(10.0f);
                lineOptions.color(Color.parseColor("#e84b37"));
            }
            // After this call, markers are added in this order: every office, the destination
            // titled with its name, then myLocationMarkerOptions, and the route line last.
            googleMap.clear();
            MarkerOptions markerOptions;
            if (gpsResult != null && gpsResult.getData().size() > 0) {
                for (int i=0; i<gpsResult.getData().size(); i++) {
                    OutputGPS outputGPS = gpsResult.getData().get(i);
                    markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(outputGPS.getLatitude()), Double.parseDouble(outputGPS.getLongitude()))).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_fpt)).title(outputGPS.getAddress());
                    googleMap.addMarker(markerOptions);
                }
            }
            if (destinationLatLng != null) {
                MarkerOptions toMarkerOptions = new MarkerOptions().position(destinationLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_fpt)).title(destinationName);
                googleMap.addMarker(toMarkerOptions);
                // The camera ends on the destination at zoom 12, replacing the view showAllOffices
                // set.
                com.google.android.gms.maps.model.CameraPosition cameraPosition = new CameraPosition.Builder().target(destinationLatLng).zoom(12.0f).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            if (myLocationMarkerOptions != null)
                googleMap.addMarker(myLocationMarkerOptions);
            if (lineOptions != null)
                googleMap.addPolyline(lineOptions);
        }
    }

    /**
     * First step of the route chain: it fetches the directions reply in the background and passes
     * it, possibly empty, to a new ParserTask. It relies on activity having been set by onAttach.
     */
    public class DownloadTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            return fetchUrlContent((String[]) objects);
        }

        protected void onPostExecute(Object result) {
            handleDownloadResult((String) result);
        }

        /**
         * Runs off the main thread, so the loading view is shown through runOnUiThread. Any
         * failure leaves data as the empty string.
         */
        protected String fetchUrlContent(String... url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
            }
            return data;
        }

        /**
         * Called from onPostExecute, already on the main thread; super.onPostExecute is
         * AsyncTask's empty default. It hides the loading view and parses in a second task, so
         * JSON work stays off the main thread.
         */
        protected void handleDownloadResult(String result) {
            super.onPostExecute(result);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            ParserTask parserTask = new ParserTask();
            parserTask.execute(new String[]{result});
        }
    }

    /**
     * Implemented by the host activity. Each bundle carries an EVENT or an ACTION int key, plus
     * data such as coordinates, a message, a phone number or the office list.
     */
    public interface LocatorListener {
        void onLocatorEvent( Bundle bundle );
    }
}
