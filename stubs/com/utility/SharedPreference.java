package com.utility;

public class SharedPreference {
}
