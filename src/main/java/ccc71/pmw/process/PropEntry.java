/*
 * One key=value property line with added, modified and deleted flags.
 */
package ccc71.pmw.process;

public final class PropEntry {
	public String key;
	public String value;
	public boolean added;
	public boolean modified;
	public boolean deleted;
}
