package ScrambleTags;

import com.example.z_android_sdk.Reader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the multi-tag read (0x17) through the Reader once a second, so a module that stopped reading
 * reads again. cancel() stops it.
 */
public class ScrambleTagCheckMoudleTimer extends Timer {
    public ScrambleTagCheckMoudleTimer(final Reader reader) {
        // A daemon timer, so it does not keep the process alive. Delay 0 sends the first read at
        // once.
        super(true);
        schedule(new TimerTask() {
            @Override
            public void run() {
                reader.UHF_CMD((byte) 0x17, null);
            }
        }, 0, 1000);
    }
}
