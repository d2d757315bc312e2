package com.rscja.deviceapi;

import java.io.IOException;

import wire.PortWire;

/**
 * Stand-in for the device API's serial module: the port opened is the port of the port-file wire
 * (wire.PortWire) named after the path given.
 */
public class Module {
    private static Module instance;
    private PortWire wire;

    public static synchronized Module getInstance() {
        if (instance == null) {
            instance = new Module();
        }
        return instance;
    }

    public boolean openSerail(String path, int baudrate, int dataBits, int stopBits, int check) {
        try {
            wire = PortWire.open(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean closeSerail() {
        if (wire == null) {
            return false;
        }
        wire.close();
        wire = null;
        return true;
    }

    /** Sends; the module's answer is left on the line for receiveEx. Returns the bytes received. */
    public int sendAndReceive(byte[] send, byte[] receive) throws IOException {
        wire.write(send);
        return 0;
    }

    /** What has come since the last call; empty when nothing has. */
    public byte[] receiveEx() throws IOException {
        return wire.read();
    }
}
