/*
 * Applies presets chosen from a dialog to the build editor, unless settings are locked, in which
 * case it only shows a toast. Each preset is a string-array resource of "key=value" entries. Each
 * entry is split on '=' and passed to builder.setProperty, and a final message confirms the
 * presets were applied.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.Toast;

import ccc71.utils.Formatter;
import ccc71.utils.SettingCache;

final class PresetDialogListener implements DialogInterface.OnClickListener {
    final ItemsDialogClickListener owner;

    PresetDialogListener(final ItemsDialogClickListener owner)
    {
        this.owner = owner;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		if (SettingCache.isEnabled(owner.build)) {
			Toast.makeText(owner.build, owner.build.getString(StringIds.settings_locked), Toast.LENGTH_SHORT).show();
		} else {
			// Choice 0 applies every array in columnIds except index 4. Choice n applies only
			// columnIds[n - 1]; for example, choice 2 reads columnIds[1].
			if (which == 0) {
				for (int i = 0; i < owner.build.columnIds.length; i++) {
					if (i == 4)
						continue;
					String [] values = owner.build.getResources().getStringArray(owner.build.columnIds[i]);
					for (String s : values) {
						// Only the first two pieces of the split are used, as key and value.
						String [] items = Formatter.splitString(s, '=');
						String key = items[0];
						String value = items[1];
						owner.build.builder.setProperty(key, value);
					}
				}
			} else {
				String [] values = owner.build.getResources().getStringArray(owner.build.columnIds[which - 1]);
				for (String s : values) {
					String [] items = Formatter.splitString(s, '=');
					String key = items[0];
					String value = items[1];
					owner.build.builder.setProperty(key, value);
				}
			}
			at_build.showMessage(owner.build, StringIds.presets_applied);
		}
	}
}
