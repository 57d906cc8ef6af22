/*
 * Thread that calls fixTempSensor on its CpuManager when run.
 */
package ccc71.pmw.backup;

final class ScriptRunThread extends Thread {
	final CpuManager owner;

	ScriptRunThread(CpuManager m) {
		super();
		owner = m;
	}

	@Override
	public final void run() {
		super.run();
		owner.fixTempSensor();
	}
}
