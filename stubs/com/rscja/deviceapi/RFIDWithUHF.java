package com.rscja.deviceapi;

/**
 * Stand-in for the device API's UHF power control: the module's power belongs to a device that is
 * not here, so each call does nothing.
 */
public class RFIDWithUHF {
    private static RFIDWithUHF instance;

    public static synchronized RFIDWithUHF getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHF();
        }
        return instance;
    }

    public void init() {
    }

    public void free() {
    }

    public void powerOn() {
    }

    public void powerOff() {
    }
}
