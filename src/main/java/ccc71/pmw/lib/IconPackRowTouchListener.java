package ccc71.pmw.lib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shades a pack row while it is pressed. The event is not consumed, so the row's click listener
 * still runs.
 */
final class IconPackRowTouchListener implements View.OnTouchListener {
	final pmw_icon_package_list activity;

	IconPackRowTouchListener(pmw_icon_package_list activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			v.setBackgroundColor(pmw_backuplist.selectedColor);
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			v.setBackgroundColor(0);
		return false;
	}
}
