/*
 * Background task that runs at_auto_kill_service.findProcessesToKill with the stored context off
 * the UI thread and returns null.
 */
package ccc71.pmw.lib;

import android.content.Context;

import ccc71.utils.android.BackgroundTask;

final class ScheduledAutoKillTask extends BackgroundTask 
{
	private final Context context;
	final pmw_notif_scheduler scheduler;
	
	ScheduledAutoKillTask(pmw_notif_scheduler scheduler,final Context context) {
		this.scheduler = scheduler;
		this.context = context;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {		
		at_auto_kill_service.findProcessesToKill(context);

		return null;
	}
}
