package ccc71.pmw.lib;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

/***
 * Worker task used to check a written value by reading it back. Shows a message and updates the widgets when the value read back differs
 * @param entry The entry that has been written
 * @param newValue Value given to the entry when the value read back differs
 * @param valueView Widget containing the current value
 * @param changedCountView Widget whose id holds the number of changed entries
 * @param valueLabel Widget containing the value label
 * @param statusIcon Widget containing the value modified image
 */
final class ValueWriteTask extends BackgroundTask {
	private final SysctlEntry entry;
	private final String newValue;
	private final View valueView;
	private final TextView changedCountView;
	private final TextView valueLabel;
	private final ImageView statusIcon;
	final pmw_sysctl activity;

	ValueWriteTask(pmw_sysctl pmwSysctl, SysctlEntry entry, String newValue, View valueView, TextView changedCountView, TextView valueLabel, ImageView statusIcon) {
		this.activity=pmwSysctl;
		this.entry=entry;
		this.newValue=newValue;
		this.valueView=valueView;
		this.changedCountView=changedCountView;
		this.valueLabel=valueLabel;
		this.statusIcon=statusIcon;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
        // Reads the value back. Empty output, output not split into exactly two parts by "=", or a
        // different value all trigger the UI update.
        ArrayList arrayLines = pmw_sysctl.createReader(this.activity,entry.name,entry.value).getOutput();
        if (arrayLines.size()<=0) {
            publishProgress(new Void[0]);
        } else {
            String[] parts = ((String)arrayLines.get(0)).split("=");
            if (parts.length != 2) {
            	publishProgress(new Void[0]);
            } else {
        		// For example, "vm.swappiness = 60" gives "60" after trimming.
        		String value = parts[1].trim();
            	if (!entry.value.equals(value)) {
        			Log.d("process_monitor_widget","different values: "+entry.value+" != "+value);
            		publishProgress(new Void[0]);
            	}
            }
        }
		return null;
	}
	
	@Override
	protected final void onProgressUpdate(Object[] mProgress) {
		super.onProgressUpdate(mProgress);
		// Runs on the UI thread. The entry takes newValue before the widgets are updated.
		Toast.makeText(this.activity,StringIds.valueNotApplied, Toast.LENGTH_SHORT).show();
		entry.value=this.newValue;
		pmw_sysctl.reloadValue(this.activity,entry.name);

		((TextView)valueView).setText(String.valueOf(this.newValue));
		// changedCountView's view id is used as the count of changed entries, and the view turns
		// grey when the count reaches zero.
		if (ValueWriteTask.this.entry.value.equals( ValueWriteTask.this.entry.originalValue)) {
			changedCountView.setId(changedCountView.getId()-1); 
			if (changedCountView.getId() == 0) { 
			    changedCountView.setTextColor(Color.LTGRAY);
			}
			valueLabel.setTextColor(Color.LTGRAY);
			statusIcon.setImageResource(0);
		} else {
			// The value still differs from the original, so it is recorded as a change and the
			// counter goes up.
			activity.recordChange(entry.name,entry.originalValue,entry.value);
			changedCountView.setId(changedCountView.getId()+1); 
			changedCountView.setTextColor(pmw_sysctl.modifiedColor);
			valueLabel.setTextColor(pmw_sysctl.modifiedColor);
			statusIcon.setImageResource(DrawableIds.modified);
		}
	}
}
