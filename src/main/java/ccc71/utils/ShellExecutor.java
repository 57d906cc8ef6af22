package ccc71.utils;

import java.io.IOException;

/**
 * Execute shell commands
 */
public final class ShellExecutor {
    /**
     * Execute program with command
     * @param command Command to execute
     * @return Program process
     * @throws IOException If the process cannot be started
     */
    public static ShellProcess exec(String command) throws IOException {
        // Splits on runs of spaces with no quoting, so no argument can hold a space. A leading
        // space gives an empty first token.
        return new ShellProcess(Runtime.getRuntime().exec(command.split(" +")));
    }
}
