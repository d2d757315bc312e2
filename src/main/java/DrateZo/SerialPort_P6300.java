/*
 * Prepares and powers a serial link to a UHF module by running root shell commands against sysfs
 * and proc nodes, then hands the link to the shared UHFClient. Hwversion is static, so it is
 * shared by every instance. Initializat_COMSR stores it, LoadSerialConfig rewrites the command
 * strings to match it, and OpenSerialPort runs them, so the strings must be loaded before the port
 * is opened. CloseSerialPort undoes the same steps and then ends the process. SendToSerialPort
 * converts outgoing bytes to chars for UHFClient.mUHF.UHF_CMD.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

import android.util.Log;

public class SerialPort_P6300 {

	/**
	 * Static and shared: the open and close methods branch on this value, so a later
	 * Initializat_COMSR call on any instance changes what every instance runs.
	 */
	public static int Hwversion=442;
	/**
	 * The values set here are the defaults. LoadSerialConfig overwrites only the fields for a
	 * matching Hwversion, so any field it skips keeps its earlier value.
	 */
	private String cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
	private String cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
	private String cmd_open1="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
	private String cmd_open2="echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
	private String cmd_open3="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
	private String cmd_open4="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
	private String cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
	private String cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
	private String cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
	private String cmd_close4 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
	
	public static String DevMode="P6300";
	public Boolean ret;

	/**
	 * Sets the version before LoadSerialConfig because that method reads the static field rather
	 * than taking a parameter.
	 */
	public void Initializat_COMSR(int _Hwversion) {
		Hwversion=_Hwversion;
		//********************************载入模块上电串口配置**********************************//
		LoadSerialConfig();
		//******************************************************************************************//
		
		//********************************上电并初始化串口**********************************//
		OpenSerialPort();
		//******************************************************************************************//

	}
	
	/**
	 * The version checks are separate ifs, not else-ifs, so at most one block runs for a given
	 * value. For an unlisted version nothing changes and the defaults remain.
	 */
	public void LoadSerialConfig()
	{
		if(Hwversion==442)
		{
			cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
			cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
		}
		if(Hwversion==511)
		{
			cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
			cmd_open1="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
			cmd_open2="echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
			cmd_open3="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
			cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
			cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
			cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
			cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
		}
		// For this version cmd_open1 writes to a proc node instead of sysfs.
		if(Hwversion==51102) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open1 = "echo on > /proc/uart3_3v3_en";
            cmd_close1 = "echo off > /proc/uart3_3v3_en";
        }
        if(Hwversion==191031)
        {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_open1="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open2="echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_open3="echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
            cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
        }
		
	}
	
	public void OpenSerialPort()
	{
		 // The root check result is passed into each command, so every write runs under the same
		 // privilege choice.
		 Boolean ret =ShellUtils.checkRootPermission();
		 // cmd_open runs for every version. For 442, and for any unlisted version, it is the only
		 // power command before the client is created.
		 ShellUtils.execCommand(cmd_open, ret);
		if(Hwversion==511)
		{
			ShellUtils.execCommand(cmd_open1, ret);
			ShellUtils.execCommand(cmd_open2, ret);
			ShellUtils.execCommand(cmd_open3, ret);
		}
		if(Hwversion==51102){
			ShellUtils.execCommand(cmd_open1, ret);
		}
        if(Hwversion==191031)
        {
            // cmd_open4 is never reassigned by LoadSerialConfig, so this branch always uses its
            // field default.
            ShellUtils.execCommand(cmd_open4, ret);
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }
		// Runs after the power commands so the module is powered before the client attaches.
		UHFClient.getInstance(DevMode);
	}
	
	public void CloseSerialPort()
	{
		// Reads through UHFClient.mUHF, so the client must already exist or this line throws a
		// NullPointerException. Sets the exit flag before dropping the reference so the receive
		// thread can see it.
		UHFClient.mUHF.recvtagsdata_thread.exit=true;
		UHFClient.mUHF.recvtagsdata_thread=null;
		Boolean ret =ShellUtils.checkRootPermission();
        Log.e("TAG","ret="+ret);
		ShellUtils.execCommand(cmd_close, ret);

		if(Hwversion==511)
		{
			ShellUtils.execCommand(cmd_close1, ret);
			ShellUtils.execCommand(cmd_close2, ret);
			ShellUtils.execCommand(cmd_close3, ret);
		}
		if(Hwversion==51102){
			ShellUtils.execCommand(cmd_close1, ret);
		}
        if(Hwversion==191031)
        {
            ShellUtils.execCommand(cmd_close4, ret);
            ShellUtils.execCommand(cmd_close1, ret);
            ShellUtils.execCommand(cmd_close2, ret);
            ShellUtils.execCommand(cmd_close3, ret);
        }
		// Kills the current process, so this method never returns normally and no code after a
		// call to it runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public Boolean SendToSerialPort(byte[] SendMsg,Boolean ThreadRemark)
	{
		char[] Data=bytetochar(SendMsg);
		// Sends on the client's stored descriptor and returns UHF_CMD's result unchanged.
		return UHFClient.mUHF.UHF_CMD(UHFClient.mUHF.com_fd,Data,Data.length,ThreadRemark);
	}
	
	public char[] bytetochar(byte[] byt_data)
	{
		char[] chr_data = new char[byt_data.length];
		for(int i=0;i<byt_data.length;i++)
			{
				chr_data[i]=(char) byt_data[i];
			}
		return chr_data;
	}

}
