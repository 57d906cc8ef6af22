package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.backup.ScriptParams;

final class UninstallRetryListener implements DialogInterface.OnClickListener {
	
	UninstallRetryListener(OperationResultHandler handler, ScriptParams operation) {
		this.handler = handler;
		this.operation = operation;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int whichButton) {
		handler.applist.operation = AppOperation.OP_UNINSTALL;
		// A retry always passes false, whatever the original cbId was. Because operation is
		// set again, another failure offers the retry once more.
		PackageOps.backupPackage(handler.applist, operation.appInfo, handler.applist.operationResultHandler, false);
	}
	
	final OperationResultHandler handler;
	private final ScriptParams operation;
}
