/*
 * Powers the reader module by writing sysfs GPIO switches through shell commands, then calls
 * UHFClient.getInstance with the device mode. Sending and closing both go through UHFClient.mUHF,
 * so they rely on that call having set it up. Closing stops the tag receive thread, disconnects,
 * then switches the power lines back off.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

public class SerialPort_P6001 {
    public static String open_1 = "echo off > /sys/class/gpio_switch/gpio_fucn4";
    public static String open_2 = "echo on >/sys/class/gpio_switch/vbat_en";
    public static String open_3 = "echo on >/sys/class/gpio_switch/usb_dc_en";
    public static String open_4 = "echo on >/sys/class/gpio_switch/gpio_fucn2";
    public static String close_1 = "echo off > /sys/class/gpio_switch/gpio_fucn2";
    public static String close_2 = "echo off >/sys/class/gpio_switch/usb_dc_en";
    public static String close_3 = "echo off >/sys/class/gpio_switch/vbat_en";

    public static String DevMode = "";

    public void Initializat_COMSR(String DevMode)
    {
        SerialPort_P6001.DevMode = DevMode;
        //Open GPIO
        Boolean ret = ShellUtils.checkRootPermission();
        // The switches are written in this fixed order, each with the root check's result, before
        // UHFClient.getInstance runs.
        ShellUtils.execCommand(open_1, ret);
        ShellUtils.execCommand(open_2, ret);
        ShellUtils.execCommand(open_3, ret);
        ShellUtils.execCommand(open_4, ret);

        UHFClient.getInstance(DevMode);
    }

    public void CloseSerialPort()
    {
        try {
            // An exception at any step is swallowed and skips the steps after it, DownGPIO
            // included.
            UHFClient.mUHF.recvtagsdata_thread.exit = true;
            UHFClient.mUHF.recvtagsdata_thread = null;
            UHFClient.Disconnect();
            DownGPIO();
        }catch (Exception ex) {}
    }

    public void DownGPIO()
    {
        //Close GPIO
        Boolean ret = ShellUtils.checkRootPermission();
        // Reverses open_4, open_3 and open_2; gpio_fucn4, which open sets off, is left as it is.
        ShellUtils.execCommand(close_1, ret);
        ShellUtils.execCommand(close_2, ret);
        ShellUtils.execCommand(close_3, ret);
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

}
