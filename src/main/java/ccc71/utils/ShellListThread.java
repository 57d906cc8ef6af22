/*
 * Lists a directory through a root shell on a worker thread. On first use it starts the static su
 * process with its reader and writer. It then writes an ls -l command followed by an echo of OK,
 * collects output lines up to that marker, and sends them to the dialog's handler. On any error it
 * tears the shell down, turns useShell off and posts a RetryListing.
 */
package ccc71.utils;

import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

final class ShellListThread extends Thread {
	final FileBrowserDialog dialog;
	
	private final File directory;

	ShellListThread(FileBrowserDialog dialog, File directory) {
		super();
		this.dialog = dialog;
		this.directory = directory;
	}

	@Override
	public void run() {
		super.run();
		if (FileBrowserDialog.suProcess == null) {
			Log.i("process_monitor_widget", "Loading browser shell...");
			try {
				FileBrowserDialog.suProcess = Runtime.getRuntime().exec("su");
				FileBrowserDialog.suWriter = new BufferedWriter(new OutputStreamWriter(FileBrowserDialog.suProcess.getOutputStream()), 128);
				FileBrowserDialog.suReader = new BufferedReader(new InputStreamReader(FileBrowserDialog.suProcess.getInputStream()), 128);
			} catch (Exception e) {
				// If exec failed on first use, suWriter is still null, so the write below throws
				// and the catch falls back to a plain listing.
				if (FileBrowserDialog.suProcess != null) {
					FileBrowserDialog.suProcess.destroy();
					FileBrowserDialog.suProcess = null;
				}
			}
		}

		try {
			// single-quote the path so the shell takes it literally
			String quotedPath = dialog.currentDir.getAbsolutePath().replace("'", "'\\''");
			// For /sdcard/it's, the command becomes ls -l '/sdcard/it'\''s/'. The trailing echo
			// marks where this listing's output ends on the shared stream.
			FileBrowserDialog.suWriter.write("ls -l '" + quotedPath + "/'\necho \"OK\"\n");
			FileBrowserDialog.suWriter.flush();
			ArrayList lines = new ArrayList();
			while (true) {
				String line = FileBrowserDialog.suReader.readLine();
				// null means the shell's output has closed; the OK line is the marker echoed after
				// ls.
				if (line == null || line.startsWith("OK")) {
					break;
				}
				lines.add(line);
			}
			
			Message msg = new Message();
			msg.obj = lines;
			dialog.handler.sendMessage(msg);
		} catch (Exception e) {
			if (FileBrowserDialog.suProcess != null) FileBrowserDialog.suProcess.destroy();
			FileBrowserDialog.suProcess = null;
			dialog.useShell = false;
			dialog.handler.post(new RetryListing(this, directory));
		}
	}
}
