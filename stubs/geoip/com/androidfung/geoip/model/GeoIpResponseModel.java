/*
 * Stand-in for the com.androidfung.geoip library, which no registry here serves: the geo-IP
 * reply, filled by Gson from the fields of the same names. README.md names it.
 */
package com.androidfung.geoip.model;

public class GeoIpResponseModel {
    private String country;
    private String isp;

    public String getCountry() {
        return country;
    }

    public String getIsp() {
        return isp;
    }
}
