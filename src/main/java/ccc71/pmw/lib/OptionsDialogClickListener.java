package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import ccc71.pmw.process.ShellCommand;

final class OptionsDialogClickListener implements View.OnClickListener {
	final pmw_logcat	logcat;

	OptionsDialogClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		LayoutInflater inflater = LayoutInflater.from(this.logcat);
		View dialogView = inflater.inflate(LayoutIds.logcat_options, null);
		View rootView = dialogView.findViewById(LayoutIds.button_root_log);
		// Root log (the kernel log) is offered only with su, only when no single pid is shown, and
		// only while not already in kernel mode.
		if (!ShellCommand.suAvailable || this.logcat.processId != null || this.logcat.kernelMode)
			rootView.setVisibility(View.GONE);

		// The dialog must exist before the buttons are wired, since each listener dismisses it.
		AlertDialog dlg = new AlertDialog.Builder(this.logcat).setView(dialogView).show();

		rootView = dialogView.findViewById(LayoutIds.button_load);
		rootView.setOnClickListener(new ChooseLogDirClickListener(this, dlg));

		rootView = dialogView.findViewById(LayoutIds.button_reset);
		// Reset appears only when showing a loaded file or the kernel log.
		if (!this.logcat.restoring && !this.logcat.kernelMode)
			rootView.setVisibility(View.GONE);
		rootView.setOnClickListener(new ResetLogcatClickListener(this, dlg));

		rootView = dialogView.findViewById(LayoutIds.button_root_log);
		// Without su the root button gets no listener, and it is hidden in that case too.
		if (ShellCommand.suAvailable)
			rootView.setOnClickListener(new RestartLogcatClickListener(this, dlg));
	}

}
