package jni;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import wire.PortWire;

/**
 * Stand-in for the native UART calls of the handhelds: the UART is a port of the port-file wire
 * (wire.PortWire), and a descriptor is a number that names an open port.
 */
public class Linuxc {
    private static final Map<Integer, PortWire> PORTS = new HashMap<>();
    private static int nextFd = 3;

    /** Opens the UART at the path; returns its descriptor, or -1 when it cannot be opened. */
    public static synchronized int openUart(String path, int baudrate) {
        try {
            PORTS.put(nextFd, PortWire.open(path));
            return nextFd++;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized void closeUart(int fd) {
        PortWire port = PORTS.remove(fd);
        if (port != null) {
            port.close();
        }
    }

    /** Writes the low 8 bits of each of the first len chars; returns how many went out, or -1. */
    public static int sendMsgUartHex(int fd, char[] data, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) data[i];
        }
        try {
            port(fd).write(bytes);
            return len;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Returns what has come, one char a byte; when nothing has, or the descriptor is not open,
     * waits 10 ms, as a UART read with a timeout does, and returns null.
     */
    public static String receiveMsgUartHex(int fd) {
        try {
            PortWire port = port(fd);
            byte[] bytes = port == null ? new byte[0] : port.read();
            if (bytes.length == 0) {
                Thread.sleep(10);
                return null;
            }
            char[] chars = new char[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                chars[i] = (char) (bytes[i] & 0xFF);
            }
            return new String(chars);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static synchronized PortWire port(int fd) {
        return PORTS.get(fd);
    }
}
