package Common;

import jni.Linuxc;

import uhf.api.CommandType;

/**
 * The UHF module on a UART: builds command frames, sends them, and reads what the module answers.
 * A frame is BB cmd len data[len] sum 0D 0A, where sum is the low 8 bits of cmd + len + every data
 * byte.
 */
public class UHF {
    public int com_fd = -1;
    public Object mObject;
    public ReceiveThread mReceiveThread;
    public RecvTagsData_Thread recvtagsdata_thread;

    public UHF() {
        mReceiveThread = new ReceiveThread(this);
    }

    /**
     * Returns the frame for cmd behind one byte that holds its length. param is the data bytes, or
     * null for none.
     */
    public byte[] command(byte cmd, Object param) {
        byte[] data = param == null ? new byte[0] : (byte[]) param;
        // Seven bytes surround the data: length, BB, cmd, len, sum, 0D, 0A. For cmd 0x22 with data
        // {01} the result is 07 BB 22 01 01 24 0D 0A.
        byte[] out = new byte[data.length + 7];
        // The leading byte counts the frame without itself. It wraps past 249 data bytes, and len
        // wraps past 255.
        out[0] = (byte) (data.length + 6);
        out[1] = (byte) 0xBB;
        out[2] = cmd;
        out[3] = (byte) data.length;
        System.arraycopy(data, 0, out, 4, data.length);
        int sum = 0;
        for (int i = 2; i < data.length + 4; i++) {
            // Signed bytes give the same low 8 bits when summed: 0x22 + 0x01 + 0x01 = 0x24.
            sum += out[i];
        }
        out[data.length + 4] = (byte) sum;
        out[data.length + 5] = 0x0D;
        out[data.length + 6] = 0x0A;
        CommandType.LastCommand = cmd;
        // Cleared here so a wait in UHF_CMD only ends on an answer to this frame, not to an
        // earlier one.
        CommandType.CommandOK = false;
        // The caller's array itself is kept, not a copy.
        mObject = param;
        return out;
    }

    /**
     * Sends len chars of data, one byte each. Unless ThreadRemark, waits up to 1.5 s for the
     * module's answer to the last command and returns whether it came.
     */
    public Boolean UHF_CMD(int fd, char[] data, int len, Boolean ThreadRemark) {
        if (Linuxc.sendMsgUartHex(fd, data, len) < 0) {
            return false;
        }
        // With ThreadRemark there is no wait and the result is true. Otherwise it waits up to 150
        // times 10 ms.
        for (int i = 0; !ThreadRemark && i < 150 && !CommandType.CommandOK; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return ThreadRemark || CommandType.CommandOK;
    }

    /** Reads the module's replies over and over and hands each to UHF_DataIn, until exit is set. */
    public class RecvTagsData_Thread extends Thread {
        public volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                // Reset first, so a read that gets nothing passes nothing on.
                mReceiveThread.RecvLen = 0;
                mReceiveThread.doInBackground();
                // exit is checked again, so a reply read while stopping is dropped.
                if (mReceiveThread.RecvLen > 0 && !exit) {
                    byte[] reply = new byte[mReceiveThread.RecvLen];
                    System.arraycopy(mReceiveThread.RecvByteBuff, 0, reply, 0, reply.length);
                    mReceiveThread.UHF_DataIn(reply);
                }
            }
        }
    }
}
