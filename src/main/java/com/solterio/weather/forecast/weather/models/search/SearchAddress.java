/*
 * Serializable search result with a key string and a list of entries that stays null until
 * assigned.
 */
package com.solterio.weather.forecast.weather.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
