/*
 * Reacts to an I/O scheduler picked from a spinner and starts a StringSaveTask only when the
 * choice is non-null and differs from the scheduler now in use.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class StringItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final pmw_sd sdCard;

	StringItemSelectedListener(pmw_sd mon) {
		sdCard = mon;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parentView, View view, int position,
       long id) {
		// Items are taken as scheduler names exactly as the adapter holds them.
		String scheduler = ((ArrayAdapter<String>) parentView.getAdapter()).getItem(position);
		if (scheduler != null && !scheduler.equals(sdCard.ioScheduler.getCurrentScheduler())) {
			new StringSaveTask(this, sdCard.paramSpec, scheduler, sdCard.ioScheduler).execute(new Void[0]);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parentView) {
	}
}
