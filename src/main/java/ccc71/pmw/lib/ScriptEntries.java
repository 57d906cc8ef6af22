package ccc71.pmw.lib;

/**
 * Entries of the boot-mode lists (boot_cpu, boot_boost, boot_cpu_online, boot_sd, boot_autokill,
 * boot_cache_cleaner, boot_sysctl). The value is also the index of its label, because the change
 * listeners show getEntries()[value] as the summary: 0 = off, 1 = apply at boot, 2 = install an
 * init.d script. The script choice is offered only when /system/etc/init.d exists.
 */
final class ScriptEntries {
	static final String[] initLabels = { "Disabled", "Apply at boot", "Apply at boot with init.d script" };
	static final String[] initValues = { "0", "1", "2" };
	static final String[] noInitLabels = { "Disabled", "Apply at boot" };
	static final String[] noInitValues = { "0", "1" };
}
