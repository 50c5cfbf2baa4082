/*
 * Wraps the point of a result in the same nesting Gson reads and writes. Location is Serializable
 * too, so the pair serializes as one.
 */
package com.solterio.weather.forecast.weather.models.location;

import java.io.Serializable;

/**
 * The "geometry" object of a geocoding result.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
