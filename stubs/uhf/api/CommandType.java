package uhf.api;

/**
 * Stand-in for the UHF module API's command state: the command last sent and whether the module has
 * answered it.
 */
public class CommandType {
    public static volatile boolean CommandOK = false;
    public static volatile byte LastCommand = 0;
}
