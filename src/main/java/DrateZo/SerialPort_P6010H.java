package DrateZo;

/**
 * The H model of the P6010 family, which powers and opens its UHF module as the G model does.
 */
public class SerialPort_P6010H extends SerialPort_P6010G {
}
