/*
 * Gson fills address_components and formatted_address from one result. Only the formatted text has
 * a getter; the components are read through the public field.
 */
package com.solterio.weather.forecast.weather.models.address;

import java.util.ArrayList;

/**
 * One entry of a geocoding answer's "results".
 */
public class AddressLocation {
    public ArrayList<Components> address_components;
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
