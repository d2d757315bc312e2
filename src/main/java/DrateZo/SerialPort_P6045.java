/*
 * Brings up the reader through the RFIDWithUHF device API rather than shell GPIO writes. Its init
 * and free calls each run on a separate background thread, and the two start helpers clear each
 * other's field so opens and closes alternate. Sends go to UHF_CMD on UHFClient.mUHF.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

import com.rscja.deviceapi.RFIDWithUHF;

public class SerialPort_P6045 {
    public static String DevMode = "";
    public RFIDWithUHF mReader;

    private LoadThread Loadthread;
    public void Initializat_COMSR(String DevMode)
    {
        SerialPort_P6045.DevMode = DevMode;
        ShellUtils.checkRootPermission();

        try {
            // If getInstance throws, the method returns before the load thread starts and before
            // UHFClient.getInstance, so nothing is connected.
            mReader = RFIDWithUHF.getInstance();
        } catch (Exception ex) {
            return;
        }

        // init runs on its own thread, so UHFClient.getInstance is called without waiting for init
        // to finish.
        LoadThread_start();
        UHFClient.getInstance(DevMode);
    }
    public void CloseSerialPort()
    {
        try {
            UHFClient.mUHF.recvtagsdata_thread.exit = true;
            UHFClient.mUHF.recvtagsdata_thread = null;
            UHFClient.Disconnect();
            // free runs only if the three steps before it did not throw; exceptions are swallowed.
            CloseThread_start();
        }catch (Exception ex) {}
    }

    public Boolean SendToSerialPort(byte[] SendMsg,Boolean ThreadRemark)
    {
        char[] Data = bytetochar(SendMsg);
        return UHFClient.mUHF.UHF_CMD(UHFClient.mUHF.com_fd, Data, Data.length,ThreadRemark);
    }

    public char[] bytetochar(byte[] byt_data){
        char[]  chr_data = new char[byt_data.length];
        for (int i = 0;i < byt_data.length;i++)
        {
            chr_data[i] = (char)byt_data[i];
        }
        return chr_data;
    }


    private class LoadThread extends Thread {
        @Override
        public void run() {
            mReader.init();
        }
    }
    private void LoadThread_start() {
        // One load thread per open: a close clears it, so init runs again after free.
        Closethread = null;
        if (Loadthread == null) {
            Loadthread = new LoadThread();
            Loadthread.start();
        }
    }

    private CloseThread Closethread;
    private class CloseThread extends Thread {
        @Override
        public void run() {
            mReader.free();
        }
    }

    private void CloseThread_start() {
        // One close thread per close: an open clears it, so free runs again after init.
        Loadthread = null;
        if (Closethread == null) {
            Closethread = new CloseThread();
            Closethread.start();
        }
    }
}
