/*
 * Click listener for the backup-failed dialog: it uninstalls the package in request.appInfo with
 * no reply handler and ignores which button was pressed.
 */
package ccc71.pmw.backup;

import android.content.DialogInterface;

final class BackupDialogListener implements DialogInterface.OnClickListener {
		private final ScriptParams request;
		final BackupResultHandler handler;
	    
		BackupDialogListener(BackupResultHandler parent, ScriptParams param) {
			handler = parent;
	    	request = param;
	    }

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			//uninstall
        	PackageOps.uninstallPackage(request.appInfo, null);
		}
	}
