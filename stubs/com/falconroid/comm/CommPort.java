package com.falconroid.comm;

import com.falconroid.utils.FalconException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import wire.PortWire;

/**
 * Stand-in for the platform library's serial port: it opens ComName, or else "ttySn" for port
 * number n, on the port-file wire (wire.PortWire), and a reading thread hands what arrives to each
 * listener.
 */
public class CommPort {
    private static CommPort instance;
    public String ComName;
    private final List<ICommListener> listeners = new CopyOnWriteArrayList<>();
    private volatile PortWire wire;

    public static synchronized CommPort getInstance() {
        if (instance == null) {
            instance = new CommPort();
        }
        return instance;
    }

    public void addListener(ICommListener listener) {
        listeners.add(listener);
    }

    public void doActionOpen(int port, int baudrate) throws FalconException {
        PortWire opened;
        try {
            opened = PortWire.open(ComName != null ? ComName : "ttyS" + port);
        } catch (IOException e) {
            throw new FalconException(e.getMessage());
        }
        wire = opened;
        Thread reading = new Thread(() -> {
            try {
                while (wire == opened) {
                    byte[] data = opened.read();
                    if (data.length == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    for (ICommListener listener : listeners) {
                        listener.onCommDataIn(data, 0, data.length);
                    }
                }
            } catch (IOException | InterruptedException e) {
                for (ICommListener listener : listeners) {
                    listener.onExceptionHappen(e.getMessage());
                }
            }
        });
        reading.setDaemon(true);
        reading.start();
    }

    public void doActionSend(byte[] data) throws FalconException, IOException {
        PortWire open = wire;
        if (open == null) {
            throw new FalconException("port not open");
        }
        open.write(data);
    }

    public void doActionClose() {
        PortWire open = wire;
        wire = null;
        if (open != null) {
            open.close();
        }
    }
}
