package ccc71.pmw.process;

/**
 * Schedule kinds; the ordinal order matches the codes Schedule strings store.
 */
public enum ScheduleType {
	Disabled, Monthly, Weekly, Daily
}
