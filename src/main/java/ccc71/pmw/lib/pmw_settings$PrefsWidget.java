/*
 * Builds the settings page for one home-screen widget. It stores the current values in the default
 * shared preferences, looks up the widget by pmw_settings.widgetId and loads the preference XML
 * matching its initial layout: standard, wide or graph. The screen and the provider info then go
 * to setupWidgetPreferences; with no settings instance, nothing is loaded.
 */
package ccc71.pmw.lib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

public class pmw_settings$PrefsWidget extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    if(pmw_settings.instance != null) {
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pmw_settings.instance);
				pmw_settings.saveCurrentValues(pmw_settings.instance, pref);

				AppWidgetManager widgetManager = AppWidgetManager.getInstance(pmw_settings.instance);
				AppWidgetProviderInfo awpi = widgetManager.getAppWidgetInfo(pmw_settings.widgetId);
				// A null info means the id is no longer bound to a widget; no XML is added then,
				// and setupWidgetPreferences still runs with null info.
				if(awpi != null) { //make sure widget still exists
					if(awpi.initialLayout == R.layout.widget_main) {
						Log.i("process_monitor_widget", "Preparing prefs for standard widgetID:" + pmw_settings.widgetId);
						addPreferencesFromResource(XmlIds.prefs_widget_standard);
					}
					else if(awpi.initialLayout == R.layout.widget_main_big) {
						Log.i("process_monitor_widget", "Preparing prefs for wide widgetID:" + pmw_settings.widgetId);
						addPreferencesFromResource(XmlIds.prefs_widget_wide);
					}
					else if(awpi.initialLayout == R.layout.widget_main_big_graphic) {
						Log.i("process_monitor_widget", "Preparing prefs for graph widgetID:" + pmw_settings.widgetId);
						addPreferencesFromResource(XmlIds.prefs_widget_graph);
					}
				}

				PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupWidgetPreferences(pmw_settings.instance,preferenceScreen,awpi);
		    }
		}		
	}
