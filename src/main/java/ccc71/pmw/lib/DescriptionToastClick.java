package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

/**
 * Shows the label of the event whose index is the view id; a view without id gets the default
 * text.
 */
final class DescriptionToastClick implements View.OnClickListener {
	final pmw_event_apps activity;

	DescriptionToastClick(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int pos = v.getId();
		if (pos != -1)
			Toast.makeText(activity, activity.titles[pos], Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, StringIds.defaultToast, Toast.LENGTH_LONG).show();
	}
}
