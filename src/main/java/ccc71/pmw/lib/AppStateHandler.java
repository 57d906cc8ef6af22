/*
 * When a freeze or unfreeze reports failure, restores the checkbox of every listed receiver with
 * that package and component. This covers an app that appears under several events.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

/**
 * Puts a receiver's checkbox back when its freeze or unfreeze failed.
 */
final class AppStateHandler extends Handler {
	final pmw_event_apps activity;

	AppStateHandler(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.isFinishing())
			return;
		ScriptParams params = (ScriptParams) msg.obj;
		// A result with enabled set means success, so the checkbox already shows the real state.
		if (params == null || params.enabled)
			return;
		for (int i = 0; i < activity.items.size(); i++) {
			AppEntry app = (AppEntry) activity.items.get(i);
			if (!app.packageName.equals(params.packageName))
				continue;
			for (int j = 0; j < app.items.size(); j++) {
				ComponentItem component = (ComponentItem) app.items.get(j);
				CheckBox box = component.checkBox;
				if (box != null && component.description.equals(params.suffix)) {
					// Detached so that putting the state back starts no new operation.
					box.setOnCheckedChangeListener(null);
					// A failed freeze re-checks the box because the receiver is still enabled. A
					// failed unfreeze leaves the box unchecked.
					box.setChecked(params.callback == AppOperation.OP_FREEZE);
					box.setOnCheckedChangeListener(activity.checkedChangeListener);
				}
			}
		}
	}
}
