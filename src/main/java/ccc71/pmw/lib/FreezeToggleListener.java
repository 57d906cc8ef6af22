package ccc71.pmw.lib;

import android.widget.CompoundButton;

import ccc71.pmw.backup.PackageOps;

/**
 * A receiver's checkbox in the event list: checking enables (unfreezes) the receiver, unchecking
 * disables (freezes) it. The result comes back through updateHandler.
 */
final class FreezeToggleListener implements CompoundButton.OnCheckedChangeListener {
	final pmw_event_apps activity;

	FreezeToggleListener(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The tag holds the app and the component (see ToggleRowsClickListener).
		Object[] list = (Object[]) button.getTag();
		AppEntry app = (AppEntry) list[0];
		ComponentItem component = (ComponentItem) list[1];
		if (isChecked)
			PackageOps.unfreezeComponents(activity, app.appInfo, component.description, activity.updateHandler);
		else
			PackageOps.freezeComponents(activity, app.appInfo, component.description, activity.updateHandler);
	}
}
