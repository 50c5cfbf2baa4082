/*
 * Serializable location entry with an id, an ad-view flag, a current-address flag, a country and a
 * city, plus a formatted address and a Geometry reached through getters and setters. The
 * two-argument constructor sets only the formatted address and the ad-view flag, so id stays 0,
 * geometry stays null and the other fields keep their defaults.
 */
package com.solterio.weather.forecast.weather.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";

    private String formatted_address;
    private Geometry geometry;

    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean isAdView) {
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
