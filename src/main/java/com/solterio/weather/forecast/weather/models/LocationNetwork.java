/*
 * Holds the city, country and coordinates Gson takes from the IP lookup answer. Other keys are
 * ignored, and missing coordinates read as 0.0.
 */
package com.solterio.weather.forecast.weather.models;

/**
 * The IP lookup answer: {ip, country, country_code, city, region, latitude, longitude, timezone}.
 */
public class LocationNetwork {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
