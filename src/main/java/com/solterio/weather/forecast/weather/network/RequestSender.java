package com.solterio.weather.forecast.weather.network;

public class RequestSender {
}
