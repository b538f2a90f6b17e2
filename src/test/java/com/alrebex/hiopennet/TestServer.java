package com.alrebex.hiopennet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.SplashActivity;
import com.alrebex.hiopennet.contract.ui.FragmentTabAdapter;
import com.alrebex.hiopennet.contractdetail.ContractDetailFragment;
import com.alrebex.hiopennet.util.PreferenceStore;
import com.alrebex.hiopennet.util.UiUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** The stand-in server in-process for a test, with the app pointed at it, and waiting for its answers. */
public final class TestServer {

    private TestServer() {
    }

    /** Starts the server on a free port and points the app's client at it; clears the app's cached preferences. */
    public static StubServer start() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not clash over a fixed one.
        StubServer server = new StubServer().start(0);
        BaseApplication.connect(server.baseUrl());
        // the store keeps the first context's preferences for the process; each test has a new application
        java.lang.reflect.Field field = PreferenceStore.class.getDeclaredField("preferences");
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, null);
        return server;
    }

    /**
     * Points the app at a server of the test's own that answers every request with this status and
     * body (a status below 0: the connection drops, no answer), and adds each request body it is
     * sent to `received`; stop it with stop(0).
     */
    public static HttpServer answering(int status, String body, List<String> received) throws IOException {
        // A latch with a count of 0 lets await return at once, so no answer is held.
        return answering(status, body, received, new CountDownLatch(0));
    }

    /** The same, holding each answer back until `hold` is counted down. */
    public static HttpServer answering(int status, String body, List<String> received, CountDownLatch hold) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The body is read before the hold, so a test can see the request while its answer is
            // still held back.
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the answer is still sent.
                Thread.currentThread().interrupt();
            }
            if (status < 0) {
                // Closing without sending headers drops the connection, so the client gets an I/O
                // failure, not a status.
                ex.close();
                return;
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // For this server, -1 means no body and 0 would mean a chunked body of any length.
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(data); }
        });
        http.start();
        // Points the app at this server instead of the one start() set up.
        BaseApplication.connect("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http;
    }

    /** Stores a session as sign-in does. */
    public static void storeSession(String session) {
        Context context = RuntimeEnvironment.getApplication();
        UiUtils.saveEncryptedPreference(context, context.getString(R.string.key_session), session);
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, since idling the looper does not advance it.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the tasks posted to the main looper, so callbacks from network threads run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            Thread.sleep(20);
        }
    }

    /** Signed in with this session: the launcher opens Home. */
    public static HomeActivity home(String session) {
        return homeController(session).get();
    }

    public static ActivityController<HomeActivity> homeController(String session) {
        storeSession(session);
        Application app = RuntimeEnvironment.getApplication();
        // With the session and this flag stored, the launcher starts Home, as asserted below.
        UiUtils.saveEncryptedPreference(app, app.getString(R.string.key_is_active), "YES");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records the intent Splash started, so Home is built from it by hand.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** Card `position` (0 bill, 1 modem, 2 request, 3 contact) of the contract in Home's tab, once loaded. */
    public static View card(HomeActivity home, int tab, int position) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewPagerContract);
        // Waits until the pager has a page for this tab.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > tab);
        pager.setCurrentItem(tab);
        Fragment fragment = ((FragmentTabAdapter) pager.getAdapter()).getItem(tab);
        // The fragment's contract stays null until its data has loaded.
        idleUntil(() -> ((ContractDetailFragment) fragment).contract != null);
        RecyclerView cards = fragment.requireView().findViewById(R.id.recyclerviewContractDetail);
        // Measuring and laying out makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 4000);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }
}
