package Common;

import java.io.OutputStream;

/**
 * Runs shell commands, as root through su when the app has root, else through sh.
 */
public class ShellUtils {

    public static class CommandResult {
        /** The shell's exit code; -1 when it could not be run. */
        public int result;

        public CommandResult(int result) {
            this.result = result;
        }
    }

    public static boolean checkRootPermission() {
        // Root counts only if su starts and the echo exits with code 0.
        return execCommand("echo root", true).result == 0;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        try {
            // stderr joins stdout, so the one read below drains both and neither pipe can fill and
            // block the shell.
            Process process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            try (OutputStream shell = process.getOutputStream()) {
                shell.write((command + "\nexit\n").getBytes());
            }
            process.getInputStream().readAllBytes();
            return new CommandResult(process.waitFor());
        } catch (Exception e) {
            // Any failure, including a missing su, gives -1.
            return new CommandResult(-1);
        }
    }
}
