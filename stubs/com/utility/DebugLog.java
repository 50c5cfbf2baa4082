package com.utility;

public class DebugLog {
}
