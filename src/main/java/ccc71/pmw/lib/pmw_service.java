/*
 * Runs as a sticky background service that keeps the notification scheduler, widget scheduler,
 * watcher and backup scheduler registered while it lives, and stops or unregisters the first three
 * when it is destroyed. The static serviceIntent marks a running instance: start builds it before
 * starting the service, and stop clears it. isRunning reports false when a feature in use lacks
 * its component or the intent. Registration happens on each start, and created keeps onCreate's
 * registration from being repeated by the next onStartCommand.
 */
package ccc71.pmw.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class pmw_service extends Service {
	/** Intent of the running service. */
	public static Intent serviceIntent = null;
	/**
	 * True only from an onCreate that registered everything until the next onStartCommand, which
	 * then skips registering again.
	 */
	private boolean created = false;

	public static boolean isRunning(Context _ctx) {
		//are we using the widget, or the notification?
		boolean useWidget = pmw_widget.hasActiveWidgets(_ctx);
		boolean useNotif = pmw_notif_scheduler.hasPackages(_ctx);
		boolean useGraph = pmw_settings.getRecordingItems(_ctx).equals("") == false ||
				pmw_settings.getRecordingInterval(_ctx) != 0 ||
				pmw_settings.isLoggingEnabled(_ctx) ||
				pmw_settings.isMonitoringEnabled(_ctx);

		// When nothing needs the service it counts as running, so callers do not start it; e.g. no
		// widgets, no notification packages, empty recording items, interval 0 and logging and
		// monitoring off give true.
		if((useWidget || useNotif || useGraph)) {
			if(pmw_watcher.isRegistered() == false) { //wake up, we should be running!
				return false;
			}

			// With the screen off, only the watcher registration and the intent are checked.
			if(pmw_watcher.screenOn) { //only check if running if screen is on
				if(useWidget && pmw_widget_scheduler.isRegistered() == false) {
					return false;
				}
				if(useNotif && pmw_notif_scheduler.isRunning() == false) {
					return false;
				}
			}
			if(pmw_service.serviceIntent == null) {
				return false;
			}
		}
		return true;
	}

	public static void start(Context _ctx) {
		if(serviceIntent == null) {
			serviceIntent = new Intent(_ctx, pmw_service.class);
		}
		_ctx.getApplicationContext().startService(serviceIntent);
	}

	public static void stop(Context _ctx) {
		if(serviceIntent != null) {
			_ctx.stopService(serviceIntent);
			serviceIntent = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// start sets serviceIntent before starting the service, so in that case this block is
		// skipped and onStartCommand registers instead; it runs only when the service is created
		// while serviceIntent is still null.
		if(serviceIntent == null) {
			serviceIntent = new Intent(getApplicationContext(), pmw_service.class);
	        created = true;
			pmw_notif_scheduler.start(this);
			pmw_widget_scheduler.register(this);
			pmw_watcher.register(this, true);
			pmw_backup_scheduler.register(this);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
        if(created == false) {
        	//ensure notification is still running
			pmw_notif_scheduler.start(this);
			pmw_widget_scheduler.register(this);
			pmw_watcher.register(this, false);
			pmw_backup_scheduler.register(this);
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if(created == false) {
        	//ensure notification is still running
			pmw_notif_scheduler.start(this);
			pmw_widget_scheduler.register(this);
			pmw_watcher.register(this, false);
			pmw_backup_scheduler.register(this);
        }
		created = false;
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		pmw_notif_scheduler.stop();
		pmw_widget_scheduler.unregister();
		pmw_watcher.unregister(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLowMemory() {
		Context ctx = getApplicationContext();
		if(pmw_settings.isLowMemoryKillEnabled(ctx)) { //auto kill on low memory
			at_auto_kill_service.findProcessesToKill(ctx);
		}
		super.onLowMemory();
	}
}
