/*
 * An immutable latitude and longitude pair. The field names lat and lng must match the JSON keys
 * for Gson to fill them.
 */
package com.solterio.weather.forecast.weather.models.location;

import java.io.Serializable;

/**
 * The "location" object of a geocoding result, in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
