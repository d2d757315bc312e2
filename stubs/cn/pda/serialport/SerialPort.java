package cn.pda.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import wire.PortWire;

/**
 * Stand-in for the handheld's serial port library: port number n is the port "ttySn" of the
 * port-file wire (wire.PortWire); the RFID power switch belongs to a device that is not here.
 */
public class SerialPort {
    private final PortWire wire;

    public SerialPort(int port, int baudrate, int flags) throws IOException {
        wire = PortWire.open("ttyS" + port);
    }

    public InputStream getInputStream() {
        return wire.in;
    }

    public OutputStream getOutputStream() {
        return wire.out;
    }

    public void close() {
        wire.close();
    }

    public void rfid_poweron() {
    }

    public void rfid_poweroff() {
    }
}
