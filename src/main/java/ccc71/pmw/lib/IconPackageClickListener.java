/*
 * Preference click handler that opens this app's icon package list activity, whose class name is
 * built from the running package name, and leaves the settings screen open.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.preference.Preference;

final class IconPackageClickListener implements Preference.OnPreferenceClickListener {
    final pmw_settings settings;
    
    IconPackageClickListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Intent iAppSelector = new Intent();
        iAppSelector.setClassName(settings.getPackageName(), settings.getPackageName()+".pmw_icon_package_list");
        settings.startActivity(iAppSelector);
        return true;
    }
}
