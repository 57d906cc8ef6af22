/*
 * Shows the kernel parameters the app describes, each with a control matched to its kind. When
 * reload is set, readDescribedEntries runs sysctl -a and keeps only names that appear in the
 * sysctlEntries string array. Each item in that array is pipe-separated as
 * name|min|max|step|type|unit|description. It then rebuilds activity.entries sorted by name, and
 * indexedTree is cleared and left empty. onPostExecute adds, for each entry, a name line, a
 * description line, a row with a status icon plus a checkbox, text field or seek bar, and a
 * separator.
 */
package ccc71.pmw.lib;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

final class SysctlRowsLoader extends BackgroundTask {

	private final boolean reload;
	final pmw_sysctl activity;
	private final TableLayout table;
	
	SysctlRowsLoader(pmw_sysctl pmwSysctl, boolean reload, TableLayout table) {
	    super();
		this.activity = pmwSysctl;
		this.reload=reload;
		this.table=table;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return readDescribedEntries();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (this.activity.isFinishing()) return;
		
	    table.removeAllViews();		

		int size = this.activity.entries.size();
		for (int i = 0; i < size; i ++) {
			SysctlEntry entry = (SysctlEntry) this.activity.entries.get(i);

			// Skips entries missing any field the widgets below read, such as an entry whose type
			// was never set.
			if (entry==null || entry.value == null || entry.type == null || entry.originalValue == null ) continue;
			
			TextView nameView = new TextView(this.activity);
			nameView.setText(entry.name);
			nameView.setTextSize(activity.textSize);
			table.addView(nameView);
			
			// The name text turns the modified color when the current value differs from the
			// normalized original.
			if (!(entry.value.equals(entry.originalValue))) {
				nameView.setTextColor(pmw_sysctl.modifiedColor);
			}
			
			TextView descriptionView = new TextView(this.activity);
			descriptionView.setText(entry.description);
			descriptionView.setTextSize(activity.textSize-4f);
			table.addView(descriptionView);

			TableRow row = new TableRow(this.activity);
            
            ImageView statusIcon = new ImageView(this.activity);
			if (!(entry.value.equals(entry.originalValue))) {
				statusIcon.setImageResource(DrawableIds.modified);
			}
            statusIcon.setOnClickListener(activity.listIconClickListener);
			statusIcon.setTag(entry);
            row.addView(statusIcon, this.activity.iconLayoutParams);

			// Untyped 0..1 ranges become a checkbox, untyped entries with step 0 a text field, and
			// everything else a seek bar.
			if (entry.type.equals("") && entry.min == 0 && entry.max == 1) {
		    	CheckBox checkBox = new CheckBox(this.activity);
		    	row.addView(checkBox);					
			    TextView valueLabel = new TextView(this.activity);
				row.addView(valueLabel);
				if (ShellCommand.suAvailable) {
					checkBox.setEnabled(true);
				} else {
					checkBox.setEnabled(false);
				}
				// Only the exact text "0" reads as off; any other value checks the box.
				if (entry.value.equals("0")) {
				    valueLabel.setText(StringIds.valueOff);
				    checkBox.setChecked(false);
				} else {
				    valueLabel.setText(StringIds.valueOn);
				    checkBox.setChecked(true);
				}
				// The tag pairs the entry with its on/off label for the shared checked-change
				// listener.
				checkBox.setTag(new Object[] { entry, valueLabel });
				checkBox.setOnCheckedChangeListener(activity.checkedChangeListener);

			} else if (entry.type.equals("") && entry.step == 0) {
				EditText edit = new EditText(this.activity);
				edit.setText(entry.value.replace("\t", " "));
				edit.setTag(entry);
				row.addView(edit);
				edit.setOnFocusChangeListener(activity.listFocusListener);
				if (ShellCommand.suAvailable) {
					edit.setEnabled(true);
				} else {
					edit.setEnabled(false);
				}
		    } else {
				int value = Integer.parseInt(entry.value);
		    	SeekBar seekBar = new SeekBar(this.activity);
		    	// Positions count steps from min: min 0, max 100 and step 10 give a max of 10, and
		    	// a value of 30 gives progress 3.
		    	seekBar.setMax((entry.max-entry.min)/entry.step);
		    	seekBar.setProgress((value-entry.min)/entry.step);
		    	row.addView(seekBar);

			    TextView valueLabel = new TextView(this.activity);
				row.addView(valueLabel);
				// The tag layout {entry, label} is what SysctlSeekBarListener reads.
				seekBar.setTag(new Object[] { entry, valueLabel });
				seekBar.setOnSeekBarChangeListener(activity.seekBarListener);
				if (ShellCommand.suAvailable) {
					seekBar.setEnabled(true);
				} else {
					seekBar.setEnabled(false);
				}
				
				// Sets the label for the value as read, since setProgress above runs before the
				// listener is attached.
				pmw_sysctl.updateValueLabel(valueLabel,entry, value);
			}

			table.addView(row);
			
			View separator = new View(this.activity);
		    separator.setBackgroundResource(DrawableIds.separator);
			separator.setId(0);
		    table.addView(separator,new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,1));
		}

		synchronized(activity.lock) {
			pmw_sysctl.refreshStatus(activity);
		}
		super.onPostExecute(result);
	}
	
	private Void readDescribedEntries() {
		// Without reload, the current entries list is kept and only redrawn.
		if (!reload) return null;
		
		Resources resources = activity.getResources();
		String[] specs = resources.getStringArray(ArrayIds.sysctlEntries);
		int len = specs.length;

		String sysctl = ShellCommand.prepareFile(this.activity,"sysctl");
		ArrayList arrayLines = new ShellCommand(sysctl+" -a",null,false,null,false,true).getOutput();

		activity.indexedTree.clear();
		activity.entries.clear();

		int size = arrayLines.size();
		// Each output line is checked against the specs in order, and the first spec with the same
		// name wins through the break below.
		for(int i = 0; i < size && !this.activity.isFinishing(); i ++) {
			String[] parts = ((String)arrayLines.get(i)).split(" += +");
			if (parts.length == 2) {
				for (int a = 0; a < len; a ++) {
					// String.split drops trailing empty fields, so a spec with an empty
					// description yields fewer than seven parts and lands in the outer catch.
					String[] spec = specs[a].split("\\|");
					if (!spec[0].equals(parts[0])) continue;
					
					try {
						SysctlEntry entry = new SysctlEntry();
						entry.name=parts[0];
						entry.label=parts[0];
						entry.value=parts[1];
						entry.originalValue=parts[1];
						
						entry.originalValue=pmw_sysctl.normalizeValue(this.activity, entry.name, entry.originalValue);
							
						entry.type=spec[4];
						// A non-numeric min, max or step stops parsing at that field, leaving it
						// and any later ones as they were.
						try {
							entry.min=Integer.parseInt(spec[1]);
							entry.max=Integer.parseInt(spec[2]);
							entry.step=Integer.parseInt(spec[3]);
						} catch (Exception e) {
						}
				        
						entry.unit=spec[5];
						entry.description=spec[6];
						
				        // keep the list sorted by label
						boolean added = false;
				        // The list is kept sorted case-insensitively by label, which here is the
				        // full name; equal labels keep their read order.
				        int size2 = activity.entries.size();
						for (int j = 0; j < size2; j ++) {
							SysctlEntry tmp_entry = (SysctlEntry) activity.entries.get(j);
							if (tmp_entry.label.compareToIgnoreCase(entry.label)>0) {
								activity.entries.add(j, entry);
								added = true;
								break;
							}
						}
				        if (!added) {
				        	activity.entries.add(entry);
				        }
					} catch(Exception e) {
						Log.e("process_monitor_widget","Failed to load entry "+a+" = "+parts[0]);
					}
					break;
				}
			}
		}
		return null;
	}
}
