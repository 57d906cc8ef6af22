package ccc71.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shell command process
 */
public final class ShellProcess {
    private OutputStream stdin = null;
    private InputStream stderr = null;
    private InputStream stdout = null;
    private Process process;

    public ShellProcess(Process process) {
        this.process = process;
        // Android's Process returns file streams, a desktop JVM buffered pipe streams; both are
        // plain streams here.
        this.stdin = process.getOutputStream();
        this.stdout = process.getInputStream();
        this.stderr = process.getErrorStream();
    }

    /**
     * Get output stream
     * @return Output stream
     */
    public final OutputStream getStdin() {
        return stdin;
    }

    /**
     * Get error stream
     * @return Error stream
     */
    public final InputStream getStderr() {
        return stderr;
    }

    /**
     * Get input stream
     * @return Input stream
     */
    public final InputStream getStdout() {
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
