/*
 * Exercises PayLocatorActivity, opened with a contract id the way Home opens it, against the stub
 * server. It covers the contact tab and, on the map tab, the nearest offices from a simulated fix
 * or from the contract's own coordinates, address search, the province and district picker, and
 * drawn routes. Route requests target port 8080, so directionsTo installs a default ProxySelector
 * that sends those connections to the test's server or to a closed port; tearDown restores the
 * earlier selector. Location is faked through the location manager's shadow, and the map is read
 * through map()'s markers, polylines and camera. Steps advance the main looper through idle or
 * poll with TestServer.idleUntil.
 */
package com.alrebex.hiopennet.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.PayLocatorActivity;
import com.alrebex.hiopennet.contact.LocatorFragment;
import com.alrebex.hiopennet.contact.SelectLocatorFragment;
import com.alrebex.hiopennet.custom.TouchableMapFragment;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.Constants.FragmentTags;
import com.alrebex.hiopennet.util.UiUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The contact screen as Home opens it (action 11): contacts, offices near a fix, search, by district, route. */
@RunWith(RobolectricTestRunner.class)
public class PayLocatorTest {

    private StubServer server;
    private PayLocatorActivity activity;
    /**
     * Captured when the test instance is built, before setUp replaces the default, so that
     * tearDown can put it back; without that, later tests in the same JVM would keep the redirect
     * for port 8080.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.storeSession(server.login("0912345678"));
        // the directions setting names this machine's fixed port; send that port to the test's server
        directionsTo(server.port());
    }

    @After
    public void tearDown() {
        // Restored before the server stops; the one restore also undoes the second redirect that
        // aFailedRouteDownloadSaysSoInsteadOfCrashing installs.
        ProxySelector.setDefault(systemProxies);
        server.stop();
    }

    @Test
    public void contactsShowTheServicePhonesAndTheTechnicianAndCallANumber() throws Exception {
        open("1001");
        // The contact fields fill in only after the contract's answer arrives, so the test waits
        // for the first one to be non-empty.
        TestServer.idleUntil(() -> text(R.id.tvSwitchboard_one).length() > 0);
        assertEquals("023 900 900", text(R.id.tvSwitchboard_one));
        assertEquals("1800 6868", text(R.id.tvSwitchboard_two));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrTechnician).getVisibility());
        assertFalse(text(R.id.tvEmployee_name).isEmpty());

        // CALL_PHONE is granted before the tap, since the test expects a direct ACTION_CALL once
        // the dialog is confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.tvSwitchboard_two).performClick();
        idle();
        // The tap raises a confirmation DialogFragment under the DIALOG tag; its Yes places the
        // call.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentTags.DIALOG);
        confirm.requireView().findViewById(R.id.txtYes).performClick();
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI exactly as displayed, space included.
        assertEquals("tel:1800 6868", call.getDataString());
    }

    /**
     * A GPS fix fills in the nearest office's address and distance, puts a marker at the stub's
     * office point, and the nearest list then holds eight offices.
     */
    @Test
    public void aLocationFixShowsTheNearestOfficesOnTheMapAndInTheList() throws Exception {
        open("1001");
        // allowLocation comes before showMapTab, so location is already allowed when the tab
        // opens.
        allowLocation();
        showMapTab();
        // fix idles first, so the screen is already listening when the position is simulated.
        fix(11.545, 104.92);
        TestServer.idleUntil(() -> text(R.id.tvAddress).length() > 0);
        assertEquals("No. 88, Mao Tse Toung Blvd, Chamkar Mon, Phnom Penh", text(R.id.tvAddress));
        assertEquals("0.0 km", text(R.id.tvDistance));
        assertTrue(hasMarkerAt(map().getMarkers(), 11.595, 104.885));

        // Tapping the nearest-offices header adds the NEAREST_LOCATION fragment, whose list is
        // read below.
        activity.findViewById(R.id.rlHead_nearest).performClick();
        idle();
        Fragment nearest = activity.getSupportFragmentManager().findFragmentByTag(FragmentTags.NEAREST_LOCATION);
        RecyclerView list = nearest.requireView().findViewById(R.id.recyclerViewOffice);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutLocationPermissionTheContractsCoordinatesAreUsed() throws Exception {
        open("1001");
        showMapTab();
        // onRequestPermissionsResult is called directly with both location permissions denied, as
        // the system dialog would report them.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestServer.idleUntil(() -> text(R.id.tvAddress).length() > 0);
        // contract 1001 lies at 11.5621, 104.925: the user's marker goes there, the nearest office is in Phsar Kandal
        assertTrue(hasMarkerAt(map().getMarkers(), 11.5621, 104.925));
        assertEquals("No. 5, Street 130, Phsar Kandal, Phnom Penh", text(R.id.tvAddress));
    }

    @Test
    public void anAddressSearchListsThePlacesAndATapShowsOne() throws Exception {
        open("1001");
        showMapTab();
        EditText search = activity.findViewById(R.id.edtSearchPayLocation);
        search.setText("siem reap");
        // IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.recyclerViewResultsSearch);
        TestServer.idleUntil(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(2, results.getAdapter().getItemCount());
        // A further idle lays out the rows, so findViewHolderForAdapterPosition(0) returns a
        // holder.
        idle();
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("No. 8, Sivutha Blvd, Siem Reap City", ((TextView) first.findViewById(R.id.address)).getText().toString());

        // Tapping a result hides the list, moves the camera to the place and adds a destination
        // marker titled with its address.
        first.performClick();
        TestServer.idleUntil(() -> map().getCameraPosition() != null);
        assertEquals(View.GONE, results.getVisibility());
        // Compared to 1e-9 degrees, so the camera has to target the result's exact coordinates.
        assertEquals(13.357, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(103.856, map().getCameraPosition().target.longitude, 1e-9);
        // the route's destination marker is titled with the place picked
        assertEquals(List.of("No. 8, Sivutha Blvd, Siem Reap City"), titlesAt(map().getMarkers(), 13.357, 103.856));
    }

    @Test
    public void anAddressSearchTheServerFailsToAnswerSaysSo() throws Exception {
        open("1001");
        showMapTab();
        // Work pending from opening the map tab runs before the fake server is started.
        idle();
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>());
        try {
            EditText search = activity.findViewById(R.id.edtSearchPayLocation);
            search.setText("siem reap");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            String error = activity.getString(R.string.snack_bar_message_error_api);
            // showedToast matches on the toast's text; the fake is stopped in finally even when
            // the wait fails.
            TestServer.idleUntil(() -> ShadowToast.showedToast(error));
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void theOfficePickerOpensWithoutItsNames() throws Exception {
        open("1001");
        // Both ways of creating the picker, newInstance with empty arguments and the bare
        // constructor, must end with the find icon gone.
        for (SelectLocatorFragment picker : new SelectLocatorFragment[] {SelectLocatorFragment.newInstance(new Bundle()), new SelectLocatorFragment()}) {
            // Uses the same container and tag as the screen's own picker, so each pass replaces
            // the one before.
            UiUtils.replaceWithSlideLeft(activity.getSupportFragmentManager().beginTransaction(), R.id.layoutPayLocatorFragmentFullScreen, picker, FragmentTags.SELECT_LOCATOR);
            idle();
            assertEquals(View.GONE, picker.requireView().findViewById(R.id.imgFind_locator).getVisibility());
        }
    }

    /**
     * Picks a province and then a district, and expects exactly one office listed for that
     * district.
     */
    @Test
    public void officesByProvinceAndDistrict() throws Exception {
        open("1001");
        showMapTab();
        activity.findViewById(R.id.lnFind_location).performClick();
        // The picker's view exists only after its transaction runs, hence the check for both the
        // fragment and its view.
        TestServer.idleUntil(() -> fragment(FragmentTags.SELECT_LOCATOR) != null && fragment(FragmentTags.SELECT_LOCATOR).getView() != null);
        View picker = fragment(FragmentTags.SELECT_LOCATOR).requireView();

        picker.findViewById(R.id.rlSelect_city).performClick();
        pick("Phnom Penh");
        assertEquals("Phnom Penh", ((TextView) picker.findViewById(R.id.txtProviceValue)).getText().toString());
        // Two seconds of looper time let the chosen province's district list arrive before the
        // district row is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        picker.findViewById(R.id.rlSelect_district).performClick();
        pick("Chamkar Mon");
        RecyclerView offices = picker.findViewById(R.id.recyclerViewOffice);
        // The office adapter is set only after the district's offices arrive.
        TestServer.idleUntil(() -> offices.getAdapter() != null);
        assertEquals("Chamkar Mon", ((TextView) picker.findViewById(R.id.txtDistrictValue)).getText().toString());
        assertEquals(1, offices.getAdapter().getItemCount());
        idle();
        assertEquals("No. 88, Mao Tse Toung Blvd, Chamkar Mon, Phnom Penh",
                ((TextView) offices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAddress_Value)).getText().toString());
    }

    /**
     * From a fix at the contract's coordinates a route is drawn at once; picking the last nearest
     * office replaces it with a single line that ends at that office.
     */
    @Test
    public void aTapOnANearestOfficeDrawsTheRouteThere() throws Exception {
        open("1001");
        allowLocation();
        showMapTab();
        fix(11.5621, 104.925);
        // Waits for the first route before switching to another office.
        TestServer.idleUntil(() -> !map().getPolylines().isEmpty());
        activity.findViewById(R.id.rlHead_nearest).performClick();
        idle();
        RecyclerView list = fragment(FragmentTags.NEAREST_LOCATION).requireView().findViewById(R.id.recyclerViewOffice);
        // the last office: Battambang
        list.scrollToPosition(7);
        // scrollToPosition takes effect on the next layout, so idle runs before the holder at
        // position 7 is looked up.
        idle();
        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        // Polls until the camera's target latitude equals the office's.
        TestServer.idleUntil(() -> map().getCameraPosition() != null && map().getCameraPosition().target.latitude == 13.0957);

        List<PolylineOptions> lines = map().getPolylines();
        // A single polyline shows that the earlier route was removed before the new one was drawn.
        assertEquals(1, lines.size());
        assertEquals(Color.parseColor("#e84b37"), lines.get(0).getColor());
        // The route's last point is its end, which must be the chosen office to within 1e-5
        // degrees.
        LatLng end = lines.get(0).getPoints().get(lines.get(0).getPoints().size() - 1);
        assertEquals(13.0957, end.latitude, 1e-5);
        assertEquals(103.2022, end.longitude, 1e-5);
        // The user's marker stays at the fix.
        assertTrue(hasMarkerAt(map().getMarkers(), 11.5621, 104.925));
    }

    @Test
    public void aFailedRouteDownloadSaysSoInsteadOfCrashing() throws Exception {
        // Binding port 0 yields a free port that is closed again on leaving the try, so route
        // downloads sent there fail to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        directionsTo(closedPort);
        open("1001");
        allowLocation();
        showMapTab();
        fix(11.545, 104.92);
        // A toast being shown marks the end of the route attempt; afterwards the address is still
        // filled in and no line is drawn.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText);
        assertEquals(activity.getString(R.string.route_not_found), toast.getText().toString());
        assertTrue(map().getPolylines().isEmpty());
        assertEquals("No. 88, Mao Tse Toung Blvd, Chamkar Mon, Phnom Penh", text(R.id.tvAddress));
    }

    /**
     * With no networks and no active network info, opening the map tab shows NO_INTERNET_DIALOG,
     * and the stored session stays non-empty.
     */
    @Test
    public void offlineTheMapTabShowsTheNoInternetDialogAndKeepsTheSession() throws Exception {
        open("1001");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both the network list and the active network info are cleared, so either way of checking
        // connectivity reports no network.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        showMapTab();
        assertNotNull(fragment(FragmentTags.NO_INTERNET_DIALOG));
        assertFalse(UiUtils.loadEncryptedPreference(activity, activity.getString(R.string.key_session)).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the screen the way Home does for action 11: the contract's id under CONTRACT_ID. */
    private void open(String contractId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayLocatorActivity.class);
        Bundle data = new Bundle();
        data.putString(BundleKeys.CONTRACT_ID, contractId);
        // Only CONTRACT_ID is passed; setup() takes the activity through resume.
        intent.putExtras(data);
        activity = Robolectric.buildActivity(PayLocatorActivity.class, intent).setup().get();
        // 200 ms of looper time let the first requests and fragment transactions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void showMapTab() {
        ((ViewPager) activity.findViewById(R.id.viewpagerPay_locator)).setCurrentItem(1);
        // Page 1 of the pager is the map tab; idling commits its fragment.
        idle();
    }

    private void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider is turned on as well, since fix reports its position on GPS_PROVIDER.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device reports a position once the screen listens for one. */
    private void fix(double latitude, double longitude) throws InterruptedException {
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets the current time as its timestamp instead of 0.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the last LocatorFragment among the activity's fragments, then its map child, and
     * returns the map that getMapAsync hands over after an idle; the assert fails if the callback
     * has not run.
     */
    private GoogleMap map() {
        LocatorFragment locator = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof LocatorFragment) locator = (LocatorFragment) f;
        TouchableMapFragment mapFragment = (TouchableMapFragment) locator.getChildFragmentManager().findFragmentById(R.id.mapFragmentPayLocation);
        // A one-element array lets the lambda store the map, since a lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map[0]);
        return map[0];
    }

    private static boolean hasMarkerAt(List<MarkerOptions> markers, double latitude, double longitude) {
        return !titlesAt(markers, latitude, longitude).isEmpty();
    }

    /**
     * Titles of every marker within 1e-9 degrees of the point on both axes; an empty list means no
     * marker there.
     */
    private static List<String> titlesAt(List<MarkerOptions> markers, double latitude, double longitude) {
        List<String> titles = new java.util.ArrayList<>();
        for (MarkerOptions m : markers)
            if (Math.abs(m.getPosition().latitude - latitude) < 1e-9 && Math.abs(m.getPosition().longitude - longitude) < 1e-9) titles.add(m.getTitle());
        return titles;
    }

    /** Picks a row of the open list dialog by its text once its rows have arrived. */
    private void pick(String name) throws InterruptedException {
        // Waits until LIST_DIALOG exists, has a view and lists at least one row, because the rows
        // come from the server.
        TestServer.idleUntil(() -> {
            DialogFragment dialog = (DialogFragment) fragment(FragmentTags.LIST_DIALOG);
            if (dialog == null || dialog.getView() == null) return false;
            RecyclerView rows = dialog.requireView().findViewById(R.id.recyclerViewList);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        });
        // Idling lays the rows out, so that the rows read below have bound holders.
        idle();
        RecyclerView rows = fragment(FragmentTags.LIST_DIALOG).requireView().findViewById(R.id.recyclerViewList);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.txtText)).getText().toString().equals(name)) {
                // The click goes to lnRootview inside the row, not to the row's item view.
                row.findViewById(R.id.lnRootview).performClick();
                idle();
                return;
            }
        }
        // Reached when no row's text equals name exactly.
        throw new AssertionError("no row " + name);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main thread, layout passes included. */
    private static void idle() {
        // Advances 100 ms of looper time rather than only running what is due now, so short delays
        // posted to the main looper run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Connections to the directions setting's port (8080 on this machine) go to the given local port. */
    private static void directionsTo(int port) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPort() == 8080
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)))
                        : List.of(Proxy.NO_PROXY);
            }

            // Connection failures are not recorded here; the request's own error still reaches its
            // caller.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }
}
