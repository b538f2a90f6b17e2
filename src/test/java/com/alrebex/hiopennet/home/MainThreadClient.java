package com.alrebex.hiopennet.home;

import android.os.Handler;
import android.os.Looper;

import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.api.HiOpenNetApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 2.9 picks its Android platform (callbacks on the main thread) only when java.vm.name is
 * "Dalvik"; on the JVM it runs callbacks on OkHttp's threads. This points the app's client at the
 * server with callbacks on the main looper, as on a device.
 */
final class MainThreadClient {

    private MainThreadClient() {
    }

    static void connect(String baseUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        BaseApplication.apiClient = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build().create(HiOpenNetApi.class);
        BaseApplication.apiService = BaseApplication.apiClient;
    }
}
