package ccc71.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shell command process
 */
public final class ShellProcess {
    private FileOutputStream stdin = null;
    private FileInputStream stderr = null;
    private FileInputStream stdout = null;
    private Process process;

    public ShellProcess(Process process) {
        this.process = process;
        // The casts expect the platform Process to return file streams. Any other stream type
        // throws ClassCastException here.
        this.stdin = (FileOutputStream) process.getOutputStream();
        this.stdout = (FileInputStream) process.getInputStream();
        this.stderr = (FileInputStream) process.getErrorStream();
    }

    /**
     * Get output stream
     * @return Output stream
     */
    public final FileOutputStream getStdin() {
        return stdin;
    }

    /**
     * Get error stream
     * @return Error stream
     */
    public final FileInputStream getStderr() {
        return stderr;
    }

    /**
     * Get input stream
     * @return Input stream
     */
    public final FileInputStream getStdout() {
        return stdout;
    }

    /**
     * Close process
     */
    public final void close() {
        if (process != null) {
            //check if we can query the exit value
            try {
                // exitValue throws IllegalThreadStateException while the process still runs. Only
                // then is it destroyed, so a finished process is left alone.
                process.exitValue();
            } catch (IllegalThreadStateException ex) {
                //and if not, destroy the process
                try {
                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception e) {
                }
            }
            // Clearing process makes a second close skip straight to closing the streams.
            process = null;
        }
        //finally close the streams
        closeQuietly(stdout);
        // Streams are closed on every call, including after the process was cleared. Errors from
        // already closed streams are swallowed.
        closeQuietly(stdin);
        closeQuietly(stderr);
    }

    /**
     * Any failure is ignored, including a null stream.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Wait for process to exit 
     * @return Exit value
     */
    public final int waitForExit() {
        // 255 is returned when there is no process, or when waiting is interrupted or fails.
        int rc = 255;
        if (process != null) {
            try {
                rc = process.waitFor();
            }
            catch (InterruptedException err) { }
            catch (Exception err2) {
                Log.e("ccc71_utils", "Exception waiting for native process to end");
            }
            catch (Error err3) {
                Log.e("ccc71_utils", "Error waiting for native process to end");
            }
            catch (Throwable err4) {
                Log.e("ccc71_utils", "Serious error waiting for native process to end");
            }
        }
        // Always closes, so this ShellProcess cannot be used again after waiting.
        close();
        return rc;
    }
}
