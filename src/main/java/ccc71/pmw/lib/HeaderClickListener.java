/*
 * Expands or collapses one sysctl group in the table when its header is clicked. The header's tag
 * holds the group's SysctlEntry list. Headers and separators have id 0 and inserted entry rows get
 * id 1, so the child after a header tells whether the group is open. Expanding inserts one row per
 * entry directly after the header, and collapsing removes rows up to the next id-0 child.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;

final class HeaderClickListener implements View.OnClickListener {
	final pmw_sysctl activity;
	
	HeaderClickListener(pmw_sysctl pmwSysctl) {
		this.activity=pmwSysctl;
	}
	
	@Override
	public final void onClick(View header) {
		TableLayout list = (TableLayout) this.activity.findViewById(ViewIds.sysctlTable);
		// The child right after the header is the group's separator (id 0) when the group is
		// collapsed, or its first entry row (id 1) when it is expanded.
		int index = list.indexOfChild(header)+1;
		Log.d("process_monitor_widget","headerOnClick on row "+index);
		if (list.getChildAt(index).getId()==0) {
			@SuppressWarnings("unchecked")
			ArrayList<SysctlEntry> entries = (ArrayList<SysctlEntry>)header.getTag();
			if (entries != null) {
				int size = entries.size();
				for (int a = 0; a < size; a ++) {
					SysctlEntry entry = entries.get(a);
		            TableRow row = new TableRow(this.activity);
		            
		            ImageView icon = new ImageView(this.activity);
					if (!(entry.value.equals(entry.originalValue))) {
						icon.setImageResource(DrawableIds.modified);
					}
		            icon.setOnClickListener(this.activity.treeIconClickListener);
					icon.setTag(entry);
		            row.addView(icon, this.activity.iconLayoutParams);
		            
					TextView label = new TextView(this.activity);
					label.setText(entry.label);
					label.setTextSize(this.activity.textSize);
					row.addView(label,this.activity.labelLayoutParams);
					// A modified entry also recolors the group header, so an open group marks its
					// header in the modified color.
					if (!(entry.value.equals(entry.originalValue))) {
						label.setTextColor(pmw_sysctl.modifiedColor);
						((TextView)header).setTextColor(pmw_sysctl.modifiedColor);
					}

					EditText edit = new EditText(this.activity);
					edit.setText(entry.value.replace("\t", " "));
					edit.setTag(entry);
					edit.setOnFocusChangeListener(this.activity.treeFocusListener);
					if (ShellCommand.suAvailable) {
						edit.setEnabled(true);
					} else {
						edit.setEnabled(false);
					}
					row.addView(edit);

					if (a % 2 == 0) row.setBackgroundColor(this.activity.alternateRowColor);
		            
	            	row.setTag(header);
	            	// Id 1 marks an inserted row, and index advances so the entries keep list
	            	// order ahead of the separator.
	            	row.setId(1);
	            	list.addView(row,index);
	            	index ++;
				}
			}
		} else {
			pmw_sysctl.collapseRows(this.activity,header);
			// Removes entry rows until it reaches the id-0 separator that follows them.
			while (list.getChildAt(index).getId()!=0) {
				list.removeViewAt(index);
			}
		}
	}
}
