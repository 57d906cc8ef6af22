/*
 * Preference click handler that opens the help web page through an ACTION_VIEW intent and then
 * closes the settings screen.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

final class HelpPageClickListener implements Preference.OnPreferenceClickListener {
    final pmw_settings settings;

    HelpPageClickListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        Log.i("process_monitor_widget","Open help page now!");
        final Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(Uri.parse("http://www.vendor.example/android/?q=node/21#main-content-area"));
        // The intent is sent before finish is called, while the activity is still running.
        settings.startActivity(launchBrowser);
        settings.finish();
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
