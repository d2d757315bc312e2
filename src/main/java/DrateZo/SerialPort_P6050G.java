/*
 * Uses the same read and send path as the 115200 variant, on serial port 13 at 230400 baud: a
 * polling thread forwards raw chunks to UHF_DataIn, and sends wait on CommandType.CommandOK. The
 * receive thread doubles as the open flag. It exists only after a successful open, Start will not
 * create a second one, and CloseSerialPort does nothing without it.
 */
package DrateZo;

import Common.ShellUtils;

import cn.pda.serialport.SerialPort;

import Common.UHFClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import uhf.api.CommandType;

public class SerialPort_P6050G {

    public SerialPort mSerialPort;
    public static FileOutputStream mOutputStream = null;
    public static FileInputStream mInputStream = null;
    public static byte[] UHFOutByteBuff = new byte[256];
    public static byte[] UHFInByteBuff = new byte[512000];

    public void Initializat_COMSR ()
    {
        ShellUtils.checkRootPermission();
        try {
            //0x0d为串口号；波特率230400
            mSerialPort = new SerialPort(13, 230400, 0);
            mOutputStream = (FileOutputStream) mSerialPort.getOutputStream();
            mInputStream = (FileInputStream) mSerialPort.getInputStream();
            mSerialPort.rfid_poweron();
        } catch (Exception ex) {
            return;
        }
        RecvDataThread_Start();
    }

    RecvData_Thread recvdata_thread;
    class RecvData_Thread extends Thread {
        public volatile boolean exit = false;
        @Override
        public void run() {
            while (true != exit) {
                try {
                    int datalen =  mInputStream.available();
                    if (datalen>0) {
                        // Waits 5 ms so more of a burst is buffered, then copies exactly readlen
                        // bytes, because UHF_DataIn appends the whole array it gets.
                        Thread.sleep(5);
                        int readlen = mInputStream.read(UHFInByteBuff);
                        byte[] uhfDataIn = new byte[readlen];
                        System.arraycopy(UHFInByteBuff, 0, uhfDataIn, 0, readlen);
                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(uhfDataIn);
                    }
                    else {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void RecvDataThread_Start() {
        if(recvdata_thread==null){
            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        }
    }

    /**
     * The old thread is not joined; it ends at its next check of the volatile exit, and a later
     * Start makes a fresh one.
     */
    public void RecvDataThread_Stop() {
        if(recvdata_thread!=null){
            recvdata_thread.exit = true;
            recvdata_thread = null;
        }
    }
    public Boolean SendToSerialPort(byte[] SendMsg,Boolean ThreadRemark)
    {
        try {
            if (ThreadRemark)
            {
                mOutputStream.write(SendMsg);
                mOutputStream.flush();
                return true;
            }
            // Up to 3 writes; after each, 50 polls 10 ms apart, so about 0.5 s per try and 1.5 s
            // in all before false. CommandOK is never cleared here, so a flag already true returns
            // at the first poll.
            for (int count = 0; count < 3; count++) {
                mOutputStream.write(SendMsg);
                mOutputStream.flush();
                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (CommandType.CommandOK) {
                        return true;
                    }
                }
            }
        }catch (Exception ex){return false;}
        return false;
    }
    public void CloseSerialPort()
    {
        // With no receive thread the port is not open: the open failed, or it was closed.
        if (recvdata_thread == null) {
            return;
        }
        RecvDataThread_Stop();
        mSerialPort.rfid_poweroff();
        mSerialPort.close();
    }

    /**
     * Masks each byte to 0..255 and pads it to two upper-case digits: {0x0B, 0xA5} gives "0BA5".
     */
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
