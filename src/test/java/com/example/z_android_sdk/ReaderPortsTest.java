/*
 * Runs one test for each serial device type, each paired with the port file its module is expected
 * on. A command is answered, then left unanswered, and 0x17 is sent and answered with a tag. After
 * closing, nothing more is written or delivered.
 */
package com.example.z_android_sdk;

import static com.example.z_android_sdk.ModuleSide.answerNextWrite;
import static com.example.z_android_sdk.ModuleSide.out;
import static com.example.z_android_sdk.ModuleSide.send;
import static com.example.z_android_sdk.ModuleSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Each serial device type: open, a command answered and unanswered, 0x17, tags, close. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReaderPortsTest {
    /**
     * A multi-tag frame: cmd 0x17, three data bytes, and sum 0x17 + 0x03 + 0x11 + 0x22 + 0x33 =
     * 0x80.
     */
    static final String TAG = "BB1703112233800D0A";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> types() {
        return Arrays.asList(new Object[][] {
            {"P6001", "ttyS1"}, {"P6010-G", "ttyS1"}, {"P6010-H", "ttyS1"}, {"P6045", "ttyS1"},
            {"P6300-442", "ttyS1"}, {"P6300-511", "ttyS1"}, {"P6300-51102", "ttyS1"},
            {"P6300-191031", "ttyS1"}, {"P6300", "ttyS1"}, {"P6050", "ttyS13"},
            {"P6051", "ttyS13"}, {"P6050-G", "ttyS13"}, {"LC", "ttyS13"}, {"P6070", "ttyMT3"},
            {"P6070-G", "ttyMT3"}, {"P6070-ttyS2", "ttyS2"}, {"P6S", "ttyS3"},
        });
    }

    private final String type;
    private final String port;

    public ReaderPortsTest(String type, String port) {
        this.type = type;
        this.port = port;
    }

    @Test
    public void opensSendsReceivesAndCloses() throws InterruptedException {
        Reader reader = new Reader(type);
        ModuleSide.Frames frames = new ModuleSide.Frames();
        reader.SetCallBack(frames);

        // The answer is appended only once the command shows up in the .out file, so it cannot
        // come before the command is sent.
        answerNextWrite(port, "BB220100230D0A");
        assertTrue(reader.UHF_CMD((byte) 0x22, new byte[] {0x01}));
        assertTrue(out(port).startsWith("BB220101240D0A"));
        assertTrue(frames.got.contains("BB220100230D0A"));

        // No answer is queued this time, so the wait runs out and UHF_CMD returns false.
        assertFalse(reader.UHF_CMD((byte) 0x22, new byte[] {0x01}));

        long start = System.currentTimeMillis();
        assertTrue(reader.UHF_CMD((byte) 0x17, null));
        // 0x17 does not wait for an answer, so it must return within 500 ms.
        assertTrue(System.currentTimeMillis() - start < 500);
        waitFor(() -> out(port).endsWith("BB1700170D0A"));
        send(port, TAG);
        waitFor(() -> frames.got.contains(TAG));

        reader.CloseSerialPort();
        Thread.sleep(100);
        String sent = out(port);
        // Once closed, a further command must not reach the port; the kill flag checked at the end
        // covers the P6300 types.
        reader.UHF_CMD((byte) 0x17, null);
        if (!type.startsWith("P6300")) { // P6300 ends the process instead
            assertEquals(sent, out(port));
        }
        frames.got.clear();
        send(port, TAG);
        Thread.sleep(300);
        // Bytes that arrive after closing reach no callback.
        assertEquals(List.of(), frames.got);
        assertEquals(type.startsWith("P6300"), ShadowProcess.wasKilled(Process.myPid()));
    }
}
