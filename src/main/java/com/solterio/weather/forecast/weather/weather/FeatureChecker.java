/*
 * Two no-argument callbacks, disallowPagerIntercept and dismiss, for implementers.
 */
package com.solterio.weather.forecast.weather.weather;

public interface FeatureChecker {
    void disallowPagerIntercept();

    void dismiss();
}
