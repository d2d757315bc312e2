package Common;

import android.os.AsyncTask;

import java.util.Arrays;

import jni.Linuxc;

import uhf.api.CommandType;
import uhf.api.MultiLableCallBack;

/**
 * Runs one read loop in the background. It stops at the first non-empty reply, or when isFlag goes
 * false, and the reply is copied to the start of RecvByteBuff.
 */
public class ReceiveThread extends AsyncTask<Integer,String,Integer> {
    public UHF mUHF;
    public int com_fd = -1;
    public volatile boolean isFlag = false;
    public byte[] RecvByteBuff = new byte[512000];
    public int RecvLen = 0;
    public int DevType;
    private MultiLableCallBack callback;
    private byte[] pending = new byte[0];
    public ReceiveThread(UHF uhf) {
        mUHF = uhf;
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
                RecvLen = data.length;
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

    public void setCallfuc(MultiLableCallBack callback) {
        this.callback = callback;
    }

    /**
     * Takes bytes from the module, which may hold a frame in pieces or several frames, and keeps
     * what is not yet a whole frame for the next call. A frame whose sum or tail is wrong is
     * dropped, and the search goes on at the next BB. Heartbeats (cmd FB) go to nobody; every other
     * frame goes to the callback, and an answer to CommandType.LastCommand sets CommandOK.
     */
    public synchronized void UHF_DataIn(byte[] data) {
        byte[] buf = Arrays.copyOf(pending, pending.length + data.length);
        System.arraycopy(data, 0, buf, pending.length, data.length);
        int start = 0;
        while (start < buf.length) {
            if (buf[start] != (byte) 0xBB) {
                start++;
                continue;
            }
            if (buf.length - start < 3) {
                break;
            }
            int len = buf[start + 2] & 0xFF;
            int end = start + len + 6;
            if (len > 121) {
                start++;
                continue;
            }
            if (end > buf.length) {
                break;
            }
            int sum = 0;
            for (int i = start + 1; i < end - 3; i++) {
                sum += buf[i];
            }
            if (buf[end - 3] != (byte) sum || buf[end - 2] != 0x0D || buf[end - 1] != 0x0A) {
                start++;
                continue;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, end);
            start = end;
            if (frame[1] == (byte) 0xFB) {
                continue;
            }
            if (callback != null) {
                callback.onData(frame);
            }
            if (frame[1] == CommandType.LastCommand) {
                CommandType.CommandOK = true;
            }
        }
        pending = Arrays.copyOfRange(buf, start, buf.length);
    }
}
