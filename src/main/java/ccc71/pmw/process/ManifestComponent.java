/*
 * One activity or receiver from a manifest: full class name and action strings.
 */
package ccc71.pmw.process;

import java.util.ArrayList;

public final class ManifestComponent {
	public String className;
	public ArrayList<String> actions;
	final ManifestParser owner;
	public ManifestComponent(ManifestParser owner) {
		this.owner = owner;
		actions = new ArrayList<String>();
	}
}
