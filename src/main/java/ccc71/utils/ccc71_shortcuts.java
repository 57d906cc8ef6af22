/*
 * Base activity that either answers a create-shortcut request or runs normally. For
 * ACTION_CREATE_SHORTCUT, it returns a result intent holding a launch intent plus the name string
 * and icon resource supplied by the subclass hooks, then finishes. On every create and resume it
 * calls Formatter.setLocale with the label from pmw_settings.
 */
package ccc71.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ccc71.pmw.lib.pmw_settings;

public abstract class ccc71_shortcuts extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            Intent intent = createLaunchIntent();
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(getNameResource()));
            Parcelable iconResource =
                Intent.ShortcutIconResource.fromContext(this, getIconResource());
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // Subclasses that do not keep their task get FLAG_ACTIVITY_NO_HISTORY on the launch
            // intent.
            if (!keepsTask()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            setResult(RESULT_OK, shortcutIntent);
            getApplicationContext().setTheme(android.R.style.Theme_NoDisplay);
            finish();
        }
		
		// Runs even after finish(), because Activity requires super.onCreate to be called.
		super.onCreate(icicle);

        Formatter.setLocale(this, pmw_settings.getLabel(this));
    }
    
    /**
     * Targets the concrete subclass through getClass(), so the shortcut reopens that same
     * activity; subclasses may override it.
     */
    protected Intent createLaunchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, getClass().getName());
        return intent;
    }
    
    protected abstract int getNameResource();
    protected abstract int getIconResource();
    protected abstract boolean keepsTask();

    @Override
	protected void onResume() {
        Formatter.setLocale(this, pmw_settings.getLabel(this));
    	super.onResume();
	}
}
