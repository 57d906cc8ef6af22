package ccc71.pmw.lib;

/**
 * One sysctl setting of the sysctl tab, e.g. name "vm.swappiness" with value "60".
 */
final class SysctlEntry {
	/**
	 * The full name that sysctl takes, e.g. "vm.swappiness".
	 */
	String name;
	/**
	 * The text shown: the part after the last dot in the tree, the full name in the rows.
	 */
	String label;
	/**
	 * The current value, as sysctl prints it (several numbers are separated by tabs).
	 */
	String value;
	/**
	 * The value before the first change made here; value differs from it when the entry is
	 * changed.
	 */
	String originalValue;
	/**
	 * The value kept for boot (the sysctl_values table), or the current value when none is kept.
	 */
	String savedValue;
	/**
	 * The row kind from the sysctlEntries resource, "" for a plain value; with min, max and step
	 * it picks a checkbox, an edit field or a seek bar.
	 */
	String type;
	int min;
	int max;
	int step;
	String unit;
	String description;
}
