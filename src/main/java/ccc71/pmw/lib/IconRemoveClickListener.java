package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks the system to uninstall the pack whose list index is the row id. The list is rebuilt when
 * the activity resumes.
 */
final class IconRemoveClickListener implements View.OnClickListener {
	final pmw_icon_package_list activity;

	IconRemoveClickListener(pmw_icon_package_list activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.pendingPackage = (String)activity.packageNames.get(v.getId());
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.pendingPackage)));
	}
}
