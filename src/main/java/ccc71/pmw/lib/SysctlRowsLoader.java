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

/**
 * Shows only the sysctl settings described in the sysctlEntries resource, each as a checkbox, text
 * field or seek bar.
 */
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
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		// The result is always null; the work is filling activity.entries.
		return readDescribedEntries();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (this.activity.isFinishing()) return;
		
	    table.removeAllViews();		

		int size = this.activity.entries.size();
		for (int i = 0; i < size; i ++) {
			SysctlEntry entry = (SysctlEntry) this.activity.entries.get(i);

			// Entries without a type or value are skipped.
			if (entry==null || entry.value == null || entry.type == null || entry.originalValue == null ) continue;
			
			TextView localTextView1 = new TextView(this.activity);
			localTextView1.setText(entry.name);
			localTextView1.setTextSize(activity.textSize);
			table.addView(localTextView1);
			
			if (!(entry.value.equals(entry.originalValue))) {
				localTextView1.setTextColor(pmw_sysctl.modifiedColor);
			}
			
			TextView localTextView2 = new TextView(this.activity);
			localTextView2.setText(entry.description);
			localTextView2.setTextSize(activity.textSize-4f);
			table.addView(localTextView2);

			TableRow localTableRow = new TableRow(this.activity);
            
            ImageView localImageView = new ImageView(this.activity);
			if (!(entry.value.equals(entry.originalValue))) {
				localImageView.setImageResource(DrawableIds.modified);
			}
            localImageView.setOnClickListener(activity.listIconClickListener);
			localImageView.setTag(entry);
            localTableRow.addView(localImageView, this.activity.iconLayoutParams);

			// An empty type with range 0..1 becomes an on/off checkbox, where "0" is off and any
			// other value is on.
			if (entry.type.equals("") && entry.min == 0 && entry.max == 1) {
		    	CheckBox localCheckBox = new CheckBox(this.activity);
		    	localTableRow.addView(localCheckBox);					
			    TextView localTextView4 = new TextView(this.activity);
				localTableRow.addView(localTextView4);
				if (ShellCommand.suAvailable) {
					localCheckBox.setEnabled(true);
				} else {
					localCheckBox.setEnabled(false);
				}
				if (entry.value.equals("0")) {
				    localTextView4.setText(StringIds.valueOff);
				    localCheckBox.setChecked(false);
				} else {
				    localTextView4.setText(StringIds.valueOn);
				    localCheckBox.setChecked(true);
				}
				localCheckBox.setTag(new Object[] { entry, localTextView4 });
				localCheckBox.setOnCheckedChangeListener(activity.checkedChangeListener);

			} else if (entry.type.equals("") && entry.step == 0) {
				EditText edit = new EditText(this.activity);
				edit.setText(entry.value.replace("\t", " "));
				edit.setTag(entry);
				localTableRow.addView(edit);
				edit.setOnFocusChangeListener(activity.listFocusListener);
				if (ShellCommand.suAvailable) {
					edit.setEnabled(true);
				} else {
					edit.setEnabled(false);
				}
		    } else {
				// Anything else is numeric and the seek bar counts steps. For example, min 0, max
				// 100 and step 10 give max 10, and value 40 gives progress 4.
				int value = Integer.parseInt(entry.value);
		    	SeekBar localSeekBar = new SeekBar(this.activity);
		    	localSeekBar.setMax((entry.max-entry.min)/entry.step);
		    	localSeekBar.setProgress((value-entry.min)/entry.step);
		    	localTableRow.addView(localSeekBar);

			    TextView localTextView4 = new TextView(this.activity);
				localTableRow.addView(localTextView4);
				// The tag layout {entry, label} is what SysctlSeekBarListener reads.
				localSeekBar.setTag(new Object[] { entry, localTextView4 });
				localSeekBar.setOnSeekBarChangeListener(activity.seekBarListener);
				if (ShellCommand.suAvailable) {
					localSeekBar.setEnabled(true);
				} else {
					localSeekBar.setEnabled(false);
				}
				
				pmw_sysctl.updateValueLabel(localTextView4,entry, value);
			}

			table.addView(localTableRow);
			
			View localView = new View(this.activity);
		    localView.setBackgroundResource(DrawableIds.separator);
			// The separator gets id 0, like in the tree view.
			localView.setId(0);
		    table.addView(localView,new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,1));
		}

		synchronized(activity.lock) {
			pmw_sysctl.refreshStatus(activity);
		}
		// The superclass is called only after all rows are built.
		super.onPostExecute(result);
	}
	
	/**
	 * Matches each "name = value" line against resource rows split on '|' as
	 * name|min|max|step|type|unit|description.
	 */
	private Void readDescribedEntries() {
		if (!reload) return null;
		
		Resources localResources = activity.getResources();
		String[] arrayOfString3 = localResources.getStringArray(ArrayIds.sysctlEntries);
		int len = arrayOfString3.length;

		String SYSCTL = ShellCommand.prepareFile(this.activity,"sysctl");
		ArrayList arrayLines = new ShellCommand(SYSCTL+" -a",null,false,null,false,true).getOutput();

		activity.indexedTree.clear();
		activity.entries.clear();

		int size = arrayLines.size();
		for(int i = 0; i < size && !this.activity.isFinishing(); i ++) {
			String[] localString = ((String)arrayLines.get(i)).split(" += +");
			if (localString.length == 2) {
				for (int a = 0; a < len; a ++) {
					String[] arrayOfString4 = arrayOfString3[a].split("\\|");
					// Only an exact name match is used, and the first matching resource row wins.
					if (!arrayOfString4[0].equals(localString[0])) continue;
					
					try {
						SysctlEntry entry = new SysctlEntry();
						entry.name=localString[0];
						entry.label=localString[0];
						entry.value=localString[1];
						entry.originalValue=localString[1];
						
						entry.originalValue=pmw_sysctl.normalizeValue(this.activity, entry.name, entry.originalValue);
							
						entry.type=arrayOfString4[4];
						// If min, max or step cannot be parsed, the ones not yet set keep their
						// previous values.
						try {
							entry.min=Integer.parseInt(arrayOfString4[1]);
							entry.max=Integer.parseInt(arrayOfString4[2]);
							entry.step=Integer.parseInt(arrayOfString4[3]);
						} catch (Exception e) {
						}
				        
						// A row with fewer than seven fields throws here, so the entry is logged
						// and skipped.
						entry.unit=arrayOfString4[5];
						entry.description=arrayOfString4[6];
						
				        // keep the list sorted by label
						boolean added = false;
				        // The label equals the full name here, so entries are sorted by name,
				        // ignoring case.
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
						Log.e("process_monitor_widget","Failed to load entry "+a+" = "+localString[0]);
					}
					break;
				}
			}
		}
		return null;
	}
}
