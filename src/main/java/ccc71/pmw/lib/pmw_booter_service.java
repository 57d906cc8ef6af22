/*
 * Runs the boot-time work as a started Android service and switches the pmw_booter component on or
 * off based on pmw_settings. The static helpers share one Intent: startBooterService creates it on
 * first use and starts the service through the application context, and stopBooterService stops
 * the service and clears the Intent. Each start command hands the work to a new BootTask.
 * deleteTempFiles removes the two CpuManager flag files through a shell script.
 */
package ccc71.pmw.lib;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.ShellCommand;

public class pmw_booter_service extends Service {		
	
	/**
	 * Shared by startBooterService and stopBooterService; null means no start was requested since
	 * the last stop, which is the case stopBooterService only logs a warning for.
	 */
	public static Intent serviceIntent = null;
	
	/**
	 * Returns false only when pmw_settings reports no feature enabled, after disabling the
	 * receiver; every other path returns true.
	 */
	public static boolean setBootEnabled(Context context, boolean enable) {
		boolean enabled = true;
		//check settings
		boolean mpdecisionUsed = pmw_settings.isAnyFeatureEnabled(context);
		
		//turn on or off boot completed hook
		if (mpdecisionUsed) {
			if (!enable) {
				Log.d("process_monitor_widget","Enabling boot completed");
				ComponentName receiver = new ComponentName(context, pmw_booter.class);
				PackageManager pm = context.getPackageManager();
				pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		} else {
			Log.d("process_monitor_widget","Disabling boot completed");
			ComponentName receiver = new ComponentName(context, pmw_booter.class);
			PackageManager pm = context.getPackageManager();
			// DONT_KILL_APP keeps the running app process alive while the component state changes.
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);        
			enabled = false;
		}
		return enabled;
	}
	
	public static void startBooterService(final Context context) {
    	if (serviceIntent == null)
    		serviceIntent = new Intent(context, pmw_booter_service.class);
    	context.getApplicationContext().startService(serviceIntent);
	}
    
	public static void stopBooterService(Context context) {
		if (serviceIntent != null) {
		    context.stopService(serviceIntent);
		    serviceIntent = null;
		} else {
			Log.w("process_monitor_widget","StopService - service not running!");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Context context = getApplicationContext();
	    runBootTask(context);
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
	  	runBootTask(context);
		return START_STICKY;
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
    
	private void runBootTask(final Context context) {
        new BootTask(this, context).execute(new Void[0]);
	}
	
	static void deleteTempFiles() {
		// One rm command per line, so the shell runs the two deletions one after the other.
		String script = "rm " + CpuManager.protectionFlagPath + "\n";
		script += "rm " + CpuManager.failedFlagPath + "\n";

		new ShellCommand(script,null,true,null,false,false);
	}
	
}
