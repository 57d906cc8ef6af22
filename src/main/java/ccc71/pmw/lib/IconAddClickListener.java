package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the market page of the pack whose list index is the row id, to install it. The package
 * is kept in pendingPackage until the list is rebuilt on resume.
 */
final class IconAddClickListener implements View.OnClickListener {
	final pmw_icon_package_list activity;

	IconAddClickListener(pmw_icon_package_list activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.pendingPackage = (String)activity.packageNames.get(v.getId());
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.pendingPackage)));
		} catch (Exception e) {
			Toast.makeText(activity, R.string.market_unavailable, Toast.LENGTH_SHORT).show();
		}
	}
}
