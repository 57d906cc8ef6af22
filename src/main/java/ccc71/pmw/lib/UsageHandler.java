/*
 * Fills app size cells from shell command output. The message data carries the output lines and
 * msg.obj the matching TextViews, paired by position. Each view's id stores its running total, and
 * pendingCount sums every parsed value for the totals line.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;

import java.util.ArrayList;

final class UsageHandler extends Handler {
	
	UsageHandler(pmw_applist applist) {
		this.applist = applist;
	}
	
	/**
	 * Returns the first space- or tab-separated token as an int, or 0 when that token is not a
	 * number. Input with leading whitespace yields an empty first token, and so 0.
	 */
	private static int parseLeadingInt(String resp) {
		final String SEPARATOR = "[ \t]+";
		String[] result = resp.split(SEPARATOR);
		int res = 0;
		if (result.length > 0) {
			try { res = Integer.parseInt(result[0]); } catch (Exception e) { /* do nothing - 0 value will be set */ }
		}
		return res;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		//update UI with result
		ArrayList<String> values = msg.getData().getStringArrayList(ShellCommand.OUTPUT_KEY);
		ArrayList<TextView> views = (ArrayList<TextView>)msg.obj;
		int viewsSize = views.size();
		Log.i("process_monitor_widget", "Received app usage: " + viewsSize + " views and " + values.size() + " values");
		int value;
		for (int i = 0; i < viewsSize; i++) {
			TextView view = views.get(i);
			view.setGravity(Gravity.RIGHT);
			if (values.size() > i) {
				value = parseLeadingInt(values.get(i));
				if (view.getId() != 0) {
					int id = view.getId();
					// Example: a line starting "1200 " in a view with id 300 shows
					// formatSizeDecimal(1500), sets the id to 1500 and adds 1200 to pendingCount.
					view.setText(Formatter.formatSizeDecimal(value + id));
					view.setId(value + id);
					applist.pendingCount += value;
				} else {
					view.setText(Formatter.formatSizeDecimal(value));
					view.setId(value);
					applist.pendingCount += value;
				}
			}
		}
		TextView tv = (TextView)applist.findViewById(LayoutIds.app_totals);
		if (tv != null && applist.appList != null) {
			tv.setText("Totals: " + applist.appList.size() + " - " + Formatter.formatSizeDecimal(applist.pendingCount));
		}
	}
	
	final pmw_applist applist;
}
