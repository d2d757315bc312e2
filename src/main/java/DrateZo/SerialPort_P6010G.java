/*
 * Turns on the reader's enable line and sets the two uart select lines through shell writes to
 * sysfs, then calls UHFClient.getInstance with the device mode; sends go to UHF_CMD on
 * UHFClient.mUHF's com_fd. Closing the port and cutting power are separate steps: CloseSerialPort
 * only stops the tag thread and disconnects, and OffPower writes 0 to all three lines.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

public class SerialPort_P6010G {
    public static String open_1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uhf_en";
    public static String open_2 = "echo 0 >/sys/devices/soc.0/xt_dev.68/xt_uart_a";
    public static String open_3 = "echo 1 >/sys/devices/soc.0/xt_dev.68/xt_uart_b";
    public static String close_1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uhf_en";
    public static String close_2 = "echo 0 >/sys/devices/soc.0/xt_dev.68/xt_uart_a";
    public static String close_3 = "echo 0 >/sys/devices/soc.0/xt_dev.68/xt_uart_b";
    public static String DevMode = "";
    public void Initializat_COMSR(String DevMode)
    {
        SerialPort_P6010G.DevMode = DevMode;
        //Open GPIO
        Boolean ret = ShellUtils.checkRootPermission();
        ShellUtils.execCommand(open_1, ret);
        ShellUtils.execCommand(open_2, ret);
        ShellUtils.execCommand(open_3, ret);
        UHFClient.getInstance(DevMode);
    }

    public void CloseSerialPort()
    {
        try {
            // Any exception is swallowed and skips the remaining steps; power is not touched here.
            UHFClient.mUHF.recvtagsdata_thread.exit = true;
            UHFClient.mUHF.recvtagsdata_thread = null;
            UHFClient.Disconnect();
        }catch (Exception ex) {}
    }

    public void OffPower()
    {
        //Close GPIO
        Boolean ret = ShellUtils.checkRootPermission();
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
            // Each byte is sign-extended, so byte 0x90 (-112) becomes char 0xFF90, not 0x0090.
            chr_data[i] = (char)byt_data[i];
        }
        return chr_data;
    }


}
