/*
 * Address component with long and short names; its types list starts empty rather than null.
 */
package com.solterio.weather.forecast.weather.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<String>();
}
