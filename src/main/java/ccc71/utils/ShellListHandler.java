/*
 * Turns the lines of an ls -l run into File entries for the dialog, on the handler's thread. It
 * adds the parent link first, then directories and directory symlinks, then all other entries,
 * each group in ls order, and installs a new FileAdapter. A lone line containing "Failed" instead
 * switches the dialog off the shell and relists it with java.io.
 */
package ccc71.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

final class ShellListHandler extends Handler {

	final FileBrowserDialog dialog;
	ShellListHandler(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg) {
		ArrayList lines = (ArrayList) msg.obj;
		if (dialog.currentDir.getParentFile() != null && dialog.showDirectories) {
			dialog.entries.add(dialog.currentDir.getParentFile());
		}

		if (lines != null) {
			int count = lines.size();
			// listDirectory clears entries first, so the parent link added above does not end up
			// doubled.
			if (count == 1 && ((String) lines.get(0)).contains("Failed")) {
				dialog.useShell = false;
				dialog.listDirectory(dialog.currentDir);
			} else {
				ArrayList sortedDirModels = new ArrayList();
				ArrayList sortedFileModels = new ArrayList();
				String currentPath = dialog.currentDir.getAbsolutePath();

				for (int i = 0; i < count; i++) {
					String line = (String) lines.get(i);
					if (line == null)
						continue;

					String[] segments = line.split(" +");
					// Lines with two or fewer fields, such as the "total" header that ls -l
					// prints, carry no name and are skipped.
					if (segments.length <= 2)
						continue;

					char type = segments[0].charAt(0);
					// A symlink line ends in "name -> target", so its name is the third field from
					// the end: for "... docs -> /data/docs" that is "docs".
					String path = currentPath
							+ "/"
							+ (type != 'l' ? segments[segments.length - 1]
									: segments[segments.length - 3]);
					File file2 = new File(path);
					File file = file2;
					if (!file2.exists()) {
						// names containing spaces: grow the name from the trailing segments
						int offset = segments.length - 2;
						String builder = segments[segments.length - 1];
						// The permission field at index 0 is never joined. For a line ending "...
						// My Files", the first try is "My Files". If no candidate exists, file
						// keeps the single-field path.
						while (offset > 0) {
							builder = segments[offset] + " " + builder;
							
							File candidate = new File(currentPath + "/" + builder);
							if (candidate.exists()) {
								file = candidate;
								break;
							}
							offset--;
						}
					}

					if (type == 'd') {
						sortedDirModels.add(file);
					} else if (type == 'l') {
						if (file.isDirectory())
							sortedDirModels.add(file);
						else
							sortedFileModels.add(file);
					} else {
						sortedFileModels.add(file);
					}
				}

				// Directories go in before files, so they appear first in the grid.
				int dirCount = sortedDirModels.size();
				for (int i = 0; i < dirCount; i++) {
					dialog.entries.add((File) sortedDirModels.get(i));
				}

				int fileCount = sortedFileModels.size();
				for (int i = 0; i < fileCount; i++) {
					dialog.entries.add((File) sortedFileModels.get(i));
				}

				if (dialog.gridView != null) {
					dialog.gridView.setAdapter(new FileAdapter(dialog, (byte) 0));
				}
			}
		}
	}
}
