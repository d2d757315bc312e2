package DrateZo;

/**
 * The UHF handle: the app carries the bytes itself (Reader.GET_SEND_DATA out, Reader.RecvData in),
 * so there is no port to open.
 */
public class SerialPort_UHFHandle {
}
