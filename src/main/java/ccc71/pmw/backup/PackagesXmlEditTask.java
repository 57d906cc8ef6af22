/*
 * Background task that re-enables a frozen package by editing packages.xml directly as root.
 * enableInPackagesXml runs off the UI thread. It copies the file to a private work copy and notes
 * the original owner. It rewrites the package's enabled attribute into a .new file, checks the
 * size, and copies the result back over the original, and over the extra system copy if one
 * exists. It then publishes 1 or 0, which onProgressUpdate turns into request.enabled, a toast and
 * a message to request.handler.
 */
package ccc71.pmw.backup;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

final class PackagesXmlEditTask extends BackgroundTask {
		private final ScriptParams request;
		final EnableHandler handler;
	    
		PackagesXmlEditTask(EnableHandler parent, ScriptParams param) {
			handler = parent;
	    	request = param;
	    }
		
		@Override
		protected final Object doInBackground(Object... arg0) {
			return enableInPackagesXml();
		}

		@Override
		protected final void onProgressUpdate(Object... params) {
			// The worker publishes a single-element Integer array, so element 0 carries the whole
			// result: 0 for failure, 1 for success.
			Integer[] pars = (Integer[])params;
			super.onProgressUpdate(pars);
			if (pars[0] == 0) {
				//we failed to enable, notify caller
				request.enabled = false;
				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.unfreeze_failed), Toast.LENGTH_SHORT).show();
	            if (request.handler != null) {
	            	Message newRequestMsg = new Message();
	        		newRequestMsg.obj = request;
	        		request.handler.sendMessage(newRequestMsg);
	            }
			} else {
				//we have enabled
				request.enabled = true;
				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.unfreeze_xml_done), Toast.LENGTH_SHORT).show();
	            if (request.handler != null) {
	            	Message newRequestMsg = new Message();
	        		newRequestMsg.obj = request;
	        		request.handler.sendMessage(newRequestMsg);
	            }
			}
		}
		
		private Void enableInPackagesXml() {
			String cp = ShellCommand.prepareFile(PackageOps.currentActivity, "cp");
			// This work copy lives in the app's data dir, and is handed to this app's uid with
			// mode 600 so only this process can read it after the root copy.
			String backup = PlatformCompat.getInstance().getDataDir(PackageOps.currentActivity) + "/" + PackageOps.packagesXmlName;
			String more = "/data/system/" + PackageOps.packagesMoreBackupName;
			String packages = "/data/system/" + PackageOps.packagesXmlName;
			File test = new File(more);
			boolean mod = false;
			try {				
				//backup, and fix permissions
    			String cmd = cp + " -f " + packages + " " + backup + "\n";
    			cmd = cmd + "chown " + android.os.Process.myUid() + " " + backup + "\n";
    			cmd = cmd + "chmod 600 " + backup + "\n";
    			
    			//get ownership
    			cmd = cmd + "ls -l " + packages  + "\n";
    	    	ShellCommand c1 = new ShellCommand(cmd, null, true, null, false, true);
    	    	String uid = null;
    	    	String gid = null;
    	    	ArrayList<String> out = c1.getOutput();
    	    	if (out.size() > 0) {
    				String file = out.get(0);
    				// Fields 2 and 3 of the space-split first output line are taken as owner and
    				// group; with fewer than four fields both stay null and the later chown lines
    				// are left out.
    				String[] bits = file.split(" +");
    				if (bits.length > 3) {
    					uid = bits[2];
    					gid = bits[3];
    					Log.d("process_monitor_widget", "Got UID="+uid+" GID="+gid);
    				}
    			}
    	    	
    			//change
    			BufferedReader reader = new BufferedReader(new FileReader(backup), 8096);
    			BufferedWriter writer = new BufferedWriter(new FileWriter(backup + ".new"), 8096);
    			
    			int len_diff = 0;
    			String line;
    			try {
    			while (true) {
    				line = reader.readLine();
    				if (line == null)
    					break;
    				
    				// Only this package's opening tag line is matched, and only when it holds one
    				// of the three disabled values; the quote and space after the name keep longer
    				// names with the same prefix from matching.
    				if (line.startsWith("<package name=\"" + request.appInfo.packageName + "\" ")
    					&& (line.contains("enabled=\"2\"") || line.contains("enabled=\"3\"") || line.contains("enabled=\"false\""))) { //found
    					//modify status
    					mod = true;
    					// len_diff sums the characters the rewrite adds. For example,
    					// enabled="false" to enabled="true" gives -1 for that line, and 2 or 3 to
    					// 1 gives 0.
    					len_diff -= line.length();
    					line = line.replace("enabled=\"false\"", "enabled=\"true\"")
    					.replace("enabled=\"2\"", "enabled=\"1\"")
    					.replace("enabled=\"3\"", "enabled=\"1\"");
    					len_diff += line.length();
    				}
					writer.write(line + "\n");
    			}
    			
    			} finally {
    				reader.close();
    				writer.close();
    			}
				
				File orig = new File(packages);
				File new_xml = new File(backup + ".new");
				// The new file minus len_diff must equal the original length. A mismatch, for
				// example a last line without a newline that gets one added when written, cancels
				// the write-back.
				if (orig.length() != (new_xml.length() - len_diff)) {
	        		Log.w("process_monitor_widget", "Bad size: " + orig.length() + " = " + new_xml.length() + " + " + len_diff);
	        		// nothing is copied back, so the package stays disabled
	        		mod = false;
	        	}
				else {
					StringBuilder sb = new StringBuilder();
					// Each target is first written as a .xml sibling with the original owner, then
					// copied over the target, and then the sibling is removed; the extra system
					// copy is updated only if it already exists.
					if (mod) {
		        		//use new
		        		if (test.exists()) {
		        			sb.append(cp + " -f " + backup + ".new " + more + ".xml\n");
		        			if (uid != null && gid != null) {
		            			sb.append("chown " + uid + "." + gid + " " + more + ".xml\n");
		            		}
		            		sb.append(cp + " -f " + more + ".xml " + more + "\n");
		        			if (uid != null && gid != null) {
		            			sb.append("chown " + uid + "." + gid + " " + more + "\n");
		            		}
		            		sb.append("rm " + more + ".xml\n");
		        		}
		        		sb.append(cp + " -f " + backup + ".new " + packages + ".xml\n");
		    			if (uid != null && gid != null) {
		        			sb.append("chown " + uid + "." + gid + " " + packages + ".xml\n");
		        		}
		        		sb.append(cp + " -f " + packages + ".xml " + packages + "\n");
		    			if (uid != null && gid != null) {
		        			sb.append("chown " + uid + "." + gid + " " + packages + "\n");
		        		}
		        		sb.append("rm " + packages + ".xml\n");
					}
	        		cmd = sb.toString();
				}
	    		
	    		// The work copies are removed whether or not anything was written back.
	    		cmd = cmd + "rm " + backup + "\n";
	    		cmd = cmd + "rm " + backup + ".new\n";
	    		
	        	new ShellCommand(cmd, null, true, null, false, true);
	        	// mod is true only when a disabled package line was found and the size check
	        	// passed, so 0 also covers a package that wasn't marked disabled.
	        	publishProgress(new Integer[]{mod ? 1 : 0});

			} catch (Exception e) {
	    		Log.e("process_monitor_widget", "Failed to edit packages.xml file", e);
	    		// On an exception the work files are deleted in Java and a failure is still
	    		// published, so the caller gets a result on this path too.
	    		new File(backup).delete();
	    		new File(backup + ".new").delete();
	    		publishProgress(new Integer[]{0});
			}
			
			return null;
		}
	}
