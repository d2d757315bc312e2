package Common;

import jni.Linuxc;

/**
 * Holds the one UHF module of the SDK. getInstance makes it; getInstance(DevMode) also opens the
 * module's UART and starts reading it.
 */
public class UHFClient {
    public static final String UART = "/dev/ttyS1";
    public static UHF mUHF;

    public static UHFClient getInstance() {
        // Each call replaces mUHF with a fresh UHF.
        mUHF = new UHF();
        return new UHFClient();
    }

    public static UHFClient getInstance(String DevMode) {
        // mUHF must already exist, so getInstance() has to run first. Opens ttyS1 at 115200 baud.
        mUHF.com_fd = Linuxc.openUart(UART, 115200);
        mUHF.mReceiveThread.com_fd = mUHF.com_fd;
        mUHF.mReceiveThread.isFlag = true;
        mUHF.recvtagsdata_thread = mUHF.new RecvTagsData_Thread();
        mUHF.recvtagsdata_thread.setDaemon(true);
        mUHF.recvtagsdata_thread.start();
        return new UHFClient();
    }

    /** Stops reading and closes the UART. */
    public static void Disconnect() {
        mUHF.mReceiveThread.isFlag = false;
        Linuxc.closeUart(mUHF.com_fd);
        // -1 marks the port closed, the same value the field starts with.
        mUHF.com_fd = -1;
    }
}
