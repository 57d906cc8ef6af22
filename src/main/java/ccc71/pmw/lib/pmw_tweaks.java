/*
 * Builds the tabbed tweaks screen. Each tab hosts another activity, started with the
 * "ccc71.pmw.contained" extra. The build, times, voltage and memory-tweak tabs are added only when
 * su, CPU frequency statistics, voltage control or the low-memory-killer tuner are available. The
 * same activity can also answer a launcher's create-shortcut request. Callers choose the opening
 * tab by a fixed id from 0 to 8 in "ccc71.pmw.tweak_id". selectTab maps that id onto the tabs
 * actually shown, both at creation and on every new intent.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TabHost;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.TabIndicatorFactory;

public class pmw_tweaks extends pmw_tab_activity {
	TabHost tabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if we were launched to create a shortcut
		Intent intent = getIntent();
		// In shortcut mode no tabs are built. The activity only returns the shortcut description
		// and finishes.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			// Return an intent to tweaks
			Intent launchIntent = new Intent();
			// The shortcut target is the package name followed by ".pmw_tweaks", so it reopens
			// this screen.
			launchIntent.setClassName(getPackageName(), getPackageName()+".pmw_tweaks");

			Intent shortcutIntent = new Intent();
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(ResourceIds.tweaks_title));
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					this,
					DrawableIds.shortcut_tweaks);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			setResult(RESULT_OK, shortcutIntent);
			finish();
		} else {
			// Check if we were launched with a specific tab
			int tabID = 0;
			intent = getIntent();
			if (intent != null)
				tabID = intent.getIntExtra("ccc71.pmw.tweak_id", 0);

			setContentView(LayoutIds.tweaks);

			tabHost = getTabHost();
			TabIndicatorFactory tabFactory = TabIndicatorFactory.createWithTextSize(pmw_settings.getFontSize(this));

			Intent baseIntent = new Intent(this, pmw_info.class);
			baseIntent.putExtra("ccc71.pmw.contained", true);
			TabHost.TabSpec spec = tabHost.newTabSpec("info");
			// The final argument is true only for the tab whose fixed id equals tabID. Each tab
			// below passes its own id, from 1 to 8.
			View setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_info, ResourceIds.tab_info, tabID == 0);
			tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_info, DrawableIds.tab_info);
			spec.setContent(baseIntent);
			tabHost.addTab(spec);

			// Only the tabs that are shown are added, so a hidden tab shifts the host index of
			// every later tab down by one. selectTab must undo this shift.
			if (ShellCommand.suAvailable) {
				Intent buildIntent = new Intent(getApplicationContext(),
						at_build.class);
				spec = tabHost.newTabSpec("build");
				setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_build, ResourceIds.tab_build, tabID == 1);
				tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_build, 0);
				spec.setContent(buildIntent);
				tabHost.addTab(spec);
			}

			baseIntent = new Intent(this, pmw_sysctl.class);
			baseIntent.putExtra("ccc71.pmw.contained", true);
			spec = tabHost.newTabSpec("sysctl");
			setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_sysctl, ResourceIds.tab_sysctl, tabID == 2);
			tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_sysctl, DrawableIds.tab_sysctl);
			spec.setContent(baseIntent);
			tabHost.addTab(spec);

			baseIntent = new Intent(this, pmw_cpu.class);
			baseIntent.putExtra("ccc71.pmw.contained", true);
			spec = tabHost.newTabSpec("cpu");
			setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_cpu, ResourceIds.tab_cpu, tabID == 3);
			tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_cpu, DrawableIds.tab_cpu);
			spec.setContent(baseIntent);
			tabHost.addTab(spec);

			if (CpuManager.hasCpuFreqStats()) {
				baseIntent = new Intent(this, pmw_frequencies.class);
				baseIntent.putExtra("ccc71.pmw.contained", true);
				spec = tabHost.newTabSpec("times");
	
				setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_cpu, ResourceIds.tab_times, tabID == 4);
				tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_times, DrawableIds.tab_times);
				spec.setContent(baseIntent);
				tabHost.addTab(spec);
			}

			if (CpuManager.isVoltageControlSupported()) {
				baseIntent = new Intent(this, pmw_voltage_table.class);
				baseIntent.putExtra("ccc71.pmw.contained", true);
				spec = tabHost.newTabSpec("volt");
	
				setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_voltage, ResourceIds.tab_voltage, tabID == 5);
				tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_voltage, DrawableIds.tab_voltage);
				spec.setContent(baseIntent);
				tabHost.addTab(spec);
			}
			
			baseIntent = new Intent(this, pmw_sd.class);
			baseIntent.putExtra("ccc71.pmw.contained", true);
			spec = tabHost.newTabSpec("sd");
			setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_sd, ResourceIds.tab_sd, tabID == 6);
			tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_sd, DrawableIds.tab_sd);
			spec.setContent(baseIntent);
			tabHost.addTab(spec);

			baseIntent = new Intent(this, pmw_memory.class);
			baseIntent.putExtra("ccc71.pmw.contained", true);
			spec = tabHost.newTabSpec("mem");
	
			setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_memory, ResourceIds.tab_memory, tabID == 7);
			tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_memory, DrawableIds.tab_memory);
			spec.setContent(baseIntent);
			tabHost.addTab(spec);

			if (LowMemoryKillerTuner.isSupported()) {
				baseIntent = new Intent(this, pmw_memory_tweak.class);
				baseIntent.putExtra("ccc71.pmw.contained", true);
				spec = tabHost.newTabSpec("mem");
				setView = tabFactory.buildTabView(this, DrawableIds.tab_icon_memory, ResourceIds.tab_memory_tweak, tabID == 8);
				tabFactory.setIndicator(this, spec, setView, ResourceIds.tab_memory_tweak, DrawableIds.tab_memory);
				spec.setContent(baseIntent);
				tabHost.addTab(spec);
			}

			// This must run after all the tabs are added, because it converts the fixed id into
			// the host's index.
			selectTab(tabID);

			// Attach tabs to TabFactory
			tabFactory.attachTo(tabHost);
			
			// Scrolling to the tab is deferred by 500 ms.
			new Handler().postDelayed(new TweaksTabScrollRunnable(this), 500);

        	LibInitializer.initAsync(this, null);
		}
	}

	/**
	 * The checks run from the highest fixed id to the lowest so that each shift works on ids that
	 * are still fixed. Example: with id 6 (sd), no voltage control and no su, the voltage check
	 * gives 6>5, so 5. The su check then gives 5>1, so 4, which is sd's position among info,
	 * sysctl, cpu, times, sd. Checking su first would turn 6 into 5, and the voltage check would
	 * then wrongly reset it to 0.
	 */
	private void selectTab(int tabID) {
		// Tabs that are not shown shift the index of the following tabs;
		// a requested tab that is not shown falls back to the first tab

		if (!LowMemoryKillerTuner.isSupported()) {
			if (tabID > 8) {
				tabID--;
			} else if (tabID == 8) {
				tabID = 0;
			}
		}

		if (!CpuManager.isVoltageControlSupported()) {
			if (tabID > 5) {
				tabID--;
			} else if (tabID == 5) {
				tabID = 0;
			}
		}

		if (!CpuManager.hasCpuFreqStats()) {
			if (tabID > 4) {
				tabID--;
			} else if (tabID == 4) {
				tabID = 0;
			}
		}

		if (!ShellCommand.suAvailable) {
			if (tabID > 1) {
				tabID--;
			} else if (tabID == 1) {
				tabID = 0;
			}
		}

		// tabHost is still null when the activity was started only to create a shortcut.
		if (tabHost != null)
			tabHost.setCurrentTab(tabID);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for an already open screen only switches tabs. The tabs are not rebuilt, so
		// their availability is the same as at creation.
		int tabID = intent.getIntExtra("ccc71.pmw.tweak_id", 0);
		selectTab(tabID);
	}
}
