/*
 * Covers what the app does with an FCM push in three cases. With a screen open, the push is shown
 * as a dialog. In the background, it is posted to the tray with an intent that opens Home. When
 * tapped from the tray, it is carried from Splash through Home to the bills of its contract.
 * billPush builds the bill message most tests use, homeFromTheTray replays a tray tap through
 * Splash, and push builds messages with no id or a text id. One test swaps the app's static API
 * service for one whose client makes the contracts answer arrive before the configs answer.
 */
package com.alrebex.hiopennet.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.BillingActivity;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.SplashActivity;
import com.alrebex.hiopennet.activity.NotificationsActivity;
import com.alrebex.hiopennet.api.HiOpenNetApi;
import com.alrebex.hiopennet.notification.OpenetMessagingService;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.Constants.FragmentTags;
import com.alrebex.hiopennet.util.UiUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.storeSession(server.login("0912345678"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A push as FCM hands it to the app: a notification block plus the data the server adds. */
    private static RemoteMessage billPush() {
        // The gcm.n. keys make RemoteMessage report a notification block with this title and body.
        // The other keys stay plain data: idnoti gives the id the notification is posted under,
        // and data holds the contract as a JSON string.
        return new RemoteMessage.Builder("hiopennet@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Your new bill is ready")
                .addData("gcm.n.body", "The bill for contract PNH-100123 is ready.")
                .addData("idnoti", "9001")
                .addData("type", "purchase")
                .addData("isDetail", "1")
                .addData("data", "{\"contractId\":\"1001\",\"contractNo\":\"PNH-100123\"}")
                .build();
    }

    /** A purchase push tapped in the system tray: FCM starts the launcher with the push's data keys. */
    private static HomeActivity homeFromTheTray() {
        Application app = RuntimeEnvironment.getApplication();
        // Splash reads this encrypted preference; with it set to YES, the test expects Splash to
        // start Home.
        UiUtils.saveEncryptedPreference(app, app.getString(R.string.key_is_active), "YES");
        Intent tap = new Intent(app, SplashActivity.class);
        // Only the plain data keys are copied, as a tray tap delivers them without the gcm.n.
        // fields.
        for (java.util.Map.Entry<String, String> e : billPush().getData().entrySet()) {
            if (!e.getKey().startsWith("gcm.")) tap.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // Splash starts Home through the application, so the started intent is read from the
        // application's shadow.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    @Test
    public void homeFromAPushShowsItsContractsWhenTheContractsAnswerComesFirst() throws Exception {
        // the configs answer waits (up to 2 s) until a contracts answer has gone out
        CountDownLatch contractsAnswered = new CountDownLatch(1);
        // The interceptor orders the two answers. A configs request waits for the latch, and the
        // latch opens only after a contracts response has come back through proceed.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            if (path.contains("/configs/")) {
                try {
                    // On timeout, await returns false and the configs request goes ahead anyway,
                    // so the wait is bounded at two seconds.
                    contractsAnswered.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Interceptors may throw only IOException, so an interrupt becomes
                    // InterruptedIOException and fails the call.
                    throw new java.io.InterruptedIOException();
                }
            }
            okhttp3.Response response = chain.proceed(chain.request());
            if (path.contains("/contracts/")) contractsAnswered.countDown();
            return response;
        }).build();
        // Replaces the static service the app uses. The callback executor posts to the main
        // looper, so callbacks run only when the test idles it.
        BaseApplication.apiService = new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(HiOpenNetApi.class);

        HomeActivity home = homeFromTheTray();
        TabLayout tabs = home.findViewById(R.id.tabLayoutContract);
        // Two contract tabs must appear even though the contracts answer came first.
        TestServer.idleUntil(() -> tabs.getTabCount() == 2);
    }

    @Test
    public void aPushTappedInTheTrayOpensTheBillsOfItsContract() throws Exception {
        HomeActivity home = homeFromTheTray();
        // Home shows the push as a dialog fragment tagged notification once it has loaded.
        TestServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(FragmentTags.notification) != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(FragmentTags.notification);
        // The positive button leads to the bills screen built from the push's data.
        dialog.requireView().findViewById(R.id.btnPositive).performClick();

        Intent bills = shadowOf(home).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("1001", bills.getStringExtra(BundleKeys.CONTRACT_ID));
        // contractNo travels under a literal key, not a BundleKeys constant.
        assertEquals("PNH-100123", bills.getStringExtra("contractNo"));
    }

    @Test
    public void pushOnAnOpenScreenShowsTheNotificationDialog() throws Exception {
        // The screen is already open, and this is where the dialog must appear.
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        // setupService creates the service, and onMessageReceived is called directly, as on
        // delivery of a push.
        Robolectric.setupService(OpenetMessagingService.class).onMessageReceived(billPush());
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentTags.notification) != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentTags.notification);
        assertEquals("Your new bill is ready", ((TextView) dialog.requireView().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("The bill for contract PNH-100123 is ready.",
                ((TextView) dialog.requireView().findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Robolectric.setupService(OpenetMessagingService.class).onMessageReceived(billPush());
        // Lets the posting work queued on the main looper run.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the push's idnoti, 9001.
        android.app.Notification posted = shadowOf(manager).getNotification(9001);
        assertNotNull(posted);
        assertEquals("Your new bill is ready", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        // The tap intent must carry the immutable flag.
        assertTrue((shadowOf(posted.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Firing the tap intent starts Home, which is recorded on the application's shadow.
        posted.contentIntent.send();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(BundleKeys.FROM_NOTIFICATION, false));
        // The push's data reaches Home as extras; contractId is the value from inside the JSON
        // data.
        assertEquals("1001", home.getStringExtra("contractId"));
        assertEquals("purchase", home.getStringExtra("type"));
    }

    @Test
    public void aPushWithoutAnIdOrWithATextIdIsPostedUnderIdZero() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        OpenetMessagingService service = Robolectric.setupService(OpenetMessagingService.class);
        service.onMessageReceived(billPush());
        // Clearing 9001 here lets the next check show that the push with no id was not posted
        // under that id.
        manager.cancelAll();
        // the next push has no id: it does not take the one before's
        service.onMessageReceived(push("Maintenance tonight", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(9001));
        assertEquals("Maintenance tonight", shadowOf(manager).getNotification(0).extras.getString(android.app.Notification.EXTRA_TITLE));

        manager.cancelAll();
        // A text id that is not a number is also posted under id 0.
        service.onMessageReceived(push("New HD channels", "news-9007"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New HD channels", shadowOf(manager).getNotification(0).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    private static RemoteMessage push(String title, String id) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("hiopennet@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "Details in the app.");
        // idnoti is added only when an id is given, so a null id yields a push with no id key.
        return (id == null ? push : push.addData("idnoti", id)).build();
    }
}
