/*
 * Thread that passes the builder's text, read when run starts, to runVoltageScript on its
 * CpuManager.
 */
package ccc71.pmw.backup;

final class StderrPumpThread extends Thread {
	private final StringBuilder output;
	private final String tag;
	final CpuManager owner;

	StderrPumpThread(CpuManager m, StringBuilder output_, String tag_) {
		super();
		owner = m;
		output = output_;
		tag = tag_;
	}

	@Override
	public final void run() {
		super.run();
		owner.runVoltageScript(output.toString());
	}
}
