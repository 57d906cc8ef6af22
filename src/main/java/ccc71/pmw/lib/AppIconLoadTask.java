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

/**
 * Loads one app's icon, launch intent and frozen state off the UI thread, then updates the option
 * buttons to match.
 */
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
		Drawable drawable = parent.activity.packageManager
				.getApplicationIcon(appInfo);
		// Save the drawable's bounds so they can be restored once this draw is done.
		Rect drawableRect = drawable.copyBounds();
		// The size scales with density twice, so density 2.0 gives 25 * 2 * 2 = 100 px.
		int iconSize = (int) (25.0F
				* parent.activity.getResources().getDisplayMetrics().density 
				* parent.activity.getResources().getDisplayMetrics().density);
		icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		drawable.setBounds(0, 0, iconSize, iconSize);
		drawable.draw(canvas);
		// Restore the saved bounds so later draws of the same drawable are not left at the icon
		// size.
		drawable.setBounds(drawableRect);
		launchIntent = parent.activity.packageManager
				.getLaunchIntentForPackage(appInfo.packageName);
		inUse = PackageOps.isFrozen(parent.activity, appInfo.packageName, null);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		parent.activity
				.displayApplistOptions(true, true);
		((Button) parent.activity.launchButton).setCompoundDrawablesWithIntrinsicBounds(null,
				new BitmapDrawable(icon), null, null);
		// Recycle the previous bitmap only after the button holds the new one, so the button never
		// shows a recycled bitmap.
		if (parent.activity.currentIcon != null)
			parent.activity.currentIcon.recycle();
		parent.activity.currentIcon = icon;
		
		// Launching only makes sense for packages with a launcher entry
		if ((launchIntent == null)) 
		{
			parent.activity.launchButton.setEnabled(false);
			parent.activity.shortcutButton.setEnabled(false);
		} else {
			parent.activity.launchButton.setEnabled(true);
			parent.activity.shortcutButton.setEnabled(true);
		}
		// A frozen package gets the unfreeze icon and label instead of freeze.
		if (inUse) {
			parent.activity.freezeButton.setCompoundDrawablesWithIntrinsicBounds(
					0, DrawableIds.ic_unfreeze,
					0, 0);
			parent.activity.freezeButton.setText( ResourceIds.text_unfreeze);
		} else {
			parent.activity.freezeButton.setCompoundDrawablesWithIntrinsicBounds(
					0, DrawableIds.ic_freeze,
					0, 0);
			parent.activity.freezeButton.setText(ResourceIds.text_freeze);
		}
	}
}
