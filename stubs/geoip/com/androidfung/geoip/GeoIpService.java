/*
 * Stand-in for the com.androidfung.geoip library, which no registry here serves: the geo-IP
 * look-up as Retrofit calls it. README.md names it.
 */
package com.androidfung.geoip;

import com.androidfung.geoip.model.GeoIpResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GeoIpService {
    @GET("json")
    Call<GeoIpResponseModel> getGeoIp();
}
