/*
 * Base callback for a picked file, plus iconFor, which maps null to the parent icon and a File to
 * a folder or file icon.
 */
package ccc71.utils;

import java.io.File;

import ccc71.pmw.lib.DrawableIds;

public class FileClickListener {
	public void onFileSelected(File file) {
	}
	
    public static int iconFor(File file)
    {
        if (file == null) {
            return DrawableIds.parentIcon;
        }
        return file.isDirectory() ? DrawableIds.folderIcon : DrawableIds.fileIcon;
    }
}
