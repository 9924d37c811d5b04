package com.jalnetor.sunil.straightline.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtilities {

    /**
     * The WordPress site's address. Its default is the stand-in site (stubs/site) on this machine; the
     * start and the tests point it at the port that they serve the stand-in on.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    private static Retrofit sRetrofit;

    public static synchronized ApiInterface getApiInterface() {
        if (sRetrofit == null || !sRetrofit.baseUrl().toString().equals(BASE_URL)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread (Retrofit does so by itself
                    // only on a device).
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return sRetrofit.create(ApiInterface.class);
    }
}
