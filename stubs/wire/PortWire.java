package wire;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a serial line to the UHF module, shared by every port stand-in in stubs/. A port is
 * two plain files in the folder that the system property "uhf.wire" names (by default uhf-wire in
 * the temporary folder), named after the port's last path segment: the SDK's writes go to
 * "port.out", and what the module answers is appended to "port.in" by a test or a person. Opening a
 * port empties both files and closes an earlier opener of the same port.
 */
public final class PortWire {
    private static final Map<String, PortWire> OPEN = new HashMap<>();

    public final FileInputStream in;
    public final FileOutputStream out;

    private PortWire(FileInputStream in, FileOutputStream out) {
        this.in = in;
        this.out = out;
    }

    public static synchronized PortWire open(String port) throws IOException {
        String name = new File(port).getName();
        PortWire earlier = OPEN.remove(name);
        if (earlier != null) {
            earlier.close();
        }
        File dir = new File(System.getProperty("uhf.wire",
                new File(System.getProperty("java.io.tmpdir"), "uhf-wire").getPath()));
        dir.mkdirs();
        File inFile = new File(dir, name + ".in");
        new FileOutputStream(inFile).close();
        PortWire wire = new PortWire(new FileInputStream(inFile),
                new FileOutputStream(new File(dir, name + ".out")));
        OPEN.put(name, wire);
        return wire;
    }

    /** What the module has sent since the last read; empty when nothing has come. */
    public byte[] read() throws IOException {
        byte[] data = new byte[Math.max(in.available(), 0)];
        int len = data.length == 0 ? 0 : in.read(data);
        return Arrays.copyOf(data, Math.max(len, 0));
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
