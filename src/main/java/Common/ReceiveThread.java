package Common;

import android.os.AsyncTask;

import jni.Linuxc;

/**
 * Runs one read loop in the background. It stops at the first non-empty reply, or when isFlag goes
 * false, and the reply is copied to the start of RecvByteBuff.
 */
public class ReceiveThread extends AsyncTask<Integer,String,Integer> {
    public UHF mUHF;
    public int com_fd = -1;
    public boolean isFlag = false;
    public byte[] RecvByteBuff = new byte[512000];
    public int RecvLen = 0;
    public ReceiveThread(UHF Clienthread) {
        mUHF = Clienthread;
        com_fd = mUHF.com_fd;
        isFlag = true;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        int len = 0;
        String str_receive = null;
        char[] d = new char[1024];

        // Null replies from the native read are skipped, so this only exits when data arrives or
        // isFlag is cleared from another thread.
        while (isFlag) {
            str_receive = Linuxc.receiveMsgUartHex(com_fd);
            if (str_receive == null) {
                continue;
            }
            len = str_receive.length();
            if (len != 0) {
                d = str_receive.toCharArray();
                byte[] data = chartobyte(d);
                // Each reply overwrites from index 0. A reply longer than 512000 chars would throw
                // here.
                System.arraycopy(data, 0, RecvByteBuff, 0, data.length);
                break;
            }
        }
        return 1;
    }

    public byte[] chartobyte(char[] chr_data)
    {
        byte[]  byt_data = new byte[chr_data.length];
        for (int i = 0;i < chr_data.length;i++)
        {
            // Only the low 8 bits of each char are kept, e.g. char 0x01A5 becomes byte 0xA5.
            byt_data[i] = (byte)chr_data[i];
        }
        return byt_data;
    }
}
