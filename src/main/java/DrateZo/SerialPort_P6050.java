/*
 * Opens serial port 13 through the vendor SerialPort class, powers the RFID module, and starts a
 * polling thread that hands each chunk of raw bytes to UHFClient.mUHF.mReceiveThread.UHF_DataIn.
 * That method rebuilds frames, and an answer to the last command sets CommandType.CommandOK.
 * Sending either writes once or writes and then polls that flag until it is set or time runs out.
 * The streams and buffers are static, so a second instance's open replaces the first one's
 * streams.
 */
package DrateZo;

import Common.ShellUtils;

import android.util.Log;

import cn.pda.serialport.SerialPort;

import Common.UHFClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import uhf.api.CommandType;

public class SerialPort_P6050 {

    public SerialPort mSerialPort;
    public static FileOutputStream mOutputStream = null;
    public static FileInputStream mInputStream = null;
    public static byte[] UHFOutByteBuff = new byte[256];
    /**
     * One read takes at most this many bytes; only the bytes actually read are passed on.
     */
    public static byte[] UHFInByteBuff = new byte[512000];

    public void Initializat_COMSR ()
    {
        ShellUtils.checkRootPermission();
        try {
            //0x0d为串口号；波特率115200
            mSerialPort = new SerialPort(13, 115200, 0);
            mOutputStream = (FileOutputStream) mSerialPort.getOutputStream();
            mInputStream = (FileInputStream) mSerialPort.getInputStream();
            mSerialPort.rfid_poweron();
        } catch (Exception ex) {
            // On failure the receive thread is not started, and CloseSerialPort then has nothing
            // to close.
            return;
        }
        recvdata_thread = new RecvCmdRespondData_Thread();
        recvdata_thread.start();
    }
    public void CloseSerialPort()
    {
        if (recvdata_thread == null) {
            return;
        }
        // exit is volatile, so the loop stops at its next check; the thread is not waited for
        // before power-off and close.
        recvdata_thread.exit = true;
        recvdata_thread = null;
        mSerialPort.rfid_poweroff();
        mSerialPort.close();
    }
    public Boolean SendToSerialPort(byte[] SendMsg,Boolean ThreadRemark)
    {
        if (ThreadRemark)
        {
            return SendData(SendMsg);
        }
        // One pass: a single write, then up to 30 polls 125 ms apart, about 3.75 s, returning true
        // as soon as CommandOK is seen; the write's own result is not checked here.
        for (int count = 0; count < 1; count++) {
            SendData(SendMsg);
            for (int i = 0; i < 30; i++) {
                try {
                    Thread.sleep(125);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (CommandType.CommandOK) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean SendData(byte[] SendMsg)
    {
        try
        {
            mOutputStream.write(SendMsg);
            mOutputStream.flush();
            return true;
        }catch (Exception ex){return false;}
    }

    /**
     * The thread's own RecvStr field shadows this one, so the hex string built in run is stored
     * there, not here.
     */
    public String  RecvStr ="";//接收返回的字符
    //接收线程
    RecvCmdRespondData_Thread recvdata_thread;
    class RecvCmdRespondData_Thread extends Thread {
        public volatile boolean exit = false;
        String RecvStr = "";
        int com_fd;
        public RecvCmdRespondData_Thread() {
        }

        @Override
        public void run() {
            while (true != exit) {
                try {
                    int datalen =  mInputStream.available();
                    if (datalen>0) {
                        // The 5 ms pause lets more of a burst arrive before the read; UHF_DataIn
                        // joins frames split across reads anyway.
                        Thread.sleep(5);
                        int readlen = mInputStream.read(UHFInByteBuff);
                        byte[] uhfDataIn = new byte[readlen];
                        System.arraycopy(UHFInByteBuff, 0, uhfDataIn, 0, readlen);
                        RecvStr = bytes2HexString(uhfDataIn);
                        Log.e("RecvStr", RecvStr);
                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(uhfDataIn);
                    }
                    else {
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static String bytes2HexString(byte[] b) {
        StringBuffer result = new StringBuffer();
        String hex;
        for (int i = 0; i < b.length; i++) {
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result.append(hex.toUpperCase());
        }
        return result.toString();
    }

}
