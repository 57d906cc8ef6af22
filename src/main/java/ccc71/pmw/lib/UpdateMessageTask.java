package ccc71.pmw.lib;

/**
 * Shows the first package name in the progress dialog
 */

final class UpdateMessageTask implements Runnable {
	final BatchWorkerThread owner;

	UpdateMessageTask(BatchWorkerThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// This runs on the UI thread. get(0) throws when userApps is empty.
		pmw_easy_apps.progressDialog.setMessage((CharSequence) owner.parent.activity.userApps
				.get(0));
	}
}
