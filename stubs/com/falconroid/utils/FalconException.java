package com.falconroid.utils;

/** Stand-in for the platform library's error. */
public class FalconException extends Exception {
    public FalconException(String message) {
        super(message);
    }
}
