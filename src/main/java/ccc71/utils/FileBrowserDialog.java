/*
 * Lets the user walk the file system in a two-column grid and hands the picked file to a
 * FileClickListener. listDirectory fills the shared entries list for currentDir in one of two
 * ways: directly with java.io, sorted by name, or, when useShell is set, through a ShellListThread
 * whose ls -l output comes back via ShellListHandler. FileAdapter renders entries. Clicking a
 * directory lists it, and clicking a file reports it and dismisses the dialog.
 */
package ccc71.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;

public final class FileBrowserDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	Context context = null;
	boolean showDirectories = true;
	private boolean showFiles = false;
	boolean useShell = false;
	private String title = null;
	GridView gridView;
	FileClickListener listener = null;
	private String startPath = null;
	ArrayList entries = new ArrayList();
	File currentDir;

	/**
	 * Created during construction, so shell results and retries are handled on the thread that
	 * built the dialog.
	 */
	Handler handler = new ShellListHandler(this);

	/**
	 * Static, so once started, one su shell and its streams are shared by every dialog instance.
	 */
	static Process suProcess;
	static BufferedWriter suWriter;
	static BufferedReader suReader;

	public FileBrowserDialog(Context context, String title, String path,
			boolean shell, FileClickListener listener) {
		super(context);

		this.context = context;
		this.title = title;
		this.showFiles = false;
		this.listener = listener;
		this.startPath = path;
		useShell = shell;

		build();
	}

	public final void hideDirectories() {
		showDirectories = false;
		build();
	}

	/**
	 * Replaces the content with a fresh grid and lists the start path, or / when none was given.
	 * Called from the constructor and from hideDirectories.
	 */
	private void build() {
		setTitle(title);
		setCancelable(true);
		gridView = new GridView(context);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(this);
		setContentView(gridView);
		if (startPath == null) {
			listDirectory(new File("/"));
		} else {
			listDirectory(new File(startPath));
		}
	}

	@Override
	public final void onItemClick(AdapterView adapter, View parent, int item,
			long id) {
		int clicked = (int) id;
		File file = (File) entries.get(clicked);
		if (file.isDirectory()) {
			try {
				listDirectory(file);
			} catch (Exception e) {
				if (startPath == null) {
					listDirectory(new File("/"));
				} else {
					listDirectory(new File(startPath));
				}
			}
		} else {
			listener.onFileSelected(file);
			dismiss();
		}
	}

	/**
	 * Synchronized on the dialog. It resets currentDir and entries before either listing path, so
	 * the shell handler later appends to an emptied list.
	 */
	final synchronized void listDirectory(File directory) {
		currentDir = directory;
		entries.clear();

		String dirName = currentDir.getName();
		// The root has an empty name, so its path "/" is shown in the title instead.
		if (dirName.compareTo("") == 0) {
			dirName = currentDir.getPath();
		}
		setTitle(this.title + "\n" + dirName);

		// The shell path only starts the worker; entries and the adapter are filled in later by
		// ShellListHandler.
		if (useShell) {
			ShellListThread t = new ShellListThread(this, directory);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			if (directory.getParentFile() != null && showDirectories) {
				entries.add(currentDir.getParentFile());
			}

			ArrayList sortedDirModels = new ArrayList();

			// listFiles returns null when the path is not a readable directory, which leaves only
			// the parent entry.
			File[] files = currentDir.listFiles();

			if (showDirectories) {
				if (files != null) {
					for (File file : files) {
						if (file.isDirectory()) {
							int size = sortedDirModels.size();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									// Insertion sort: each name goes before the first existing
									// name that compares greater, so adding c to [b, d] gives [b,
									// c, d]. compareTo is case-sensitive, so uppercase names sort
									// first.
									if (((File) sortedDirModels.get(i))
											.getName().compareTo(file.getName()) > 0) {
										sortedDirModels.add(i, file);
										break;
									}
								}
							}
							// No greater name was found, or the list was empty, so the file was
							// not inserted above and is appended here.
							if (!sortedDirModels.contains(file))
								sortedDirModels.add(file);
						}
					}
				}
				entries.addAll(sortedDirModels);
			}

			// showFiles is set false in the constructor and nowhere else, so this pass runs on
			// every listing.
			if (!showFiles) {
				sortedDirModels.clear();

				if (files != null) {
					for (File file : files) {
						if (!file.isDirectory()) {
							int size = sortedDirModels.size();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									if (((File) sortedDirModels.get(i))
											.getName().compareTo(file.getName()) > 0) {
										sortedDirModels.add(i, file);
										break;
									}
								}
							}
							if (!sortedDirModels.contains(file))
								sortedDirModels.add(file);
						}
					}
				}

				entries.addAll(sortedDirModels);
			}

			if (gridView != null) {
				gridView.setAdapter(new FileAdapter(this, (byte) 0));
			}
		}
	}
}
