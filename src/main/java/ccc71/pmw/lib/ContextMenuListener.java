/*
 * Click handler that registers the clicked view for the monitor's context menu, then opens that
 * menu at once.
 */
package ccc71.pmw.lib;

import android.view.View;

final class ContextMenuListener implements View.OnClickListener {

	final pmw_monitor	monitor;
	ContextMenuListener(pmw_monitor monitor)
	{
		this.monitor = monitor;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v)
	{
		monitor.registerForContextMenu(v);
		monitor.openContextMenu(v);
	}
	
}
