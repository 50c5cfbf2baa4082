package com.utility;

public class UtilsLib {
}
