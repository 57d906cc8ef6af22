/*
 * Keeps the background service in line with the settings. applyUserPresent enables or disables the
 * pmw_user_present component and starts or stops pmw_service to match. The service itself restarts
 * the monitoring through a ServiceRestartTask each time it is started. The static launch and stop
 * methods track the one start intent they use, so repeated launches do nothing until stop is
 * called.
 */
package ccc71.pmw.lib;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Service run on user present to refresh the PMW service state
 */
public class  pmw_user_present_service extends Service {
	/**
	 * Non-null only between launch and stop. It guards against starting the service twice.
	 */
	public static Intent serviceIntent = null;
	
	/**
	 * Returns whether the background service is needed. With checkOnly set, the needed case
	 * changes nothing and only reports true, while the not-needed case still disables the
	 * component and stops the service.
	 */
	public static boolean applyUserPresent(Context context, boolean checkOnly) {
		if (pmw_settings.needsBackgroundService(context) == false) {
			Log.d("process_monitor_widget", "Disabling user present and service");
			ComponentName component = new ComponentName(context, pmw_user_present.class);
			PackageManager pm = context.getPackageManager();
			// DONT_KILL_APP keeps the running process alive while the component is turned off.
			pm.setComponentEnabledSetting(component,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			pmw_service.stop(context);
			return false;
		} else {
			if (checkOnly == false) {
				Log.d("process_monitor_widget", "Enabling user present");
				ComponentName component = new ComponentName(context, pmw_user_present.class);
				PackageManager pm = context.getPackageManager();
				pm.setComponentEnabledSetting(component,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				// The service is started only if it is not already running, so repeated calls do
				// not restart it.
				if (pmw_service.isRunning(context) == false)
					pmw_service.start(context);
			}
			return true;
		}
	}

	static public void launch(Context context) {
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, pmw_user_present_service.class);
			// The application context starts the service, so it is not tied to the caller's
			// lifetime.
			context.getApplicationContext().startService(serviceIntent);
		}
	}

	static public void stop(Context context) {
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
			serviceIntent = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// onStart and onStartCommand both refresh, so either start path triggers a restart task.
		refreshAsync(getApplicationContext());
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refreshAsync(getApplicationContext());
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private void refreshAsync(Context context) {
		ServiceRestartTask task = new ServiceRestartTask(this,context);
		task.execute();
	}
}
