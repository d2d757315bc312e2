/*
 * Drives the reader through the vendor Module and RFIDWithUHF APIs. Each open powers the module
 * on, opens a serial port through Module and starts a thread that polls receiveEx and feeds the
 * bytes to UHF_DataIn. The three open methods differ only in port and rate: a caller-given name at
 * 115200, /dev/ttyMT3 at 115200, and /dev/ttyMT3 at 230400. Sends either go out once or are
 * retried while waiting on CommandType.CommandOK.
 */
package DrateZo;

import Common.UHFClient;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.RFIDWithUHF;

import uhf.api.CommandType;

public class SerialPort_P6070 {
    private Module mModule;
    public RFIDWithUHF mReader;

    public void Initializat_COMSR(String ComName)
    {
        try{
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail(ComName,115200,8,1,0);
            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        }catch(Exception ex){
            // A failure at any step, whether power-on, open or thread start, goes to
            // CloseSerialPort, which powers off and closes the port and swallows its own
            // exceptions.
            CloseSerialPort();
        }
    }
    public void Initializat_COMSR()
    {
        try{
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyMT3",115200,8,1,0);
            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        }catch(Exception ex){
            CloseSerialPort();
        }
    }

    public void Initializat_COMSR_G()
    {
        try{
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyMT3",230400,8,1,0);
            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        }catch(Exception ex){
            CloseSerialPort();
        }
    }

    public void CloseSerialPort()
    {
        try {
            // If initialisation failed the thread is null; power-off and closeSerail still run.
            if (recvdata_thread != null) {
                recvdata_thread.exit = true;
            }
            recvdata_thread = null;
            RFIDWithUHF.getInstance().powerOff();
            mModule.closeSerail();
        }catch (Exception ex) {}
    }
    public Boolean SendToSerialPort(byte[] SendMsg,Boolean ThreadRemark)
    {
        if (ThreadRemark)
        {
            return SendData(SendMsg);
        }
        // Up to 3 sends, each followed by 50 polls 10 ms apart, so false after about 1.5 s; a
        // failed send is not checked and still waits out its polls.
        for (int count = 0; count < 3; count++) {
            SendData(SendMsg);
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
        return false;
    }
    public Boolean SendData(byte[] SendMsg)
    {
        try
        {
            // The reply buffer is local and dropped; true only means sendAndReceive did not throw.
            byte[] receiveData = new byte[1024];
            mModule.sendAndReceive(SendMsg,receiveData);
            return true;
        }catch (Exception ex){return false;}
    }

    RecvData_Thread recvdata_thread;
    class RecvData_Thread extends Thread {
        public volatile boolean exit = false;
        @Override
        public void run() {
            while (true != exit) {
                try {
                    // An empty array means no data and leads to a 10 ms sleep; any exception,
                    // including a null return, is swallowed and the loop polls again at once.
                    byte[] data = mModule.receiveEx();
                    if (data.length>0) {
                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(data);
                    }
                    else {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Upper-case hex, two digits per byte: {0x0B, 0xA5} gives "0BA5".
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
