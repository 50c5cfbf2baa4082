package com.solterio.weather.forecast.weather.util;

public class NotificationPermissionChecker {
}
