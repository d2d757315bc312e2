package com.example.z_android_sdk;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import uhf.api.MultiLableCallBack;

/** The module's part in the tests, played through the port files of the stand-ins. */
final class ModuleSide {
    /**
     * The uhf.wire system property must name the directory that holds the port files; new File
     * throws when it is unset.
     */
    static final File DIR = new File(System.getProperty("uhf.wire"));

    /**
     * Two hex digits per byte, so "BB22" gives 0xBB, 0x22. An odd last digit is ignored.
     */
    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** What the SDK has written to the port, in hex. */
    static String out(String port) {
        try {
            // The .out file holds every write made to it, so callers match only its start or end.
            return Reader.bytes2HexString(Files.readAllBytes(new File(DIR, port + ".out").toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The module sends the bytes, given in hex. */
    static void send(String port, String hex) {
        try {
            // Appended, so bytes the SDK has not read yet are kept.
            Files.write(new File(DIR, port + ".in").toPath(), bytes(hex), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The module sends the bytes once the SDK has written something more to the port. */
    static void answerNextWrite(String port, String hex) {
        // Taken before the thread starts, so a write made before the thread runs still counts as
        // the next one.
        long written = new File(DIR, port + ".out").length();
        Thread module = new Thread(() -> {
            waitFor(() -> new File(DIR, port + ".out").length() > written);
            send(port, hex);
        });
        module.setDaemon(true);
        module.start();
    }

    static void waitFor(BooleanSupplier condition) {
        // Waits up to 300 times 10 ms, then the assertion fails the test if the condition never
        // held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An app's callback that keeps each frame it gets, in hex. */
    static final class Frames implements MultiLableCallBack {
        /**
         * Filled from reading threads while the test reads it.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onData(byte[] data) {
            got.add(Reader.bytes2HexString(data));
        }
    }
}
