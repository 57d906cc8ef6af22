/*
 * Runs a folder analysis off the UI thread, then posts an UpdateViewRunnable to the UI handler and
 * records it as pendingRefresh. The analyzer becomes previousAnalyzer only if it found children or
 * nothing was shown before, so an empty folder keeps the last listing on screen.
 */
package ccc71.pmw.lib;

import android.os.Handler;

final class RefreshThread extends Thread {
	private final Handler handler;
	final pmw_sd owner;
	private final String name;

	RefreshThread(final pmw_sd monitorActivity, final String name, final Handler handler) {
		this.owner = monitorActivity;
		this.name = name;
		this.handler = handler;
	}

	@Override
	public final void run() {
		super.run();
		owner.analyzer.analyze(owner, this.name, this.handler);
		// A cancelled scan returns here, before any activity state changes.
		if (ccc71.pmw.process.StorageAnalyzer.cancelled)
			return;
		if ((owner.analyzer.childNames != null && owner.analyzer.childNames.length != 0)
				|| owner.previousAnalyzer == null) {
			owner.previousAnalyzer = owner.analyzer;
			owner.selection = this.name;
		}
		if (ccc71.pmw.process.StorageAnalyzer.cancelled)
			return;
		final String[] names = owner.previousAnalyzer.childNames != null ? owner.previousAnalyzer.childNames : new String[] {};
		final Long[] sizes = owner.previousAnalyzer.childSizes != null ? owner.previousAnalyzer.childSizes : new Long[] {};

		owner.uiHandler.post(owner.pendingRefresh = new UpdateViewRunnable(this, names, sizes));
	}
}
