/*
 * Loads one app's icon, launch intent and frozen state on a background thread, then applies them
 * to the app list's buttons once the work is done. doInBackground fills the icon, launchIntent and
 * inUse fields, and onPostExecute reads them afterwards, so those fields carry the results from
 * one step to the other. The parent RowClickListener supplies the applist activity, whose package
 * manager, views and iconBitmap field are read and replaced here.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import ccc71.pmw.backup.PackageOps;
import ccc71.utils.android.BackgroundTask;

final class AppIconLoadTask extends BackgroundTask {
	private final ApplicationInfo appInfo;
	Bitmap icon;
	Intent launchIntent;
	boolean inUse;
	final RowClickListener parent;

	AppIconLoadTask(RowClickListener parent, ApplicationInfo info) {
         this.parent = parent;
		appInfo = info;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		// The drawable's current bounds are saved before it is resized for drawing, and restored
		// once it has been drawn, so its bounds end up as they were.
		Drawable drawable = parent.applist.packageManager
				.getApplicationIcon(appInfo);
		Rect drawableRect = drawable.copyBounds();
		// The size is 25 scaled by the display density twice. For example, a density of 2.0 gives
		// 25 × 2 × 2 = 100 pixels per side.
		int iconSize = (int) (25.0F
				* parent.applist.getResources().getDisplayMetrics().density 
				* parent.applist.getResources().getDisplayMetrics().density);
		icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		// Setting the bounds to the full square makes draw() fill the whole bitmap through the
		// canvas.
		drawable.setBounds(0, 0, iconSize, iconSize);
		drawable.draw(canvas);
		drawable.setBounds(drawableRect);
		launchIntent = parent.applist.packageManager
				.getLaunchIntentForPackage(appInfo.packageName);
		// inUse holds the frozen state of the package, and onPostExecute uses it to choose between
		// the freeze and unfreeze labels.
		inUse = PackageOps.isFrozen(parent.applist, appInfo.packageName, null);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		pmw_applist.enableButtons(parent.applist, true, true);
		((Button) parent.applist.refreshView).setCompoundDrawablesWithIntrinsicBounds(null,
				new BitmapDrawable(icon), null, null);
		// The previous icon bitmap is recycled before the new one takes its place, so iconBitmap
		// keeps only the latest icon.
		if (parent.applist.iconBitmap != null)
			parent.applist.iconBitmap.recycle();
		parent.applist.iconBitmap = icon;
		
		// Launching only makes sense for packages with a launcher entry
		if ((launchIntent == null)) 
		{
			parent.applist.refreshView.setEnabled(false);
			parent.applist.filterView.setEnabled(false);
		} else {
			parent.applist.refreshView.setEnabled(true);
			parent.applist.filterView.setEnabled(true);
		}
		// A frozen package gets the unfreeze icon and text, and any other package gets the freeze
		// ones.
		if (inUse) {
			parent.applist.actionButton.setCompoundDrawablesWithIntrinsicBounds(
					0, DrawableIds.ic_unfreeze,
					0, 0);
			parent.applist.actionButton.setText( ResourceIds.text_unfreeze);
		} else {
			parent.applist.actionButton.setCompoundDrawablesWithIntrinsicBounds(
					0, DrawableIds.ic_freeze,
					0, 0);
			parent.applist.actionButton.setText(ResourceIds.text_freeze);
		}
	}
}
