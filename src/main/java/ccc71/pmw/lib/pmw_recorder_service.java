/*
 * Runs the recorder as a sticky service. start and stop share one cached Intent, and each start
 * command shows an optional foreground notification and registers pmw_recorder. onDestroy reverses
 * both and clears the cached Intent.
 */
package ccc71.pmw.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ccc71.utils.android.ccc71_service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recorder service entry
 */
public class pmw_recorder_service extends ccc71_service {
	
	/**
	 * Day, month, two-digit year and 24-hour time, stamped into the notification text at each
	 * start command.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
	
    static Intent serviceIntent = null;

  public static void start(Context intentPackageContext) {
    	// The Intent is created once and reused so that stop can find it; stop and onDestroy reset
    	// it to null.
    	if (serviceIntent == null)
    		serviceIntent = new Intent(intentPackageContext, pmw_recorder_service.class);
        
        intentPackageContext.getApplicationContext().startService(serviceIntent);
    }
    public static void stop(Context intentPackageContext) {
    	// This works only if start ran first in this process; otherwise serviceIntent is null and
    	// just a warning is logged.
    	if (serviceIntent!=null) {
    		intentPackageContext.stopService(serviceIntent);
    		serviceIntent = null;
    	} else {
    		Log.w("process_monitor_widget", "StopService - service not running!");
    	}
    }
	
	@Override
    public void onStart(Intent intent, int startId) 
    {    	
    	Log.i("process_monitor_widget", "pmw_recorder_service - onStart");
    	
    	if (pmw_settings.isNotifyEnabled(this)) showNotification();
    	
    	pmw_recorder.register(this);
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("process_monitor_widget", "pmw_recorder_service - onStartCommand");
    	
    	if (pmw_settings.isNotifyEnabled(this)) showNotification();
    	
    	pmw_recorder.register(this);
    	// START_STICKY asks the system to recreate the service after it is killed, which runs this
    	// method again and registers the recorder again.
    	return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	Log.i("process_monitor_widget", "pmw_recorder_service - onDestroy()");
    	super.onDestroy();
    	
    	// Undoes the startForegroundCompat from showNotification, then unregisters the recorder,
    	// mirroring the start path in reverse.
    	stopForegroundCompat();
    	
    	pmw_recorder.unregister();
    	
    	serviceIntent = null;
    }

    
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is start-only, and binding returns no interface.
		return null;
	}
	
	private void showNotification() {
		
    	// Tapping the notification opens pmw_main_popup; request code 0 with FLAG_UPDATE_CURRENT
    	// updates an existing matching pending intent instead of adding another.
    	Intent i = new Intent(this, pmw_main_popup.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		String title = dateFormat.format(new Date());
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(StyleIds.aM)
				.setTicker(getText(StringIds.bF))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getText(StringIds.bF))
				.setContentText(getText(StringIds.bv)+" " + title)
				.setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
    	
		startForegroundCompat(notification);
	}

}
