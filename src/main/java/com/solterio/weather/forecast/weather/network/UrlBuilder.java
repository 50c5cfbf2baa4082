/*
 * Builds the request URLs for the IP lookup, the key fetch, geocoding, the forecast and the
 * time-based forecast. Every builder except the IP lookup writes an inner query of version, type,
 * app_id and the target request. It runs that query through WeatherUtils.encodeParam and appends
 * the result as the single param of the relay URL. The system properties weather.relay.url and
 * weather.iplookup.url replace the default base addresses when set.
 */
package com.solterio.weather.forecast.weather.network;

import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    // The relay's address; the system property points it elsewhere, e.g. at a stand-in server.
    private static String relayUrl() {
        return System.getProperty("weather.relay.url", "https://api.forecast-relay.example/api.php");
    }

    public static String buildIpLookupUrl(String apiKey) {
        // The key is appended as given, without encoding; the property replaces only the part
        // before "?auth=".
        return System.getProperty("weather.iplookup.url", "https://ipfind.co/me") + "?auth=" + apiKey;
    }

    public static String buildApiKeyUrl() {
        StringBuilder url = new StringBuilder();
        // Each builder sets its own type value, except that the two geocoding builders share
        // type=4.
        url.append("version=1&");
        url.append("type=1");
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=https://ipfind.co/me?auth=TOH_KEY");
        // The whole inner query, including the target request and its own parameters, becomes one
        // encoded value.
        String encodeParam = WeatherUtils.encodeParam(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return (relayUrl() + "?param=" + encodeParam).trim();
    }

    public static String buildReverseGeocodeUrl(double latitude, double longitude) {
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        // DecimalFormat follows the default locale, so in a comma-decimal locale 21.0285 comes out
        // as "21,0285", and replaceAll restores the dot.
        String latStr = decimalFormat.format(latitude).replaceAll("\\,", ".");
        String lngStr = decimalFormat.format(longitude).replaceAll("\\,", ".");
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // At most four decimals with a dot, never scientific notation: 21.02851 gives "21.0285".
        url.append("latlng=").append(latStr).append(",").append(lngStr);
        url.append("&key=TOH_KEY");
        String encodeParam = WeatherUtils.encodeParam(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return (relayUrl() + "?param=" + encodeParam).trim();
    }

    public static String buildAddressGeocodeUrl(String address) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // Unlike the coordinates in the other builders, the address goes through
        // WeatherUtils.encodeQueryValue before it is placed in the inner query.
        url.append("address=").append(WeatherUtils.encodeQueryValue(address));
        url.append("&key=TOH_KEY");
        String encodeParam = WeatherUtils.encodeParam(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return (relayUrl() + "?param=" + encodeParam).trim();
    }

    public static String buildForecastUrl(double latitude, double longitude) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String latStr = decimalFormat.format(latitude).replaceAll("\\,", ".");
        String lngStr = decimalFormat.format(longitude).replaceAll("\\,", ".");
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=2");
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        // The coordinates are appended with Double.toString, so they keep full precision with a
        // dot in any locale: 21.02851 stays "21.02851".
        url.append(latitude).append(",").append(longitude);
        String encodeParam = WeatherUtils.encodeParam(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return (relayUrl() + "?param=" + encodeParam).trim();
    }

    public static String buildTimeMachineUrl(double latitude, double longitude, long time) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=5");
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        url.append(latitude).append(",").append(longitude);
        // The time follows the coordinates after a comma, so 21.0, 105.8 and 1500000000 give
        // "21.0,105.8,1500000000".
        url.append(",").append(time);
        String encodeParam = WeatherUtils.encodeParam(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return (relayUrl() + "?param=" + encodeParam).trim();
    }
}
