/*
 * Click handler that starts a BuildPropBackupTask and hands it this listener, through which the
 * task can reach the held at_build.
 */
package ccc71.pmw.lib;

import android.view.View;

final class BuildClickListener implements View.OnClickListener {

	final at_build build;
	BuildClickListener(at_build build) {
		this.build = build;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View arg0) {
			new BuildPropBackupTask(this).execute();
	}

}
