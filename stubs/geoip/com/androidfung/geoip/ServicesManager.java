/*
 * Stand-in for the com.androidfung.geoip library, which no registry here serves: builds the
 * Retrofit geo-IP service. Replies are delivered on the main looper, as on a device. README.md
 * names it.
 */
package com.androidfung.geoip;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServicesManager {
    static final String BASE_URL = "http://geoip.example/";

    public static GeoIpService getGeoIpService() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(GeoIpService.class);
    }
}
