/*
 * Stand-in for the com.androidfung.geoip library, which no registry here serves: the geo-IP
 * reply, filled by Gson from the fields of the same names. README.md names it.
 */
package com.androidfung.geoip.model;

public class GeoIpResponseModel {
    private String country;
    private String city;
    private String region;
    private double latitude;
    private double longitude;
    private String timezone;
    private String isp;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getIsp() {
        return isp;
    }
}
