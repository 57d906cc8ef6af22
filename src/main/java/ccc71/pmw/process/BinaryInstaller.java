/*
 * Worker thread that makes sure a helper executable from the app's assets is present and runnable
 * at destPath. If binaryFile exists and force is false, it only sets mode 755 when PlatformCompat
 * reports the file is not executable. Otherwise it copies the asset over destPath and then sets
 * the mode.
 */
package ccc71.pmw.process;

import android.content.Context;
import android.util.Log;

import ccc71.utils.android.PlatformCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BinaryInstaller extends Thread
{
	private final boolean force;
	private final File binaryFile;
	private final String destPath;
	private final Context context;
	private final String assetName;
	
	
	BinaryInstaller(File binaryFile, boolean force, Context context, String assetName, String destPath) {
		super();
		this.binaryFile = binaryFile;
		this.force = force;	
		this.context = context;
		this.assetName = assetName;
		this.destPath = destPath;
	}
	@Override
	public final void run()
	{
		super.run();
		
		// force makes the asset be copied even when binaryFile already exists.
		boolean installed = binaryFile.exists() && !force;
		if (installed) {
			if (!PlatformCompat.getInstance().isExecutable(binaryFile))
				new ShellCommand("chmod 755 "+destPath, null, ShellCommand.suAvailable,null,false,false);
			
		}
		else {
			//try to extract the binary file from assets
			int read;
			InputStream binaryStream = null;
			OutputStream binaryWriter = null;
			try {
				binaryStream = context.getAssets().open(assetName);
				binaryWriter = new FileOutputStream(destPath);
				
				// Copies in 20 KB chunks until read returns -1.
				byte[] buffer = new byte[1024*20];
		    	while ((read=binaryStream.read(buffer)) != -1)
		    		binaryWriter.write(buffer,0,read);				
				binaryWriter.close();
				binaryStream.close();
				
				new ShellCommand("chmod 755 "+destPath, null, false,null,false, false);
			}
			catch (Exception e) {
	        	// On any copy failure both streams are closed and the chmod runs again with
	        	// ShellCommand.suAvailable in place of false.
	        	Log.e("process_monitor_widget","Failed to install "+ assetName + " binary:" + e);
		    	if (binaryStream != null) {
		    		try {binaryStream.close();} catch (IOException ex) {}
		    	}
		    	if (binaryWriter != null) {
		    		try {binaryWriter.close();} catch (IOException ex) {}
		    	}
		    	//try again with superuser
		    	new ShellCommand("chmod 755 "+destPath, null, ShellCommand.suAvailable,null,false,false);
		    }
		}
	}
}
