/*
 * Reacts to a read-ahead size picked from a spinner and starts a NumberSaveTask only when the
 * choice differs from the current size.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class NumberItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final pmw_sd sdCard;

	NumberItemSelectedListener(pmw_sd mon) {
		sdCard = mon;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parentView, View view, int position,
       long id) {
		// Items must be decimal strings, because parseInt throws on anything else.
		int level = Integer.parseInt(((ArrayAdapter<String>) parentView.getAdapter()).getItem(position));
		if (sdCard.readAhead.getReadAheadKb() != level) {
			new NumberSaveTask(this, sdCard.paramSpec, level, sdCard.readAhead).execute(new Void[0]);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parentView) {
	}
}
