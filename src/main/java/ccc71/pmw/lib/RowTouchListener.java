/*
 * Highlights the touched row of a pmw_analyzer_list with a translucent white background and clears
 * the background of the row touched before it.
 */
package ccc71.pmw.lib;

import android.view.MotionEvent;
import android.view.View;

final class RowTouchListener implements View.OnTouchListener {
	final pmw_analyzer_list analyzerList;
	RowTouchListener(pmw_analyzer_list _analyzerList) {
		analyzerList = _analyzerList;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (analyzerList.selectedView != null) {
			if (analyzerList.selectedView != view) { // unselect
				analyzerList.selectedView.setBackgroundColor(0x00000000);
			}
		} 
		//select current			  
		analyzerList.selectedView = view; 
		analyzerList.selectedView.setBackgroundColor(0x40FFFFFF);
		// Returning false leaves the event unconsumed, so click handling on the row still runs.
		return false;
	}
}
