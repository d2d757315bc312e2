package com.example.z_android_sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part: opens a Reader for the device type -Dreader.type names, prints each frame the
 * module sends, sends the commands -Dreader.commands gives (comma-separated hex, command byte first,
 * then its data), prints what each UHF_CMD returned, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void run() {
        // Defaults to type P6001 and the single command 22 with no data.
        Reader reader = new Reader(System.getProperty("reader.type", "P6001"));
        reader.SetCallBack(data -> System.out.println("module: " + Reader.bytes2HexString(data)));
        for (String command : System.getProperty("reader.commands", "22").split(",")) {
            // "2201" sends command 0x22 with data 01. A lone byte sends null as the data.
            byte[] bytes = ModuleSide.bytes(command.trim());
            byte[] data = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
            System.out.println("UHF_CMD " + command + ": " + reader.UHF_CMD(bytes[0], data.length == 0 ? null : data));
        }
        reader.CloseSerialPort();
    }
}
