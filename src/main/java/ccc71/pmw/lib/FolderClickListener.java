/*
 * Moves the storage browser when a folder row is tapped. An id of -1 opens the parent of the
 * current selection, and any other id opens that index of the last analysis's child paths.
 */
package ccc71.pmw.lib;

import android.os.Environment;
import android.view.View;

import java.io.File;

final class FolderClickListener implements View.OnClickListener {
	final pmw_sd sdCard;
	
	FolderClickListener(pmw_sd monitor) {
		sdCard = monitor;
	}
	
	@Override public final void onClick(View view) {
		// Tints the tapped row.
		view.setBackgroundColor(0x404040ff);
		int id = view.getId();
		if (id == -1) {
			// go up one level, back to the root at the storage directory
			String sdDir = null;
			if (sdCard.selection != null) {
				sdDir = new File(sdCard.selection).getParent();
				// Reaching the storage root passes null to openFolder instead of a path.
				if (sdDir.equals(Environment.getExternalStorageDirectory().getPath()))
					sdDir = null;
				sdCard.openFolder(sdDir);
			}
		} else {
			// An id past the end of childPaths, or no analysis yet, is ignored.
			if (sdCard.previousAnalyzer != null && sdCard.previousAnalyzer.childPaths != null && id < sdCard.previousAnalyzer.childPaths.length) {
				String sdDir = sdCard.previousAnalyzer.childPaths[id];
				sdCard.openFolder(sdDir);
			}
		}             		
	}
}
