package com.alrebex.hiopennet.activity;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.api.HiOpenNetApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: one Retrofit client of the provider's server, shared by every screen as
 * apiClient and apiService. The server's address is the string setting base_url.
 */
public class BaseApplication extends Application {

    public static HiOpenNetApi apiClient;
    public static HiOpenNetApi apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        connect(getString(R.string.base_url));
    }

    /** Points the client at the server under baseUrl (ending in "/"). */
    public static void connect(String baseUrl) {
        // Must run before any screen uses apiClient; onCreate does this at startup. Retrofit
        // rejects a baseUrl that does not end in "/".
        apiClient = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as Retrofit does on a device (it only detects Dalvik itself)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(HiOpenNetApi.class);
        // Both fields hold the same client, and connect always replaces them together.
        apiService = apiClient;
    }
}
