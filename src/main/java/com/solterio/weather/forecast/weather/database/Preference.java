/*
 * Stores all saved places as one JSON string. Changing one place means reading the list, editing
 * it and saving the whole list back.
 */
package com.solterio.weather.forecast.weather.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.solterio.weather.forecast.weather.models.location.Address;

import java.util.ArrayList;

/**
 * The saved places, as one JSON list under KEY_ADDRESS_LIST.
 */
public class Preference {

    /**
     * Returns an empty list when no place is saved.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        // The TypeToken carries the element type, so Gson builds Address objects rather than maps;
        // the null check covers both a missing key and unreadable JSON.
        ArrayList<Address> addresses = (ArrayList<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        return addresses == null ? new ArrayList<Address>() : addresses;
    }

    public static void saveAddressList(Context context, ArrayList<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, "KEY_ADDRESS_LIST", context);
    }
}
