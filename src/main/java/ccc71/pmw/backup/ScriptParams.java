/*
 * Mutable holder of the inputs for a script operation on one package. Each constructor fills a
 * different subset of fields and leaves the rest null or false; none of them sets writable.
 */
package ccc71.pmw.backup;

import android.content.pm.ApplicationInfo;
import android.os.Handler;

public final class ScriptParams {
	public boolean enabled;
	public AppOperation callback;
	public ApplicationInfo appInfo;
	public String extra;
	public String packageName;
	public String label;
	public String suffix;
	public Handler handler;
	public boolean writable;

	public ScriptParams(boolean enabled, AppOperation callback, ApplicationInfo appInfo, String extra) {
		this.enabled = enabled;
		this.callback = callback;
		this.appInfo = appInfo;
		// appInfo must be non-null here, since its packageName is read.
		this.packageName = appInfo.packageName;
		this.extra = extra;
	}
	
	public ScriptParams(AppOperation callback, ApplicationInfo appInfo, String label, Handler handler) {
		this.callback = callback;
		this.appInfo = appInfo;
		this.packageName = appInfo.packageName;
		this.label = label;
		this.handler = handler;
	}

	/**
	 * Here the label argument becomes packageName and name becomes label; the next constructor
	 * puts name into suffix instead.
	 */
	public ScriptParams(AppOperation callback, String label, String name, Handler handler) {
		this.callback = callback;
		this.packageName = label;
		this.label = name;
		this.handler = handler;
	}

	public ScriptParams(AppOperation callback, ApplicationInfo appInfo, String label,
			String name, Handler handler) {
		this.callback = callback;
		this.appInfo = appInfo;
		this.packageName = label;
		this.suffix = name;
		this.handler = handler;
	}
}
