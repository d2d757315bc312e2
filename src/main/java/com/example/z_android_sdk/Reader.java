/*
 * Picks a UHF reader transport from a device-type string, opens it, then turns UHF commands into
 * frames and sends them through that transport. The constructor first normalizes the type string,
 * because loading, closing and sending all switch on the normalized value. UHF_CMD sets the thread
 * flag, builds the frame through the shared UHFClient, and sends it to the one port object that
 * LoadSerialPort created. Replies reach the receive thread through RecvData. The static frame
 * buffer, the thread flag and the Bluetooth flags are shared between calls, so commands should not
 * be interleaved.
 */
package com.example.z_android_sdk;

import BlueTooth.BlueToothHandlers;

import Common.UHFClient;

import DrateZo.SerialPort_P6001;
import DrateZo.SerialPort_P6010G;
import DrateZo.SerialPort_P6010H;
import DrateZo.SerialPort_P6045;
import DrateZo.SerialPort_P6050;
import DrateZo.SerialPort_P6050G;
import DrateZo.SerialPort_P6070;
import DrateZo.SerialPort_P6300;
import DrateZo.SerialPort_UHFHandle;

import P6S.SerialPort_P6S;

import ScrambleTags.ScrambleTagCheckMoudleTimer;

import android.content.Context;

import cn.pda.serialport.SerialPort_LanChang;

import uhf.api.CommandType;
import uhf.api.MultiLableCallBack;

public class Reader
{
	/**
	 * Normalized type, such as "P6300" from "P6300-442", used as the key in every switch below.
	 */
	public String _DevType;
	public MachineSendData _senddata;
    public Reader( String DevType) 
    { 	
    	_senddata= new MachineSendData();
    	_DevType = DevType;
        // Both checks may rewrite _DevType, and LoadSerialPort switches on the
        // rewritten value, so they must run before it.
        CheckP6300(DevType);
        CheckP6070(DevType);
        // The returned instance is discarded; the call runs before the port opens and before
        // GetSendData reads UHFClient.mUHF.
        UHFClient.getInstance();
        LoadSerialPort();
    }
    /**
     * Default hardware version passed to SerialPort_P6300 when the type string carries none.
     */
    public int P6300_Hwversion = 442;
    public void CheckP6300(String DevType)
    {
    	if(DevType.contains("P6300"))
        {
    		// Expects a form such as "P6300-442": the part after the dash must parse as a decimal
    		// int, otherwise parseInt throws and the constructor fails. Plain "P6300" keeps the
    		// default version.
    		String [] result = DevType.split("-");
    		// For "P6300-442" this becomes "P6300", and 442 is parsed below.
    		_DevType = result[0];
    		if(result.length>1)
    		{
    			P6300_Hwversion = Integer.parseInt(result[1]);
    		}
        }
    }
    public Boolean IsSetSerialName = false;
    public String P6070_SerialName = "/dev/ttyMT3";
    public void CheckP6070(String DevType)
    {
    	if(DevType.contains("P6070"))
        {
    		_DevType = "P6070";
    		// Anything longer than "P6070" is read as "P6070-<name>": "P6070-ttyS2" gives the name
    		// "ttyS2", and "P6070-G" gives "G", which LoadSerialPort sends to Initializat_COMSR_G.
    		if(DevType.length()>6)
    		{
    			IsSetSerialName = true;
    			String [] result = DevType.split("-");
    			 P6070_SerialName = result[1];
    		}
    			
        }
    }
    Context _handle;
    public void SetHandle(Context handle)
    {
    	_handle = handle;
    	// _bles is only created in LoadSerialPort for "BlueTooth", so this throws for other types.
    	// The constructor's LoadBle had no Context yet, so the connection is made here.
    	_bles._handle = handle;
    	_bles.LoadBle(handle);
    }
    /////////////////////////////////////////////////////////////////
  	// 函数名：LoadSerialPort
  	// 作用：载入串口
  	// 参数：无
  	// 返回值: 无
  	/////////////////////////////////////////////////////////////////
    public SerialPort_P6070 _p6070;
    public SerialPort_P6050 _p6050;
    public SerialPort_P6001 _p6001;
    public SerialPort_P6045 _p6045;
    public SerialPort_P6050G _p6050g;
    public SerialPort_P6010G _p6010g;
    public SerialPort_P6010H _p6010h;
    public BlueToothHandlers _bles;
    public SerialPort_P6S _p6s;
    public SerialPort_P6300 _p6300;
    public SerialPort_LanChang _lc;
    public SerialPort_UHFHandle _uhfhandle;
    public void LoadSerialPort()
    {
    	// Types with no case here open nothing, so UHF_CMD later returns false for them.
    	switch (_DevType)
    	{
    	case "BlueTooth":
    		_bles=new BlueToothHandlers();
    		_bles.LoadBle(_handle);
    		break;
		case "P6070":
			if(!IsSetSerialName)
			{
				_p6070= new SerialPort_P6070();
				_p6070.Initializat_COMSR();
			}
			else
			{
				if(P6070_SerialName.equals("G"))
				{
					_p6070= new SerialPort_P6070();
					_p6070.Initializat_COMSR_G();
				}
				else
				{
					_p6070= new SerialPort_P6070();
					_p6070.Initializat_COMSR(P6070_SerialName);
				}
			}
			break;
    	case "UHFHandle":
    		_uhfhandle = new SerialPort_UHFHandle();
			break;
		case "P6050":
			_p6050=new SerialPort_P6050();
			_p6050.Initializat_COMSR();        
			break;
		// P6051 shares the P6050 class and the _p6050 field.
		case "P6051":
			_p6050=new SerialPort_P6050();
			_p6050.Initializat_COMSR();        
			break;
		case "P6001":
			_p6001= new SerialPort_P6001();
			_p6001.Initializat_COMSR(_DevType);
			break;
		case "P6045":
			_p6045 = new SerialPort_P6045();
			_p6045.Initializat_COMSR(_DevType);
			break;
		// Dashed keys such as "P6050-G" reach here unchanged, because neither check matches them.
		case "P6050-G":
			_p6050g = new SerialPort_P6050G();
			_p6050g.Initializat_COMSR();
			break;
		case "P6010-G":
			_p6010g = new SerialPort_P6010G();
			_p6010g.Initializat_COMSR(_DevType);
			break;
		case "P6010-H":
			_p6010h = new SerialPort_P6010H();
			_p6010h.Initializat_COMSR(_DevType);
			break;
		case "P6S":
			_p6s = new SerialPort_P6S();
			_p6s.Initializat_COMSR();
			break;
		case "P6300":
			_p6300 = new SerialPort_P6300();
			_p6300.Initializat_COMSR(P6300_Hwversion);
			break;
		case "LC":
			_lc = new SerialPort_LanChang();
			_lc.Initializat_COMSR();
			break;
		default:
			break;
    	}
    }
    /////////////////////////////////////////////////////////////////
  	// 函数名：CloseSerialPort
  	// 作用：关闭设备
  	// 参数：无
  	// 返回值: 无
  	/////////////////////////////////////////////////////////////////
    public void CloseSerialPort()
    {
    	// Only types listed here are closed; BlueTooth and UHFHandle have no case, so nothing is
    	// closed for them.
    	switch (_DevType)
    	{
		case "P6070":
		case "P6070-ttyS2":
		case "P6070-ttyS3":
			_p6070.CloseSerialPort();
			break;
		case "P6050":
			_p6050.CloseSerialPort();
			break;
		case "P6051":
			_p6050.CloseSerialPort();
			break;
		case "P6001":
			_p6001.CloseSerialPort();
			break;
		case "P6045":
			_p6045.CloseSerialPort();
			break;
		case "P6070-G":
			_p6070.CloseSerialPort();
			break;
		case "P6050-G":
			_p6050g.CloseSerialPort();
			break;
		case "P6010-G":
			_p6010g.CloseSerialPort();
			// P6010-G also has its power turned off after the port closes.
			_p6010g.OffPower();
			break;
		case "P6010-H":
			_p6010h.CloseSerialPort();
			break;
		case "P6S":
			_p6s.CloseSerialPort();
			break;
		case "P6300":
			_p6300.CloseSerialPort();
			break;
		case "LC":
			_lc.CloseSerialPort();
			break;
		default:
			break;
    	}
    }
    public void SetCallBack(MultiLableCallBack mc)
    {
    	// Stores the callback on the same receive thread that RecvData feeds.
    	UHFClient.mUHF.mReceiveThread.setCallfuc(mc);	
    }
    /**
     * Static and shared by all Reader instances; each GetSendData call replaces it with the array
     * returned by command.
     */
    public static byte [] UHFOutByteBuff= new byte [256];
    public Boolean UHF_CMD(byte command_type, Object param)
    {
    	
    	// Runs first because _ThreadRemark is passed to most SendToSerialPort calls below.
    	JudgeThreadRemark( command_type);
        byte[] SendMsg = GetSendData(command_type, param);
        Boolean ret = false;
        switch (_DevType) 
    	{
            
	        case "P6070":
	        case "P6070-ttyS2":
	        case "P6070-ttyS3":
	        case "P6070-G":
				// _ThreadRemark is true only for commands 0x17, 0xF5 and 0xF6.
				ret = _p6070.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6001":
				ret = _p6001.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6045":
				ret = _p6045.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6050":
				ret = _p6050.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6051":
				ret = _p6050.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6050-G":
				ret = _p6050g.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6010-G":
				ret = _p6010g.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6010-H":
				ret = _p6010h.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "P6S":
				// P6S needs LastCommand and the parameter stored, plus the 50 ms pause, before the
				// frame goes out; command 0x17 goes through MuiltEPCTags and reports whether it
				// went out.
				SetCmdType( command_type,  param);
				if(command_type == 0x17)
				{
					ret = _p6s.MuiltEPCTags(SendMsg);
				}
				else
				{
					ret = _p6s.SendToSerialPort(SendMsg);
				}
				break;
			case "P6300":
				
				ret = _p6300.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			case "BlueTooth":
				try
				{
					SetCmdType( command_type,  param);
					JudgeThreadRemark_Ble( command_type);
						_bles.writeRXCharacteristic(SendMsg);
						// When the flag is set, the same frame is written a second time after 500
						// ms. The flag is then cleared, so the repeat happens on one call only.
						if(BleBtnReadTags)
						{
							Thread.sleep(500);
							_bles.writeRXCharacteristic(SendMsg);
							BleBtnReadTags = false;
						}
						// isCallBack is false after 0x17 or 0x18, so those commands return true
						// without waiting on RecvHandle.
						if(isCallBack)
						{
							ret = _bles.RecvHandle();
						}
						else
						{
							ret =true;
						}
					
				}
				catch (Exception e) {
					// Any exception, including an interrupted sleep or a missing _bles, makes the
					// command report false.
					ret = false;
				}
				
				break;
			case "LC":
				ret = _lc.SendToSerialPort(SendMsg,_ThreadRemark);
				break;
			default:
				break;
    	} 
        return ret;
    }
    
    public void Muilt_Query_Epc()
    {
    	
    	switch (_DevType) 
    	{
			case "P6050-G":
				break;
    	}
    
    }
    
    public static byte[] GetSendData(byte command_type, Object param)
    {
    	// The frame is built entirely by UHFClient.mUHF; this method only strips the length
    	// prefix.
    	UHFOutByteBuff = UHFClient.mUHF.command(command_type, param);

    	// the first byte holds the length of the command that follows
    	byte[] ret_cmd= new byte[UHFOutByteBuff[0]];
    	System.arraycopy(UHFOutByteBuff,1,ret_cmd,0,ret_cmd.length);
    	return ret_cmd;
    }
    public Boolean _ThreadRemark = false;
    public void JudgeThreadRemark(byte command_type)
    {
    	// The (byte) casts are needed: a plain 0xf5 is the int 245, which never equals a signed
    	// byte.
    	if(command_type == 0x17||command_type == (byte)0xf5||command_type == (byte)0xf6)
		{
    		 _ThreadRemark = true;
		}
		else
		{
			_ThreadRemark = false;
		}
    }
    public Boolean BleBtnReadTags = false;
    Boolean isCallBack =true;
    public void JudgeThreadRemark_Ble(byte command_type)
    {
    	try
    	{
    		// 0x17 stops waiting for a reply and marks multi-tag mode. 0x18 also stops waiting,
    		// but clears isRecvCmd and leaves multi-tag mode. Any other command clears isRecvCmd
    		// and turns waiting back on.
    		if(command_type == 0x17)
    		{
    			if(isCallBack)
    			{
    				isCallBack =false;
    			}
    			_bles.isMuiltTags = true;
    		}
    		else if(command_type == 0x18)
    		{
    			if(isCallBack)
    			{
    				isCallBack =false;
    			}
    			BlueToothHandlers.isRecvCmd=null;
    			_bles.isMuiltTags = false;
    		}
    		else
    		{
    			BlueToothHandlers.isRecvCmd=null;
    			isCallBack =true;
    		}
    	}
    	catch (Exception e) 
    	{
		}
    }
    public void SetCmdType(byte cmd, Object param)
    {
    	// Stores the command code and the parameter in shared UHF state. An interrupted sleep is
    	// only printed, and the send still goes ahead.
    	CommandType.LastCommand = cmd;
    	UHFClient.mUHF.mObject = param;
    	try
    	{
    		Thread.sleep(50);
    		
    	}
    	catch (InterruptedException e) 
    	{
			e.printStackTrace();
		}
    	
    }
    public boolean SetDevType(int DevType)
    {
    	try 
    	{
    		// This numeric type goes to the receive thread and is separate from _DevType. An
    		// exception while setting it, for example when mUHF is unset, is reported as false.
    		UHFClient.mUHF.mReceiveThread.DevType = DevType;
			return true;
		} 
    	catch (Exception e) 
		{
			return false;
		}
    }
    public MultiLableCallBack mc;
    public void SetHeartThread(boolean ret)
    {
    	if(ret)
    	{
    		// Works only when _bles exists, that is, for the BlueTooth type.
    		_bles.HeaerThread_start();
    	}
    	else
    	{
    		_bles.HeaerThread_stop();
    	}
    }
    /////////////////////////////////////////////////////////////////
    // 函数名：GET_SEND_DATA
    // 作用：制作发送指令
    // 参数：命令类型，发送数据
    // 返回值: 指令数据
    /////////////////////////////////////////////////////////////////
    public byte[] GET_SEND_DATA(byte command_type, Object param)
    {
    	// Builds a frame without sending it, but still updates _ThreadRemark so
    	// Get_JudgeThreadRemark matches this frame.
    	JudgeThreadRemark( command_type);
        return GetSendData(command_type, param);
    
       
    }
    public Boolean Get_JudgeThreadRemark()
    {
    	return _ThreadRemark;
    }
    /////////////////////////////////////////////////////////////////
    // 函数名：RecvData
    // 作用：获取串口接到的数据
    // 参数：接收数据
    // 返回值: 无
    /////////////////////////////////////////////////////////////////
    public void RecvData(byte [] data)
    {
    	// Response bytes are pushed in here for parsing by the shared receive thread.
    	UHFClient.mUHF.mReceiveThread.UHF_DataIn(data);
    }
    public ScrambleTagCheckMoudleTimer scrambletag;
    public void ScrambleTagStart()
    {
    	 // Each call creates a new timer object and replaces the reference to the previous one.
    	 scrambletag = new ScrambleTagCheckMoudleTimer(this);
    }
    public void SendDataToDev(byte[] SendMsg) 
    {
    	// Sends a prepared frame with the thread flag forced to true. Only P6070 and P6010-H send
    	// anything; every other type ignores the call, and no result is returned.
    	switch (_DevType) 
    	{
    		case "P6070":
    			_p6070.SendToSerialPort(SendMsg,true);
    			break;
    		case "P6010-H":
    			_p6010h.SendToSerialPort(SendMsg,true);
    			break;
    	}
	}
    /////////////////////////////////////////////////////////////////
    // 函数名：bytes2HexString
    // 作用：byte转为str
    // 参数：byte
    // 返回值: str
    /////////////////////////////////////////////////////////////////
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops sign extension, so (byte)0xFF gives "ff" and not "ffffffff".
            // For example, {0x0A, (byte)0xFF} becomes "0AFF".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
