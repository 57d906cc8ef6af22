package ccc71.pmw.lib;

import ccc71.pmw.backup.CpuManager;

/**
 * Applies the tuning values stored in settings for the given governor to one CPU, away from the UI
 * thread.
 */
final class GovernorApplyThread extends Thread {
	private final String governor;
	private final CpuManager cpuInfo;
	private final int cpuNumber;
	final pmw_settings settings;
	
	GovernorApplyThread(final pmw_settings settings2, final String newGovernor, final CpuManager newCpuInfo, final int newCpuNumber) {
    	super();
    	settings = settings2;
    	governor = newGovernor;
    	cpuInfo = newCpuInfo;
    	cpuNumber = newCpuNumber;
	}

	@Override
	public final void run()
	{
		super.run();
	    // Only ondemand, interactive and conservative get tuning. Any other name goes straight to
	    // the mode check. cpuNumber holds the sampling-rate setting that onPause passes in
	    // (getWakeMaxFreq); as in CpuManager.installInitScript it doubles as interactive's
	    // min_sample_time.
	    if (governor.equals("ondemand")) {
	        final int sampling_rate = cpuNumber;
	        final int up_threshold = pmw_settings.getWakeMinFreq(settings);
	        CpuManager.applyOndemandTuning(sampling_rate, up_threshold, pmw_settings.getSleepMaxFreq(settings));
	    }
	    else if (governor.equals("interactive")) {  
	        final int interactive_rate = pmw_settings.getSleepMinFreq(settings);
	        CpuManager.applyInteractiveTuning(cpuNumber, interactive_rate);
	    }
	    else if (governor.equals("conservative")) {
	        final int conservative_up_rate = pmw_settings.getSleepGovernor(settings);
	        final int conservative_down_rate = pmw_settings.getVoltageSetting(settings);
	        CpuManager.applyConservativeTuning(cpuNumber, conservative_up_rate, conservative_down_rate);
	    }
	    // When the CPU boot mode (prefs_boot_cpu) is 2, the init script is installed, whichever
	    // governor was chosen.
	    if (pmw_settings.getBootCpuMode(settings) == 2) {
	    	cpuInfo.installInitScript(settings);
	    }
	}
};
