/*
 * Tests Reader paths apart from the per-port round trip. They cover the UHFHandle type, where the
 * app carries the bytes, the frame parser, closing after a failed open, raw writes, the 0x17
 * timer, and the P6S port switch and heartbeat filter.
 */
package com.example.z_android_sdk;

import static com.example.z_android_sdk.ModuleSide.answerNextWrite;
import static com.example.z_android_sdk.ModuleSide.bytes;
import static com.example.z_android_sdk.ModuleSide.out;
import static com.example.z_android_sdk.ModuleSide.send;
import static com.example.z_android_sdk.ModuleSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.falconroid.comm.CommPort;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uhf.api.CommandType;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    static final String TAG = ReaderPortsTest.TAG;
    private final ModuleSide.Frames frames = new ModuleSide.Frames();

    private Reader open(String type) {
        Reader reader = new Reader(type);
        reader.SetCallBack(frames);
        return reader;
    }

    @Test
    public void uhfHandleAppCarriesTheBytes() {
        Reader reader = open("UHFHandle");
        // Sum 0x22 + 0x01 + 0x01 = 0x24; the frame comes back without the length byte UHF.command
        // puts in front.
        assertEquals("BB220101240D0A", Reader.bytes2HexString(reader.GET_SEND_DATA((byte) 0x22, new byte[] {0x01})));
        assertFalse(reader.Get_JudgeThreadRemark());
        reader.RecvData(bytes("BB220100230D0A"));
        assertEquals(List.of("BB220100230D0A"), frames.got);
        // The bytes answer 0x22, the last command built, so CommandOK is set.
        assertTrue(CommandType.CommandOK);
        // Each of these command bytes makes Get_JudgeThreadRemark true, unlike 0x22 above.
        for (byte noWait : new byte[] {0x17, (byte) 0xF5, (byte) 0xF6}) {
            reader.GET_SEND_DATA(noWait, null);
            assertTrue(reader.Get_JudgeThreadRemark());
        }
    }

    @Test
    public void closeAfterTheOpenFailed() {
        File in = new File(ModuleSide.DIR, "ttyS13.in");
        in.delete();
        // A directory where the port's input file belongs makes the open fail, and CloseSerialPort
        // must still not throw.
        assertTrue(in.mkdirs()); // the port cannot be opened
        try {
            for (String type : new String[] {"P6050", "P6050-G"}) {
                open(type).CloseSerialPort();
            }
        } finally {
            // Removed again so that later tests can open ttyS13.
            in.delete();
        }
    }

    @Test
    public void parserCutsFramesFromWhatArrives() {
        Reader reader = open("UHFHandle");
        reader.GET_SEND_DATA((byte) 0x22, null);
        // a frame in pieces, the answer to another command, then the answer to the last one
        reader.RecvData(bytes("00BB2301"));
        // The stray 00 bytes are skipped. The 0x23 frame (sum 0x23 + 0x01 + 0x00 = 0x24) completes
        // here but answers another command, so CommandOK stays false.
        reader.RecvData(bytes("00240D0ABB22"));
        assertFalse(CommandType.CommandOK);
        // The BB22 held over from the last piece plus these bytes make the 0x22 answer.
        reader.RecvData(bytes("0100230D0A"));
        assertTrue(CommandType.CommandOK);
        // two frames in one read, a heartbeat between them, which goes to nobody
        reader.RecvData(bytes("BB220100230D0ABBFB0100FC0D0A" + TAG));
        // a wrong sum and a wrong tail are dropped, and the next frame is found
        reader.RecvData(bytes("BB220100240D0A" + "BB220100230D0B" + TAG));
        // The expected list holds the 0x23 and 0x22 frames from the pieces, then 0x22 and the tag
        // from the joined read, then the tag found after the two bad frames. The heartbeat is
        // absent.
        assertEquals(List.of("BB230100240D0A", "BB220100230D0A", "BB220100230D0A", TAG, TAG), frames.got);
    }

    @Test
    public void hexAndDevType() {
        assertEquals("0AFF00", Reader.bytes2HexString(new byte[] {0x0A, (byte) 0xFF, 0}));
        assertTrue(open("UHFHandle").SetDevType(2));
    }

    @Test
    public void sendDataToDevWritesRawBytes() {
        for (String[] typeAndPort : new String[][] {{"P6070", "ttyMT3"}, {"P6010-H", "ttyS1"}}) {
            Reader reader = open(typeAndPort[0]);
            reader.SendDataToDev(bytes("0102FF"));
            // The bytes go out exactly as given, with no frame built around them.
            waitFor(() -> out(typeAndPort[1]).equals("0102FF"));
            reader.CloseSerialPort();
        }
    }

    @Test
    public void scrambleTagStartReadsAgainEachSecond() {
        Reader reader = open("P6001");
        reader.ScrambleTagStart();
        try {
            // Two 0x17 frames within waitFor's 3 s show the timer repeating: the first goes at
            // once, the next a second later.
            waitFor(() -> out("ttyS1").equals("BB1700170D0ABB1700170D0A"));
            send("ttyS1", TAG);
            waitFor(() -> frames.got.contains(TAG));
        } finally {
            // The timer is cancelled before closing so that it stops sending 0x17.
            reader.scrambletag.cancel();
            reader.CloseSerialPort();
        }
    }

    @Test
    public void p6sUpdateSerialPortAndHeartFilter() {
        Reader reader = open("P6S");
        try {
            // Moves the P6S reader to ttyS4, where the next command is then expected.
            reader._p6s.UpdateSerialPort("/dev/ttyS4", 66);
            answerNextWrite("ttyS4", "BB220100230D0A");
            assertTrue(reader.UHF_CMD((byte) 0x22, null));
            assertEquals("BB2200220D0A", out("ttyS4"));
            reader.CloseSerialPort();
            assertFalse(reader.UHF_CMD((byte) 0x22, null));
        } finally {
            // ComName stays set on the shared CommPort singleton, and doActionOpen prefers it, so
            // later tests would open ttyS4 unless it is cleared.
            CommPort.getInstance().ComName = null;
        }
        assertEquals(0, reader._p6s.FilterMoudleHeart(bytes("BBFB0100FC0D0A")));
        // The heartbeat frame is 7 bytes long, and 9 is the two leading bytes plus the heartbeat.
        assertEquals(7, reader._p6s.FilterMoudleHeart(bytes("BBFB0100FC0D0A" + TAG)));
        assertEquals(9, reader._p6s.FilterMoudleHeart(bytes("2201BBFB0100FC0D0A")));
        assertEquals(0, reader._p6s.FilterMoudleHeart(bytes(TAG)));
    }
}
