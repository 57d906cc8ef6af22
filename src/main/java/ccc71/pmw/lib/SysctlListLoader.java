/*
 * Loads every kernel parameter reported by sysctl -a and draws them as collapsible groups. When
 * refresh is set, doInBackground refills activity.entries and activity.indexedTree, which maps
 * each name's prefix to its entries sorted by label. When refresh is not set, the existing tree is
 * redrawn unchanged. onPostExecute adds a header and a separator for each group, both with id 0,
 * which HeaderClickListener uses to expand or collapse the group.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;

final class SysctlListLoader extends BackgroundTask {

	private final boolean refresh;
	final pmw_sysctl activity;
	private final TableLayout table;
	
	SysctlListLoader(pmw_sysctl pmwSysctl, boolean refresh, TableLayout table) {
	    super();
		this.activity = pmwSysctl;
		this.refresh=refresh;
		this.table=table;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!refresh) return null;
		
		String sysctl = ShellCommand.prepareFile(this.activity,"sysctl");

		ArrayList arrayLines = new ShellCommand(sysctl+" -a",null,false,null,false,true).getOutput();
		// A run with no output is tried a second time before the tree is cleared.
		if (arrayLines.size()==0) arrayLines = new ShellCommand(sysctl+" -a",null,false,null,false,true).getOutput();
		
		activity.indexedTree.clear();
		activity.entries.clear();
		
		for(int i = 0, size = arrayLines.size(); i < size && !this.activity.isFinishing(); ++i) {
			// Splits on '=' with spaces around it: "vm.swappiness = 60" gives two parts, while a
			// line with no separator or with a second " = " is skipped.
			String[] parts = ((String)arrayLines.get(i)).split(" += +");
			if (parts.length == 2) {
				// The group is the text before the last dot and the label is the rest, e.g.
				// "net.ipv4.tcp_sack" gives group "net.ipv4" and label "tcp_sack".
				int index = parts[0].lastIndexOf('.');
				String group = parts[0].substring(0, index);
				SysctlEntry entry = new SysctlEntry();
				entry.name=parts[0];
				entry.label=parts[0].substring(index+1);
				entry.value=parts[1];
				entry.originalValue=parts[1];
				
				// Only originalValue goes through normalizeValue; value keeps the text as read.
				entry.originalValue=pmw_sysctl.normalizeValue(this.activity, entry.name, entry.originalValue);
				
				ArrayList list = (ArrayList) activity.indexedTree.get(group);
				if (list != null) {
					int size2 = list.size();
					boolean added = false;
					for (int j = 0; j < size2; j ++) {
						SysctlEntry tmp_entry = (SysctlEntry) list.get(j);
						if (tmp_entry.label.compareToIgnoreCase(entry.label)>0) {
							list.add(j, entry);
							added = true;
							break;
						}
					}
					if (!added) {
						list.add(entry);
					}
				} else {
					list = new ArrayList();
					activity.indexedTree.put(group, list);
					list.add(entry);
				}
				activity.entries.add(entry);
			}
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (this.activity.isFinishing()) return;
		
	    table.removeAllViews();		
		
		Iterator<String> entries = this.activity.indexedTree.keySet().iterator();
		while (entries.hasNext()) {
			String key = entries.next();
			if (key != null) {
				TextView header = new TextView(this.activity);
				header.setText(key);
				header.setTextSize(activity.textSize);
				// The header carries its group's list so HeaderClickListener can build rows from
				// it.
				header.setTag(activity.indexedTree.get(key));
				header.setOnClickListener(activity.headerClickListener);
				if (pmw_sysctl.hasChangedEntries(activity,key))
			        header.setTextColor(pmw_sysctl.modifiedColor);
	            
				table.addView(header);
				header.setId(0);
		    	
	    		View separator = new View(activity);
	            separator.setBackgroundResource(DrawableIds.separator);
	            separator.setId(0);
	            table.addView(separator,new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,1));
			}
		}

		// The status refresh runs while holding activity.lock.
		synchronized(activity.lock) {
			pmw_sysctl.refreshStatus(activity);
		}
	}
}
