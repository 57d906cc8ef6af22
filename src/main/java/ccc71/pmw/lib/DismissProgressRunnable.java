/*
 * Closes the shared move progress dialog; MoveAllThread posts it when a bulk move queued no apps.
 */
package ccc71.pmw.lib;

final class DismissProgressRunnable implements Runnable {
	public final void run() {
		pmw_applist.progressDialog1.dismiss();
	}

	DismissProgressRunnable(MoveAllThread moveAllThread) {
		super();
		this.thread=moveAllThread;
	}

	final MoveAllThread thread;
}
