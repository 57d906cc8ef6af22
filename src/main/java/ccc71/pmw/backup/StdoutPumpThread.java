/*
 * Thread that passes the builder's text, read when run starts, to runScriptAndReload on its
 * CpuManager.
 */
package ccc71.pmw.backup;

final class StdoutPumpThread extends Thread {
	final private StringBuilder output;
	final CpuManager owner;

	StdoutPumpThread(CpuManager manager, StringBuilder out) {
		super();
		owner = manager;
		output = out;
	}

	@Override
	public final void run() {
		super.run();
		owner.runScriptAndReload(output.toString());
	}
}
