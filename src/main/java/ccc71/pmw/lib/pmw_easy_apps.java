/*
 * Builds a dashboard of app and tweak counts with action buttons. onCreate reads the display
 * colors and raises the static needsReload flag. The next onResume, if no progress dialog is
 * showing, re-inflates the layout through setupButtons and starts an AppScanTask. updateCounters
 * and updateDetailCounters write the sizes of the instance lists into text views and enable
 * buttons once the relevant counts are nonzero. The static fields are shared by every instance of
 * the activity, and onDestroy resets the cached lists and the dialog reference.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.Schedule;
import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;
import java.util.Date;

public class pmw_easy_apps extends pmw_activity {
	AppInfoCache dataLoader;
	Handler uiHandler = new Handler();
	
	/**
	 * Shown by updateDetailCounters through Date.toLocaleString; while it stays 0 the text is the
	 * epoch instant in local time.
	 */
	static long timestamp = 0;
	
	/**
	 * Raw lists whose contents are never read here; only their sizes reach the screen.
	 */
	final ArrayList enabledApps = new ArrayList();
	final ArrayList enabledTweaks = new ArrayList();
	final ArrayList frozenApps = new ArrayList();	
	final ArrayList pendingApps = new ArrayList();
	final ArrayList pendingTweaks = new ArrayList();
	final ArrayList installedApps = new ArrayList();
	final ArrayList installedTweaks = new ArrayList();
	
	final ArrayList systemApps = new ArrayList();
	final ArrayList systemTweaks = new ArrayList();
	final ArrayList userApps = new ArrayList();
	final ArrayList userTweaks = new ArrayList();
	
	final ArrayList customItems = new ArrayList();
	
	View primaryButton;
	View secondaryButton;
	private View tertiaryButton;
	private int accentColor;
	private int valueColor;

	/**
	 * Static, so it is shared across instances: onCreate sets it and onResume clears it once a
	 * load has started, so only the first qualifying resume after creation triggers a scan.
	 */
	static boolean needsReload = false;
	/**
	 * Static caches that onDestroy sets to null, so a later instance starts without them.
	 */
	static ArrayList cachedApps = null;
	static ArrayList cachedPackages = null;
	static ArrayList cachedProcesses = null;

	/**
	 * Static; while it is non-null and showing, onResume and onConfigurationChanged leave the
	 * current layout alone.
	 */
	static ProgressDialog progressDialog = null;
	static String statusText = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When PackageOps.isAdbEnabled returns false, only a short toast is shown and setup
		// carries on.
		if (!PackageOps.isAdbEnabled(this)) {
			Toast.makeText(this, getString(R.string.easy_apps_requires_license), Toast.LENGTH_SHORT).show();
		}
		
		accentColor = pmw_settings.getAccentColor(this);
		valueColor = pmw_settings.getValueColor(this);
		
		needsReload = true;	
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Both conditions must hold: a pending reload and no visible progress dialog. If the
		// dialog is showing, needsReload stays true and the load is tried again on a later resume.
		if ((progressDialog == null || !progressDialog.isShowing()) && needsReload) {			
			setupButtons();
			startLoadTask();
			needsReload = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only some lists are cleared here; the static caches and the dialog reference are dropped
		// so they do not outlive this instance.
		dataLoader = null;
		
		cachedApps = null;
		cachedPackages = null;
		cachedProcesses = null;

		progressDialog = null;
		
		enabledApps.clear();
		enabledTweaks.clear();
	
		systemApps.clear();
		systemTweaks.clear();
		userApps.clear();
		userTweaks.clear();

		customItems.clear();
		
		System.gc();
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// setupButtons calls setContentView, which replaces every view and disables the buttons
		// again, so both counter methods must run after it to restore the text and re-enable the
		// buttons.
		if (progressDialog == null || !progressDialog.isShowing()) {
			setupButtons();
			updateCounters();		
			updateDetailCounters();
		}
	}
	
	/**
	 * Has to run before updateCounters or updateDetailCounters, because those look up views in the
	 * layout inflated here. The primary and secondary buttons share primaryClickListener.
	 */
	final void setupButtons() {
		setContentView(R.layout.activity_easy_apps);
		
		primaryButton = findViewById(R.id.button_primary);
		primaryButton.setOnClickListener(primaryClickListener);
		
		secondaryButton = findViewById(R.id.button_secondary);
		secondaryButton.setOnClickListener(primaryClickListener);

		tertiaryButton = findViewById(R.id.button_tertiary);
		tertiaryButton.setOnClickListener(restoreClickListener);
		
		// Without su, the category and toggle buttons and the tertiary button are hidden, so they
		// get no listeners.
		if (ShellCommand.suAvailable) {
			findViewById(R.id.button_category).setOnClickListener(categoryClickListener);
			findViewById(R.id.button_toggle).setOnClickListener(toggleClickListener);
		}
		else {
			findViewById(R.id.button_category).setVisibility(View.GONE);
			findViewById(R.id.button_toggle).setVisibility(View.GONE);
			tertiaryButton.setVisibility(View.GONE);
		}
		
		// All three start disabled; only the counter methods enable them, and nothing in this
		// class disables them again except this method.
		primaryButton.setEnabled(false);
		secondaryButton.setEnabled(false);
		tertiaryButton.setEnabled(false);
		
		findViewById(R.id.button_settings).setOnClickListener(settingsClickListener);
	}

	final void updateCounters() {
		TextView tv = (TextView)findViewById(R.id.text_enabled_apps);
		tv.setTextColor(valueColor);  
		tv.setText(String.valueOf(enabledApps.size()));
		
		tv = (TextView)findViewById(R.id.text_frozen_apps);
		tv.setTextColor(valueColor);
		// Pending apps are appended in brackets, e.g. 3 frozen and 2 pending show "3 (2)"; with 0
		// pending it shows just "3".
		if (pendingApps.size() != 0)
			tv.setText(String.valueOf(frozenApps.size()) + " (" + String.valueOf(pendingApps.size()) + ")");
		else
			tv.setText(String.valueOf(frozenApps.size()));
		
		if (ShellCommand.suAvailable) {
			tv = (TextView)findViewById(R.id.text_enabled_tweaks);
			tv.setTextColor(accentColor);
			tv.setText(String.valueOf(enabledTweaks.size()));

			tv = (TextView)findViewById(R.id.text_installed_tweaks);
			tv.setTextColor(accentColor);
			// Unlike the frozen count, the pending tweak count is always bracketed, e.g. "5 (0)".
			tv.setText(String.valueOf(installedTweaks.size()) + " (" + String.valueOf(pendingTweaks.size()) + ")");
		}

		// Buttons are only switched on here, so a later drop to zero leaves them enabled until
		// setupButtons runs again.
		if (frozenApps.size() != 0 || pendingApps.size() != 0)
			secondaryButton.setEnabled(true);
		if (installedApps.size() != 0 || pendingApps.size() != 0) {
			primaryButton.setEnabled(true);
		}
	}
	
	final void updateDetailCounters() {
		TextView tv = (TextView)findViewById(R.id.text_system_apps);
		tv.setTextColor(valueColor);
		tv.setText(String.valueOf(systemApps.size()));

		if (ShellCommand.suAvailable) {
			tv = (TextView)findViewById(R.id.text_system_tweaks);
			tv.setTextColor(accentColor);
			tv.setText(String.valueOf(systemTweaks.size()));

			tv = (TextView)findViewById(R.id.text_custom_items);
			tv.setTextColor(accentColor);
			tv.setText(String.valueOf(customItems.size()));
		}
		tv = (TextView)findViewById(R.id.text_user_apps);
		tv.setTextColor(valueColor);
		tv.setText(String.valueOf(userApps.size()));

		tv = (TextView)findViewById(R.id.text_timestamp);
		tv.setText(new Date(timestamp).toLocaleString());

		updateStatusText();
		
		// The tertiary button depends on the user-app count, not on the counts used for the other
		// two buttons.
		if (userApps.size() != 0)
			tertiaryButton.setEnabled(true);
	}
	
	final void updateStatusText() {
		TextView tx = (TextView)findViewById(R.id.text_status); 
		// Reads the schedule profile from settings each time; a disabled schedule shows "n/a"
		// instead of a next-run time.
		Schedule sched = pmw_settings.getProfile(this);
		if (sched.isDisabled()) {			
			tx.setText("n/a");
		}
		else {
			tx.setText(sched.getNextRunText());
		}
	} 
	
	/**
	 * Synchronized on the activity; each call creates and executes a new AppScanTask with an empty
	 * argument array.
	 */
	final synchronized void startLoadTask() {
		AppScanTask task = new AppScanTask(this);
		task.execute(new Void[0]);
	}
	
	/**
	 * These handlers and listeners are created during construction, in textual order, each holding
	 * this activity, so they exist before onCreate runs.
	 */
	Handler updateHandler = new AppListHandler(this);
	protected View.OnClickListener restoreClickListener = new BatchActionListener(this);
	protected View.OnClickListener categoryClickListener = new ClearCacheClickListener(this);
	Handler statusHandler = new ToastHandler(this);
	protected View.OnClickListener settingsClickListener = new ShowDialogClickListener(this);
	protected View.OnClickListener toggleClickListener = new DalvikCacheClickListener(this);
	Handler refreshHandler = new InstallProgressHandler(this);
	protected View.OnClickListener primaryClickListener = new ListActionClickListener(this);
	Handler loadHandler = new ResultHandler(this);
}
