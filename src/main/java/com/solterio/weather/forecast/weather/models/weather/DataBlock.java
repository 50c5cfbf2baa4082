/*
 * Holds a block's entries in answer order. getData returns the live list rather than a copy, and
 * the list starts empty when built through the constructor.
 */
package com.solterio.weather.forecast.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "hourly" and "daily" objects of a forecast: their entries under "data".
 */
public class DataBlock<T> implements Serializable {
    private ArrayList<T> data = new ArrayList<T>();

    public ArrayList<T> getData() {
        return data;
    }
}
