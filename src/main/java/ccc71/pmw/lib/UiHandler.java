/*
 * Sets up the reset, save and apply buttons when any message arrives, ignoring the message
 * content. With su available, each button gets its click listener from the activity; otherwise all
 * three are hidden. A null button is skipped in both cases.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import ccc71.pmw.process.ShellCommand;

final class UiHandler extends Handler {
	final pmw_sysctl activity;
	
	UiHandler(pmw_sysctl pmwSysctl) {
		this.activity=pmwSysctl;
	}

	@Override
	public final void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    // No button changes once the activity is finishing.
	    if (this.activity.isFinishing()) return;
	    if (ShellCommand.suAvailable) {
		    if (this.activity.resetButton != null)
		    	this.activity.resetButton.setOnClickListener(this.activity.resetClickListener);
		    if (this.activity.saveButton != null)
		    	this.activity.saveButton.setOnClickListener(this.activity.saveClickListener);
	    	if (this.activity.applyButton != null)
	    		this.activity.applyButton.setOnClickListener(this.activity.applyClickListener);
	    } else {
		    if (this.activity.saveButton != null)
		    	this.activity.saveButton.setVisibility(View.GONE);
	    	if (this.activity.resetButton != null)
	    		this.activity.resetButton.setVisibility(View.GONE);
	    	if (this.activity.applyButton != null)
	    		this.activity.applyButton.setVisibility(View.GONE);
	    }
	}
}
