package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

/**
 * Shows the full class name of the receiver held in the view's tag.
 */
final class TagToastClick implements View.OnClickListener {
	final pmw_event_apps activity;

	TagToastClick(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ComponentItem component = (ComponentItem) v.getTag();
		Toast.makeText(activity, component.component, Toast.LENGTH_LONG).show();
	}
}
