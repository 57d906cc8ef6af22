/*
 * Five constants for where an app resides, including Unknown and None.
 */
package ccc71.pmw.backup;

public enum AppLocation {
	Unknown, System, User, SD, None
}
