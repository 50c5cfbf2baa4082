package com.solterio.weather.forecast.weather.models.address;

public class AddressLocation {
}
