/*
 * Writes the inverse of a checkbox's state to the "KeepInformed" boolean in the default shared
 * preferences on every change, so a checked box turns later changelog dialogs off; the write goes
 * through PlatformCompat.saveEditor.
 */
package ccc71.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import ccc71.utils.android.PlatformCompat;

final class KeepInformedListener implements CompoundButton.OnCheckedChangeListener {
    private final Context context;

    KeepInformedListener(Context ctx) {
        context = ctx;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean state) {
        boolean notChecked = !state;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean("KeepInformed", notChecked);
        PlatformCompat.getInstance().saveEditor(editor);
    }
}
