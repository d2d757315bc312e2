/*
 * Drives a UHF module through the CommPort singleton and a power GPIO. Incoming bytes reach the
 * module's receive thread through a listener. SendToSerialPort waits on the CommandType.CommandOK
 * flag, which that pipeline is expected to set, and helpers parse heartbeat frames and format hex.
 */
package P6S;

import Common.UHFClient;
import com.falconroid.comm.CommPort;
import com.falconroid.comm.ICommListener;
import com.falconroid.service.Platform;
import com.falconroid.utils.FalconException;

import java.io.IOException;

import uhf.api.CommandType;

public class SerialPort_P6S {
	public int _gpio=65;
	/**
	 * mListener's initializer runs before this body, so it is non-null here. If registration
	 * throws, the exception is swallowed and this object gets no incoming data.
	 */
	public SerialPort_P6S()
	{
		try
		{
			CommPort.getInstance().addListener(mListener);
		}
		catch(Exception ex)
		{
		}
	}
	public void Initializat_COMSR() {
		//********************************上电并初始化串口**********************************//
		   try {
				// Opens port 3 at 115200 baud; if this fails the GPIO is left as it is.
				CommPort.getInstance().doActionOpen(3,115200);
			} catch (FalconException e) {
				e.printStackTrace();
				return;
			}
		   // The GPIO is raised only after the port opened successfully.
		   Platform.SetGpioOutput(_gpio);
	       Platform.SetGpioDataHigh(_gpio);
	}
	public void CloseSerialPort()
	{
		CommPort.getInstance().doActionClose();
		Platform.SetGpioOutput(_gpio);
        Platform.SetGpioDataLow(_gpio);
	}
	public void UpdateSerialPort(String com,int gpio)
	{
		// Closing first drives the old GPIO low before _gpio is replaced.
		CloseSerialPort();
		CommPort.getInstance().ComName = com;
		_gpio=gpio;
		Initializat_COMSR();
	}	
	public Boolean MuiltEPCTags(byte[] SendMsg)
	{
		try {
			// Returns false on either send exception. No reply is awaited.
			CommPort.getInstance().doActionSend(SendMsg);
			return true;
		} catch (FalconException e) {
		} catch (IOException e) {
		}
		return false;
	}
	/*****************************************************************
	* 功能描述：发送命令，最多发送3次，等待模块应答
	******************************************************************/
	public Boolean SendToSerialPort(byte[] SendMsg)
	{
		// Each send polls up to 30 times at 15 ms, about 450 ms. Three tries give about 1.35 s
		// before it returns false. A failed send is ignored and still waits.
		for(int count=0;count<3;count++)
		{
			
			try {
				CommPort.getInstance().doActionSend(SendMsg);
			} catch (FalconException e) {
			} catch (IOException e) {
			}
			
			for(int i=0;i<30;i++)
			{
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(CommandType.CommandOK)
				{
					return true;
				}
			}
			
		}
		return false;
	}
	/*****************************************************************
	* 功能描述：获取到串口数据
	******************************************************************/
	private ICommListener mListener = new ICommListener()
	{
		@Override
		public void onCommDataIn(byte[] bData, int iStart, int iLength) 
		{
			if(iLength>0)
			{
				byte[] RecvData=new byte[iLength];
				// Copies iLength bytes from the start of bData into a fresh array before passing
				// it on.
				System.arraycopy(bData, 0, RecvData, 0, iLength);
				UHFClient.mUHF.mReceiveThread.UHF_DataIn(RecvData);
			}			
		}
		@Override
		public void onExceptionHappen(String msg)
		{
		}
	};
	/**
	 * Looks for BB FB with 0D 0A four and five bytes after the FB, and returns the index just past
	 * the 0A. For a 10-byte buffer with BB at index 0, i is 1, so it returns 7. It returns 0 for
	 * an exact 7-byte buffer, for no match, or when an index falls outside the array, such as FB
	 * at index 0.
	 */
	public  int FilterMoudleHeart(byte[] RecvData)
	{
		try
		{
			 for(int i=0;i<RecvData.length;i++)
		 	  {
		 		if((RecvData[i]==(byte)0xFB)&&(RecvData[i-1]==(byte)0xBB)&&(RecvData[i+4]==(byte)0x0D)&&(RecvData[i+5]==(byte)0x0A))
		 		 {
		 			 if(RecvData.length==7)
		 			 {
		 				 return 0;
		 			 }
		 			 else
		 			 {
		 				 return i+5+1;
		 			 }
		 		 }
		 	  }
		}
		catch(Exception ex)
		{
			return 0;
		}
		return 0;
	}
	public static String bytes2HexString(byte[] b)
	{
		StringBuffer result = new StringBuffer();
		for (int i=0;i<b.length;i++)
		{
			// Masking with 0xFF keeps negative bytes positive. For example, {0x0A, 0xFF} gives
			// "0AFF".
			String hex=Integer.toHexString(b[i]&0xFF);
			if(hex.length()==1)
			{
				hex = '0' + hex;
			}
			result.append(hex.toUpperCase());
		}
		return result.toString();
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
