/*
 * One cached forecast: the parsed answer plus two values set before saving, the update time and
 * the place name. Gson writes and reads every field, so both extra values survive the round trip
 * through PreferenceHelper.
 */
package com.solterio.weather.forecast.weather.models.weather;

import java.io.Serializable;

/**
 * A forecast answer (Dark Sky shape) plus the time it was saved and the place name it was
 * saved for. offset is the zone's offset from UTC in hours, as text.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    private String offset;
    private Currently currently;
    private DataBlock<DataHour> hourly;
    private DataBlock<DataDay> daily;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis; it stays 0 until set, and
     * isToday never counts 0 as today.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public DataBlock<DataHour> getHourly() {
        return hourly;
    }

    public DataBlock<DataDay> getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
