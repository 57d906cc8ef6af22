/*
 * A shortcut activity that has no window of its own. It forwards its intent action to pmw_tweaker
 * as a broadcast and finishes right away, without keeping a task.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import ccc71.utils.ccc71_shortcuts;

public class pmw_tweaker_kill_all extends ccc71_shortcuts {
	@Override
	protected final int getNameResource() {
		return ResourceIds.shortcut_kill_all;
	}

	@Override
	protected final int getIconResource() {
		return DrawableIds.shortcut_kill_all;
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
	        String action = null;
	        if (getIntent() != null)
	            action = getIntent().getAction();
	        // A launcher start (no action, or ACTION_MAIN) becomes the kill-all action. Any other
	        // action is forwarded unchanged.
	        if ((action == null) || (action.equals(Intent.ACTION_MAIN)))
	            action = "ccc71.pmw.KILLALL";
	    	
			// The broadcast is aimed explicitly at pmw_tweaker, so the action is handled only
			// there.
			Intent refreshAll = new Intent(this, pmw_tweaker.class);
	        refreshAll.setAction(action);
			sendBroadcast(refreshAll);
	        finish();
		}
	}
}
