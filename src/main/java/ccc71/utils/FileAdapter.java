/*
 * Feeds the dialog's entries list to its grid as one browser item per File, reusing recycled item
 * views. Row 0 may be the parent-directory link that the listing code adds first, and it is then
 * shown as ".." with the parent icon.
 */
package ccc71.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

final class FileAdapter extends BaseAdapter {
	private final FileBrowserDialog dialog;
	
	private FileAdapter(FileBrowserDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		return dialog.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return dialog.entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, and FileBrowserDialog.onItemClick uses it directly as an index
		// into entries.
		return (long) position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		File entry = (File) dialog.entries.get(position);

		FileClickListener fileClickListener = dialog.listener;
		int iconResId = FileClickListener.iconFor(entry);
		String fileName = entry.getName();

		// Row 0 is treated as the parent link when its own parent is not currentDir. In /sdcard,
		// the entry "/" has no parent and shows as "..", while /sdcard/a has parent /sdcard and
		// shows normally.
		if (position == 0 && (entry.getParentFile() == null || entry.getParentFile().getAbsolutePath().compareTo(dialog.currentDir.getAbsolutePath()) != 0)) {
			fileClickListener = dialog.listener;
			iconResId = FileClickListener.iconFor(null);
			fileName = "..";
		}

		if (v == null) {
			return new ccc71_browser_item(dialog.context,
					iconResId, fileName);
		} else {
			ccc71_browser_item item = (ccc71_browser_item) v;
			item.setIconResId(iconResId);
			item.setFileName(fileName);
		}
		return v;
	}
	
	/**
	 * Package-visible constructor used by the dialog and the shell handler; the byte argument is
	 * ignored.
	 */
	FileAdapter(FileBrowserDialog dialog, byte b) {
		this(dialog);
	}
}
