/*
 * Background thread that removes a package's entry from the system package list. It reads the
 * saved copy in the package's backup folder line by line. Every line not starting with the package
 * name and a space goes into a new file in that folder. A root shell then copies that file over
 * the one in /data/system and deletes both working files.
 */
package ccc71.pmw.backup;

import android.util.Log;

import ccc71.pmw.process.ShellCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

final class PackagesXmlCleaner extends Thread {
		private final ScriptParams request;
		final UninstallHandler handler;
	    
		PackagesXmlCleaner(UninstallHandler parent, ScriptParams param) {
			handler = parent;
	    	request = param;
	    }

		@Override
		public final void run() {
			super.run();
			try {
				
    			BufferedReader reader = new BufferedReader(new FileReader(PackageOps.backupBaseDir + "/" + request.packageName + "/" + PackageOps.packagesListBackupName), 8096);
    			BufferedWriter writer = new BufferedWriter(new FileWriter(PackageOps.backupBaseDir + "/" + request.packageName + "/" + PackageOps.packagesListName), 8096);
    			
    			String line;
    			try {
    			while (true) {
    				line = reader.readLine();
    				if (line == null)
    					break;
    				
    				// The trailing space keeps other packages safe: without it, removing package
    				// com.a would also drop the line for com.ab.
    				if (!line.startsWith(request.appInfo.packageName + " ")) {
    					writer.write(line + "\n");
    				} else {
    					//dont copy this line
    					Log.w("process_monitor_widget", "Removing line: " + line);
    				}
    			}
    			} finally {
    				reader.close();
    				writer.close();
    			}
    			// Any exception before this point, such as a missing saved copy, is only logged,
    			// and the shell step does not run.
    			String cmd = ShellCommand.prepareFile(PackageOps.currentActivity, "cp");
    			cmd = cmd + " " +  PackageOps.backupBaseDir + "/" + request.packageName + "/" + PackageOps.packagesListName + " /data/system/" + PackageOps.packagesListName + "\n" +
    					"rm " +  PackageOps.backupBaseDir + "/" + request.packageName + "/" + PackageOps.packagesListName + " " +  PackageOps.backupBaseDir + "/" + request.packageName + "/" + PackageOps.packagesListBackupName;
			
    	    	new ShellCommand(cmd, null, true, null, false, true);
    			
			} catch (Exception e) {
	    		Log.e("process_monitor_widget", "Failed to update /data/system/" + PackageOps.packagesListName + " : " + e);
			}
		}			
	}
