/*
 * A windowless shortcut that translates its launch into a broadcast to pmw_tweaker and then
 * finishes. Only the widget-update and recorder actions are forwarded.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import ccc71.utils.ccc71_shortcuts;

public class pmw_tweaker_recorder extends ccc71_shortcuts {
	@Override
	protected final int getNameResource() {
		return ResourceIds.shortcut_recorder;
	}

	@Override
	protected final int getIconResource() {
		return DrawableIds.shortcut_recorder;
	}

	@Override
	protected final boolean keepsTask() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!isFinishing()) {
	        // getIntent() is not checked for null here, unlike in the kill-all shortcut.
	        String action = getIntent().getAction();
	        // A launcher start (no action, or ACTION_MAIN) toggles the recorder, as the shortcut's
	        // name says.
	        if ((action == null) || (action.equals(Intent.ACTION_MAIN)))
	            action = "ccc71.pmw.RECORDER";
	        // Any action other than these two sends nothing, but the activity still finishes.
	        if (action.equals("ccc71.pmw.UPDATE_WIDGET")) {
				Intent updateWidget = new Intent(this, pmw_tweaker.class);
	            updateWidget.setAction("ccc71.pmw.UPDATE_WIDGET");
				sendBroadcast(updateWidget);
	        } else if (action.equals("ccc71.pmw.RECORDER")) {
				Intent startRecorder = new Intent(this, pmw_tweaker.class);
	            startRecorder.setAction("ccc71.pmw.RECORDER");
				sendBroadcast(startRecorder);
	        }
	        // finish() runs on every path inside this block, so the shortcut never stays on
	        // screen.
	        finish();
		}
	}
}
