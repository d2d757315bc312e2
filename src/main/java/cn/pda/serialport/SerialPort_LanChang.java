package cn.pda.serialport;

import DrateZo.SerialPort_P6050;

/**
 * The LC handheld, whose UHF module sits on the same serial port as the P6050's.
 */
public class SerialPort_LanChang extends SerialPort_P6050 {
}
