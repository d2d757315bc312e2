package com.falconroid.service;

/** Stand-in for the platform's GPIO service: the GPIO lines belong to a device that is not here. */
public class Platform {
    public static void SetGpioOutput(int gpio) {
    }

    public static void SetGpioDataHigh(int gpio) {
    }

    public static void SetGpioDataLow(int gpio) {
    }
}
