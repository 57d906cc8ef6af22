/*
 * Manages Android packages by building shell scripts that call the pm tool through app_process,
 * along with cp, rm and mount, to freeze, unfreeze, move, back up, restore, uninstall and clear
 * the data of apps. Scripts go to ShellCommand with a shared static handler and a ScriptParams (or
 * an Object array) that carries the operation and the caller's done handler. Calls share static
 * state: the cached PackageManager, currentActivity, and backupDir/backupBaseDir set by
 * prepareBackupDir, so prepareBackupDir must run before any step that reads them. Backups copy the
 * APK, odex files and the /data/data tree into a per-package folder, and installPackage copies
 * them back to a system, SD or user location. Widget layouts are written and read as a small XML
 * file.
 */
package ccc71.pmw.backup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;
import ccc71.pmw.lib.pmw_settings;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.SdkVersion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class PackageOps {
    
	/**
	 * Set by freezeComponents, unfreezeComponents and prepareBackupDir. It is later read by
	 * isAdbEnabled calls, uninstallPackage, appendShellHeader and the PackageManager fallback, so
	 * those depend on an earlier call having set it.
	 */
	static Activity currentActivity;
	
	/**
	 * Path prefixes that installPackage uses to classify a saved destination and to rewrite it for
	 * the chosen AppLocation; systemAppPath is also scanned by hasAsecApps.
	 */
	public static String asecPath = "/mnt/asec/";
	public static String systemAppPath = "/system/app/";
	public static String vendorAppPath = "/vendor/app/";
	public static String dataAppPath = "/data/app/";
	
	/**
	 * Sets LD_LIBRARY_PATH to /vendor/bin:/system/bin when it is empty, otherwise appends both;
	 * prefixed to the pm scripts before pmCommandPrefix lines.
	 */
	private static String shellEnvScript = 
			"if [ -z \"${LD_LIBRARY_PATH}\" ];\n" +
			"  then export LD_LIBRARY_PATH=/vendor/bin:/system/bin;\n" +
			"  else export LD_LIBRARY_PATH=${LD_LIBRARY_PATH}:/vendor/bin:/system/bin;\n" +
			"fi\n";
	/**
	 * Defines $base and points CLASSPATH at the framework pm.jar; pmCommandPrefix expands $base,
	 * so this text must come before any pm line in a script.
	 */
	private static String shellClasspathScript = "base=/system\nexport CLASSPATH=$base/framework/pm.jar\n";
	/**
	 * Runs the Pm class through app_process; the trailing space lets a subcommand such as "enable
	 * pkg" be appended directly.
	 */
	private static String pmCommandPrefix = "app_process $base/bin com.android.commands.pm.Pm ";
	
	/**
	 * Name of the copy of the live /data/system/appwidgets.xml that installPackage writes into the
	 * package's backup folder before restoring widgets.
	 */
	private static String appWidgetsBackupName = "appwidgets_backup.xml"; 
	/**
	 * A file with this name in the backup folder makes installPackage take the widget-restore
	 * path.
	 */
	static String appWidgetsName = "appwidgets.xml";
	static String appWidgetsSystemPath = "/data/system/appwidgets.xml";
	/**
	 * uninstallPackage copies /data/system/packages.list to this name inside the package's backup
	 * folder before removing anything.
	 */
	static String packagesListBackupName = "packages.list.backup";	
	static String packagesListName = "packages.list";
	static String packagesXmlName = "packages.xml";
	static String packagesMoreBackupName = "packages-more-backup.xml";
    /**
     * Holds the caller's done handler while backupApk, moveToInternal or moveToSd run a backup
     * through an internal handler; only one such handler is held at a time, so overlapping calls
     * overwrite it.
     */
    public static Handler pendingHandler;
    /**
     * Filled lazily from whichever activity first needs it, then reused by every method.
     */
    static PackageManager packageManager = null;
    /**
     * Per-package folder, backupBaseDir + "/" + packageName; every prepareBackupDir call
     * overwrites both fields.
     */
    static String backupDir = null;
    static String backupBaseDir = null;
    
	/**
	 * Checked alongside COMPONENT_ENABLED_STATE_DISABLED in isFrozen, so both the plain and the
	 * user kind of disable count as frozen.
	 */
	public static int defaultEnabledState = 3;//PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
   
    /**
     * Detect if package to be installed is installed or not. 
     * 
     * @param activity - application
     */
    public static boolean isPackageInstalled(Activity activity, String packageName) {
    	if (packageManager == null)
    		packageManager = activity.getPackageManager();
    	// getApplicationEnabledSetting throws for a package that is not installed, so reaching
    	// return true means the package exists; the returned state is ignored.
    	try {
    		packageManager.getApplicationEnabledSetting(packageName);
    		return true;
    	} catch (Exception e) {}
    	return false;
    }
    
    /**
     * With disabledItems null, checks the whole application's enabled setting. Otherwise it splits
     * the list on single spaces and returns true only if every listed component is DISABLED or
     * defaultEnabledState. For "a b" with a disabled and b in the default state, the result is
     * false. Any exception is logged and reported as not frozen.
     */
    public static boolean isFrozen(Activity activity, String packageName, String disabledItems) {
    	if (packageManager == null)
    		packageManager = activity.getPackageManager();
    	try {
    		if (disabledItems != null) {
    			boolean frozen = true;
    			String [] itemsList = disabledItems.split(" ");
        		for (int i = 0; i < itemsList.length; i++) {
        			int state = packageManager.getComponentEnabledSetting(new ComponentName(packageName, itemsList[i]));
        			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
        					state == defaultEnabledState )
        				continue;
        			frozen = false;
        		}
        		return frozen;
    		} else {
    			int state = packageManager.getApplicationEnabledSetting(packageName);
    			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
    					state == defaultEnabledState )
    				return true;
    		}
    	} catch (Exception e) {
    		Log.w("process_monitor_widget", 
					"Failed to get component state: " + packageName + "/" + disabledItems);    		
    	}
    	return false;
    }
    
    /**
     * Freeze a package, or only the given space-separated components of it
     * 
     * @param activity - application
     * @param packageName - package to freeze
     * @param disabledItems - components to freeze, null for the whole package
     */
        
    private static Handler freezeHandler = new ToggleHandler();

	/**
	 * When the package is unknown, findApplicationInfo returns null, freezeComponents does nothing
	 * and doneHandler is never notified.
	 */
	public static void freezePackage(Activity activity, String packageName, String disabledItems, Handler doneHandler) {
		ApplicationInfo ai = findApplicationInfo(activity, packageName);

		freezeComponents(activity, ai, disabledItems, doneHandler);
	}

    public static void freezeComponents(Activity activity, ApplicationInfo ai, String disabledItems,
			Handler doneHandler) {
		if (ai != null) {
    		if (packageManager == null)
    			packageManager = activity.getPackageManager();
    		currentActivity = activity;
    		
    		final StringBuilder shellScript = new StringBuilder();
    		// On API 14 and later a whole package is frozen with disable-user, which leaves it in
    		// the DISABLED_USER state that isFrozen also accepts; single components always use
    		// plain disable.
    		String mode;
    		if (SdkVersion.isSdkAtLeast(14) && disabledItems == null)
    			mode = "disable-user";
    		else
    			mode = "disable";
    		shellScript.append(shellEnvScript);
			appendShellHeader(shellScript);
    		// Each space-separated item becomes one quoted pm line using the flattened
    		// package/class form. For example, item com.ex.Svc in package com.ex becomes
    		// 'com.ex/com.ex.Svc'.
    		if (disabledItems != null) {
    			String [] itemsList = disabledItems.split(" ");
        		for (int i = 0; i < itemsList.length; i++) {
        			ComponentName cm = new ComponentName(ai.packageName, itemsList[i]);
        			shellScript.append(pmCommandPrefix);
        			shellScript.append(mode + " " + shellQuote(cm.flattenToString()) + "\n");
        		}
    		} else {
				shellScript.append(pmCommandPrefix);
				shellScript.append(mode + " " + ai.packageName + "\n");    			
    		}
    		// The ScriptParams carries the operation, the ApplicationInfo, the item list and the
    		// caller's doneHandler, so the shared freezeHandler can report back to the right
    		// caller.
    		ShellCommand sc = new ShellCommand(shellScript.toString(), freezeHandler, true, 
    						new ScriptParams(AppOperation.OP_FREEZE, ai, ai.packageName, disabledItems, doneHandler), false, false);
    	}

	}

	/**
     * UnFreeze a package, or only the given space-separated components of it
     * 
     * @param activity - application
     * @param packageName - package to unfreeze
     * @param disabledItems - components to unfreeze, null for the whole package
     */
    
    private static Handler unfreezeHandler = new EnableHandler();

	public static void unfreezePackage(Activity activity, String packageName, String disabledItems, Handler doneHandler) {
   		ApplicationInfo ai = findApplicationInfo(activity, packageName);
   		
   		if (ai != null)
   			unfreezeComponents(activity, ai, disabledItems, doneHandler);
	}

	/**
	 * ai must be non-null because ai.packageName is read unconditionally; unfreezePackage checks
	 * this before calling.
	 */
	public static void unfreezeComponents(Activity activity, ApplicationInfo ai, String disabledItems,
			Handler doneHandler) {

		if (packageManager == null)
			packageManager = activity.getPackageManager();
		currentActivity = activity;
		
		final StringBuilder shellScript = new StringBuilder();

		shellScript.append(shellEnvScript);
		appendShellHeader(shellScript);
		// Mirrors freezeComponents but uses pm enable for both the component form and the
		// whole-package form, regardless of SDK level.
		if (disabledItems != null) {
			String [] itemsList = disabledItems.split(" ");
    		for (int i = 0; i < itemsList.length; i++) {
    			ComponentName cm = new ComponentName(ai.packageName, itemsList[i]);
    			shellScript.append(pmCommandPrefix);
    			shellScript.append("enable "+shellQuote(cm.flattenToString())+"\n");
    		}
    	} else {
    		shellScript.append(pmCommandPrefix);
			shellScript.append("enable "+ai.packageName+"\n");
    	}
		ShellCommand sc = new ShellCommand(shellScript.toString(), unfreezeHandler, true, 
				new ScriptParams(AppOperation.OP_UNFREEZE, ai, ai.packageName, disabledItems, doneHandler), false, true); 
	}
	
	public static void backupApkByName(Activity activity, String packageName, Handler doneHandler) {
		ApplicationInfo ai = findApplicationInfo(activity, packageName);
		
		if (ai != null) {			
			backupApk(activity, ai, doneHandler);
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.app_name_missing), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs a full backup with data. The caller's handler is parked in pendingHandler, and
	 * backupHandler is passed as the second handler that backupPackageInternal puts into its
	 * ScriptParams.
	 */
	public static void backupApk(Activity activity, ApplicationInfo ai, Handler doneHandler) {
		prepareBackupDir(activity, ai.packageName);
		if (ai.sourceDir != null) {
			prepareBackupDir(activity, ai.packageName);
            pendingHandler = doneHandler;
			backupPackage(activity, ai, backupHandler, true);
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.app_name_missing), Toast.LENGTH_SHORT).show();
		}		
	}
	
	public static void backupPackageByName(Activity activity, Handler doneHandler, String packageName, boolean withData) {
		ApplicationInfo ai = findApplicationInfo(activity, packageName);
		
		if (ai != null) {			
			backupPackage(activity, ai, doneHandler, withData);
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.backup_package_missing), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * With withData true, this backs up through backupPackageInternal, with backupSettingsHandler
	 * as the finishing handler and doneHandler carried along in ScriptParams. With withData false,
	 * it skips the backup entirely: it reports an OP_BACKUP "NOT backed-up" result and then
	 * uninstalls the package.
	 */
	public static void backupPackage(Activity activity, ApplicationInfo ai, Handler doneHandler, boolean withData) {
		if (ai != null) {
        	
        	if (withData)
        		backupPackageInternal(activity, ai, backupSettingsHandler, doneHandler, false);
        	else {
        		if (doneHandler != null) {
        			//Signal back UI end-of-worker
        			Message msg = new Message();
        			msg.obj = new ScriptParams(true, AppOperation.OP_BACKUP, ai, 
        										ai.packageName + " NOT backed-up");
					doneHandler.sendMessage(msg);
        		}
        		// Sets currentActivity and backupBaseDir, which uninstallPackage needs for its
        		// isAdbEnabled check and its packages.list copy.
        		prepareBackupDir(activity, ai.packageName);
        		uninstallPackage(ai, doneHandler);
        	}
        }
	}

	static Handler backupHandler = new OperationResultHandler(); 
    
    /**
     * activity is checked only before showing the Toast; findApplicationInfo still needs a
     * non-null activity when packageManager has not been cached yet.
     */
    public static void moveToInternalByName(Activity activity, String packageName, Handler handler) {
    	ApplicationInfo ai = findApplicationInfo(activity, packageName);

    	if (ai != null) {
    		moveToInternal(activity, ai, handler);
    	} else if (activity != null) {
			Toast.makeText(activity, activity.getString(ResourceIds.app_name_missing), Toast.LENGTH_SHORT).show();
		}
    }
    
	static Handler moveToInternalHandler = new UserAppHandler();
	
    /**
     * A system app is backed up with data, and the move continues from moveToInternalHandler, with
     * the caller's handler parked in pendingHandler. A user app is reinstalled in place with pm
     * install -r -f, which forces internal storage. That install line is added only when
     * isAdbEnabled is true, so otherwise the script holds only the environment lines.
     */
    public static void moveToInternal(Activity activity, ApplicationInfo ai, Handler handler) {
		prepareBackupDir(activity, ai.packageName);
		if (ai.sourceDir != null) {
    		final StringBuilder shellScript = new StringBuilder();
    		shellScript.append(shellEnvScript);
			appendShellHeader(shellScript);
			if (isSystemApp(ai)) {
				prepareBackupDir(activity, ai.packageName);
            	pendingHandler = handler;
				backupPackage(activity, ai, moveToInternalHandler, true);
			} else {
				// user app
				if (isAdbEnabled(currentActivity)) {
					shellScript.append(pmCommandPrefix);
					shellScript.append("install -r -f "+ai.sourceDir+"\n");
				}
				ShellCommand sc = new ShellCommand(shellScript.toString(), moveCompleteHandler, true, 
							new ScriptParams(AppOperation.OP_MOVE_USER, ai, ai.sourceDir, handler), false, true); 
			}
			
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.app_name_missing), Toast.LENGTH_SHORT).show();
		}
	}
	 
	static Handler moveToSdHandler = new SdAppHandler(); 
	
    /**
     * Same flow as moveToInternal, but user apps are reinstalled with pm install -r -s, which puts
     * them on external storage, and the ScriptParams uses OP_MOVE_SD.
     */
    public static void moveToSd(Activity activity, ApplicationInfo ai, Handler handler) {
		prepareBackupDir(activity, ai.packageName);
		if (ai.sourceDir != null) {
    		final StringBuilder shellScript = new StringBuilder();
    		shellScript.append(shellEnvScript);
			appendShellHeader(shellScript);
			if (isSystemApp(ai)) {
				prepareBackupDir(activity, ai.packageName);
            	pendingHandler = handler;
				backupPackage(activity, ai, moveToSdHandler, true);
			} else {
				// user app
				if (isAdbEnabled(currentActivity)) {
					shellScript.append(pmCommandPrefix);
					shellScript.append("install -r -s "+ai.sourceDir+"\n");
				}
				ShellCommand sc = new ShellCommand(shellScript.toString(), moveCompleteHandler, true, 
							new ScriptParams(AppOperation.OP_MOVE_SD, ai, ai.sourceDir, handler), false, false);
				
			}
			
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.app_name_missing), Toast.LENGTH_SHORT).show();
		}
    }

	private static Handler clearDataHandler = new FileCheckHandler();
	
    public static void clearAppDataByName(Activity activity, String packageName) {
    	ApplicationInfo ai = findApplicationInfo(activity, packageName);
    	if (ai != null) {
    		clearAppDataWithHandler(activity, ai, null);
    	} else {
			Toast.makeText(activity, activity.getString(ResourceIds.package_name_bad), Toast.LENGTH_SHORT).show();
    	}
    }
    
	public static void clearAppData(Activity activity, ApplicationInfo ai) {
		clearAppDataWithHandler(activity, ai, null);
	}
	
	/**
	 * Removes every entry under /data/data/<package> with one rm -r over a glob; names starting
	 * with a dot are not matched by the * glob. The cache subdirectory path goes into ScriptParams
	 * for clearDataHandler. A null ai does nothing.
	 */
	public static void clearAppDataWithHandler(Activity activity, ApplicationInfo ai, Handler handler) {
		if (ai != null) {
			prepareBackupDir(activity, ai.packageName);
			final StringBuilder shellScript = new StringBuilder();
			String backupAppDirStr="/data/data/"+ai.packageName;
			StringBuilder rmcmd = new StringBuilder("rm -r "+backupAppDirStr+"/*");
			shellScript.append(rmcmd);
			ShellCommand sc = new ShellCommand(shellScript.toString(), clearDataHandler, true, 
					new ScriptParams(AppOperation.OP_CLEAR_DATA, ai, backupAppDirStr+"/cache", handler), false, true); 
		}
	}
     
	/**
	 * With withSettings true, backupPackageInternal copies only the directory entries, skips the
	 * APK and odex files, and does not write info.txt.
	 */
	public static void backupPackageData(Activity activity, ApplicationInfo ai, Handler doneHandler, boolean withSettings) {
		 backupPackageInternal(activity, ai, doneHandler, null, withSettings);
	 }
     
	private static Handler copyHandler = new BackupCompleteHandler();
	private static Handler backupDoneHandler = new BackupHandler();

	private static void backupPackageInternal(Activity activity, ApplicationInfo ai, Handler doneHandler, Handler doneHandler2, boolean withSettings) {
    	
		AppOperation op = withSettings? AppOperation.OP_BACKUP_SETTINGS : AppOperation.OP_BACKUP;
    	// If the folder cannot be made, the failure goes to the first non-null handler; with no
    	// handler it shows a Toast naming backupDir, and the backup stops either way.
    	if (!prepareBackupDir(activity, ai.packageName)) {
    		
			if (doneHandler != null || doneHandler2 != null) {
				Message msg = new Message();
				msg.obj = new ScriptParams(false, op, ai, ai.packageName + ": Backup directory problem");
				if (doneHandler != null)
					doneHandler.sendMessage(msg);
				else
					doneHandler2.sendMessage(msg);
				return;

			} else if (activity != null) {
    			Toast.makeText(activity, activity.getResources().getString(ResourceIds.backup_directory_message) + " " + PackageOps.backupDir, Toast.LENGTH_SHORT).show();
    		}
			return;
		}

		// Despite its name, backup becomes true when there is nothing to copy: the list is empty,
		// or any listed path is missing. For example, an app whose /data/data folder does not
		// exist yet ends here with "Nothing to backup".
		String [] files = getBackupFiles(ai);
		boolean backup = files.length == 0;
		if (files.length != 0) {
			for (String fileName : files) {
				if (!new File(fileName).exists())
				{
					backup = true;
					break;
				}			
			}
		}
		if (backup) {
			if (doneHandler != null || doneHandler2 != null) {
				Message msg = new Message();
				msg.obj = new ScriptParams(true, op, ai, ai.packageName + ": Nothing to backup");
				if (doneHandler != null)
					doneHandler.sendMessage(msg);
				else
					doneHandler2.sendMessage(msg);
			}
			return;
		}
		
		// currentActivity is set by the prepareBackupDir call above, so this fallback has an
		// activity.
		if (packageManager == null)
			packageManager = currentActivity.getPackageManager();
		
		// info.txt holds the label on line one and the install location on line two, with CRLF
		// line ends: systemAppPath for system apps, otherwise sourceDir.
		if (!withSettings) {
			String pkgLabel = packageManager.getApplicationLabel(ai).toString();
			try {
				BufferedWriter nameWriter = new BufferedWriter(new FileWriter(backupDir+"/info.txt"), 100);
				try {
					nameWriter.write(pkgLabel + "\r\n");
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						nameWriter.write(systemAppPath + "\r\n");
					} else {
						nameWriter.write(ai.sourceDir + "\r\n");
					}
				} finally {
					nameWriter.close();
				}
			} catch (Exception e) {
				Log.w("process_monitor_widget", 
						"Failed to save package " + ai.packageName + " name: " + pkgLabel + " error: " + e );    		
			}
		}

		if (ShellCommand.suAvailable){
			int sz = files.length;
			final StringBuilder shellScript = new StringBuilder();
			String destFileName = PackageOps.backupDir+"/"+ai.packageName+".apk";
			String cp = ShellCommand.prepareFile(activity, "cp");
			for (int i = 0; i < sz; i++) {
				File sf = new File(files[i]);
				// Directory entries (the /data/data tree) replace any earlier copy. The lib link
				// is resolved with canonicalOrNull, and its contents are copied into a real lib
				// folder. The cache subfolder is then dropped from the copy.
				if (sf.isDirectory()) {
					if (ShellCommand.suAvailable) {
						shellScript.append("rm -r "+backupDir+"/"+sf.getName()+"\n");
						shellScript.append(cp+" -r "+files[i]+" "+backupDir+"/"+sf.getName()+"\n");
						
						File lf = new File(files[i]+"/lib");
						lf = Formatter.canonicalOrNull(lf);
						if (lf != null) {
							shellScript.append("mkdir "+backupDir+"/"+sf.getName()+"/lib\n");
							shellScript.append(cp+" -r "+lf.getAbsolutePath()+"/* "+backupDir+"/"+sf.getName()+"/lib\n");
						}
						shellScript.append("rm -r "+backupDir+"/"+sf.getName()+"/cache\n");
						
					}
				} else if (!withSettings) {
					// Index 0 is sourceDir, copied as <package>.apk; later entries ending in .odex
					// are copied as <package>.odex. The dalvik-cache entry ends in @classes.dex,
					// so it is not copied.
					if (i == 0) {
						if (ShellCommand.suAvailable)
							shellScript.append(cp+" "+files[i]+" "+destFileName+"\n");
						else
							shellScript.append(cp+" "+files[i]+" "+destFileName);
					} else if (files[i].endsWith(".odex")) {
						String odexFileName = PackageOps.backupDir+"/"+ai.packageName+".odex";
						shellScript.append(cp+" "+files[i]+" "+odexFileName+"\n");
					}
				}
			}

			// copyHandler receives three items: the handler to finish with (backupDoneHandler when
			// none was given), the path for the appwidgets backup copy, and a ScriptParams naming
			// the destination APK and doneHandler2.
			Object[] params = new Object[3];
			params[0] = doneHandler == null? backupDoneHandler : doneHandler;
			params[1] = PackageOps.backupDir+"/"+PackageOps.appWidgetsBackupName;
			params[2] = new ScriptParams(op, ai, destFileName, doneHandler2);
			
			ShellCommand sc = new ShellCommand(shellScript.toString(), copyHandler, ShellCommand.suAvailable,
					params, false, true);
		} else {
			int sz = files.length;
			String destFileName = PackageOps.backupDir+"/"+ai.packageName+".apk";
			String cp = ShellCommand.prepareFile(activity, "cp");
			if (sz != 0)
			{
				ShellCommand sc = new ShellCommand(cp+" "+files[0]+" "+destFileName, copyHandler, false,
						new Object[] {doneHandler == null? backupDoneHandler : doneHandler, 
										PackageOps.backupDir+"/"+PackageOps.appWidgetsBackupName,
										new ScriptParams(op, ai, destFileName, doneHandler2)}, false, true);
			}
		}
     }
    
	private static Handler backupSettingsHandler = new BackupResultHandler();
	private static Handler restoreSettingsHandler = new WidgetRestoreHandler();
	private static Handler restoreHandler = new AppRestoreHandler();

	/**
	 * A null destDir means a settings-only restore (OP_RESTORE_SETTINGS); then only the data and
	 * widget steps are scripted. prepareBackupDir sets backupDir to the folder for appName, which
	 * every copy source below reads.
	 */
	public static void installPackage(Activity activity, String appName, String destDir, AppLocation appLocation, boolean withSettings, Handler doneHandler) {
		prepareBackupDir(activity, appName);
		final StringBuilder shellScript = new StringBuilder();
		String cp = ShellCommand.prepareFile(activity, "cp");
		
		shellScript.append(shellEnvScript);
		if (destDir != null) {
			Log.i("process_monitor_widget", "Installing apk from " + backupDir+"/"+appName+".apk to "+destDir);
			boolean restoreSystem = destDir.startsWith(systemAppPath);
    		boolean restoreAsec = destDir.startsWith(asecPath);
    		// For Unknown, the location is taken from the saved path, and only its file name is
    		// kept. For example, /mnt/asec/com.ex-1/pkg.apk becomes SD at /data/app/pkg.apk. A
    		// requested System location with a /data path is moved under /system/app, and a
    		// non-System location with a /system/app path is moved to /data/app.
    		if (appLocation == AppLocation.Unknown) {
    			if (restoreSystem ) { // force system app location
    				appLocation = AppLocation.System;
    				int ind = destDir.lastIndexOf('/');
    				destDir = systemAppPath+destDir.substring(ind+1);
    			} else if (restoreAsec ) { // force sd-card app location
    				appLocation = AppLocation.SD;
    				int ind = destDir.lastIndexOf('/');
    				destDir = dataAppPath+destDir.substring(ind+1);
    			} else { // force user app location
    				appLocation = AppLocation.User;
    				int ind = destDir.lastIndexOf('/');
    				destDir = dataAppPath+destDir.substring(ind+1);
    			}
    		} else if (appLocation == AppLocation.System && !restoreSystem){ // force system app location
    			int ind = destDir.lastIndexOf('/');
   				destDir = systemAppPath+destDir.substring(ind+1);
    		} else if (appLocation != AppLocation.System && restoreSystem) { // force user app location
    			int ind = destDir.lastIndexOf('/');
   				destDir = dataAppPath+destDir.substring(ind+1);
    		}
    		
    		Log.i("process_monitor_widget", "Installing apk to "+destDir + "(" + appLocation + ")");

    		if (appLocation == AppLocation.System) {
    			
    			// /system is remounted read-write for the copy, and the matching read-only remount
    			// comes at the end of this branch.
    			shellScript.append("mount -o remount,rw /dev/block/mtdblock3 /system\n");
    			shellScript.append(shellEnvScript);
    			appendShellHeader(shellScript);
				// need to uninstall current package if user or sd-card and fully delete system
    			ApplicationInfo curAppInfo = findApplicationInfo(activity, appName);
    			if (curAppInfo != null) {
    				if (isSystemApp(curAppInfo) || !isAdbEnabled(activity))
    					shellScript.append("rm " + curAppInfo.sourceDir+"\n");
    				else {
						shellScript.append(pmCommandPrefix);
						shellScript.append("uninstall " + curAppInfo.packageName+"\n");
    				}
				}
    			// Clears old system copies of this name, including numbered variants such as
    			// name-1.apk. The glob sits outside the quotes, so the shell still expands it.
    			shellScript.append("rm " + systemAppPath + shellQuote(appName) + ".apk\n");
    			shellScript.append("rm " + systemAppPath + shellQuote(appName) + ".odex\n");
    			shellScript.append("rm " + systemAppPath + shellQuote(appName) + "-[0-9]*.apk\n");
    			shellScript.append("rm " + systemAppPath + shellQuote(appName) + "-[0-9]*.odex\n");
    			
    			shellScript.append("rm -r /data/data/" + shellQuote(appName) + "\n");
    			// When /system/app holds odex files, an odex is built next to the destination with
    			// dexopt-wrapper. If that exits non-zero, the backed-up odex is copied instead.
    			// For example, a destDir of /system/app/Foo.apk gives /system/app/Foo.odex.
    			if (hasAsecApps()) {
    				
    				int ind = destDir.lastIndexOf('.');
    				String dp;
    				if (ind == -1)
    					dp = systemAppPath+appName;
    				else
    					dp = destDir.substring(0, ind); // remove .apk
    				String ddp = dp+".odex";
    				String dexopt = ShellCommand.prepareFile(activity, "dexopt-wrapper");
 					shellScript.append("rm "+shellQuote(ddp)+"\n");
    				shellScript.append(dexopt+" "+shellQuote(backupDir+"/"+appName+".apk")+" "+shellQuote(ddp)+"\n");
    				shellScript.append("if [ $? -ne \"0\" ]; then\n");
    				shellScript.append(cp+" "+shellQuote(backupDir+"/"+appName+".odex")+" "+shellQuote(ddp)+"\n");
    				shellScript.append("fi\n");
    				shellScript.append("chmod 644 "+shellQuote(ddp)+"\n");
    			}
    			
    			// Handles an appName that is a full APK path. For example, /sdcard/bk/Foo.apk
    			// gives the source /sdcard/bk/Foo.apk and pn Foo, and appName becomes Foo. A plain
    			// name reads backupDir/<name>.apk.
    			String pn = appName;
    			String ad; // source apk path without extension
    			if (appName.endsWith(".apk") && appName.contains("/")) {
    				// protect against some bad backups where appName is a path
    				ad = appName.substring(0, appName.length() - 4);
    				pn = ad.substring(ad.lastIndexOf("/") + 1);
    				appName = pn;
    				
    				if (destDir.endsWith("/"))
    					destDir = destDir + pn + ".apk";
    			} else
    				ad = backupDir+"/"+pn;
    			
    			ad = ad + ".apk";
    			shellScript.append("chmod 644 "+shellQuote(destDir)+"\n");
    			shellScript.append("chmod 644 "+shellQuote(ad)+"\n");
    			// The APK is staged as /system/pkg.apk, keeping its attributes with mode 644, then
    			// moved to its destination. A destDir without .apk is treated as a folder and gets
    			// pn.apk appended.
    			shellScript.append(cp+" -f -p "+shellQuote(ad)+" /system/pkg.apk"+"\n");
				shellScript.append("chmod 644 /system/pkg.apk"+"\n");
				
				if (destDir.endsWith(".apk"))
					shellScript.append("mv /system/pkg.apk "+shellQuote(destDir)+"\n");
				else
					shellScript.append("mv /system/pkg.apk "+shellQuote(destDir+pn+".apk")+"\n");
				
				shellScript.append("mount -o remount,ro /dev/block/mtdblock3 /system\n");    			
    			
    		} else {
    			// For SD, the script tries pm install -r -s from the backup. Any output other than
    			// exactly Success falls back to copying the APK to /data/app/<appName>.apk;
    			// without ADB, it copies directly.
    			if (appLocation == AppLocation.SD) {
    				destDir = dataAppPath + appName + ".apk";
    				if (isAdbEnabled(currentActivity)) {
    					shellScript.append(shellEnvScript);
    					shellScript.append(shellClasspathScript);
    					shellScript.append("if [ \"Success\" != \"$(" + pmCommandPrefix + 
								" install -r -s " + shellQuote(backupDir + "/" + appName + ".apk") + ")\" ] ; then\n");
    					shellScript.append(cp+" "+shellQuote(backupDir+"/"+appName+".apk")+" "+shellQuote(destDir)+"\n");
    					shellScript.append("fi\n");
    				} else {
    					shellScript.append(cp+" "+shellQuote(backupDir+"/"+appName+".apk")+" "+shellQuote(destDir)+"\n");
    				}
    			} else  {
    				// User location: same as the SD branch, but pm install runs without -s.
    				destDir = dataAppPath + appName + ".apk";
    				if (isAdbEnabled(currentActivity)) {
    					shellScript.append(shellEnvScript);
    					shellScript.append(shellClasspathScript);
    					shellScript.append("if [ \"Success\" != \"$(" + pmCommandPrefix + 
								" install -r " + shellQuote(backupDir + "/" + appName + ".apk") + ")\" ] ; then\n");
    					shellScript.append(cp+" "+shellQuote(backupDir+"/"+appName+".apk")+" "+shellQuote(destDir)+"\n");
    					shellScript.append("fi\n");
    				} else {
    					shellScript.append(cp+" "+shellQuote(backupDir+"/"+appName+".apk")+" "+shellQuote(destDir)+"\n");
    				}
    			}
    		}
		}
		// The data folder was saved inside the package folder under its own name, so
		// backupBase/com.ex/com.ex is copied back to /data/data/com.ex and then given mode 771
		// recursively.
		if (withSettings) {
			shellScript.append("mkdir /data/data/" + shellQuote(appName)+"\n");
			shellScript.append(cp+" -r "+shellQuote(backupDir+"/"+appName)+" /data/data/\n");
			shellScript.append("chmod -R 771 /data/data/"+shellQuote(appName)+"\n");
		}
		// restore widgets
		String sourceFileName = backupDir+"/"+PackageOps.appWidgetsName;
		// When the backup holds widget data, the live appwidgets.xml is first copied into the
		// backup folder. restoreSettingsHandler then gets restoreHandler, both widget file paths
		// and the ScriptParams; otherwise restoreHandler runs directly.
		if (new File(sourceFileName).exists()) {
			shellScript.append(cp+" "+PackageOps.appWidgetsSystemPath+" "+shellQuote(backupDir+"/"+PackageOps.appWidgetsBackupName)+"\n");
			
			new ShellCommand(shellScript.toString(), restoreSettingsHandler, true,
					new Object[] {restoreHandler, backupDir+"/"+PackageOps.appWidgetsBackupName, backupDir+"/"+PackageOps.appWidgetsName, 
							new ScriptParams((destDir != null? AppOperation.OP_RESTORE : AppOperation.OP_RESTORE_SETTINGS ), appName, destDir, doneHandler)}, 
							false, true);
		} else {
			new ShellCommand(shellScript.toString(), restoreHandler, true, 
					new ScriptParams((destDir != null? AppOperation.OP_RESTORE : AppOperation.OP_RESTORE_SETTINGS ), appName, destDir, doneHandler), false, true);
		}
	}
    
    /**
     * Requires FLAG_SYSTEM, plus one of: the updated-system flag, no sourceDir, or a sourceDir
     * outside /data and /mnt. A system-flagged app at /data/app/x.apk that is not flagged as
     * updated counts as a user app.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
    	boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    	boolean updated = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
    	return system && (updated || appInfo.sourceDir == null || (!appInfo.sourceDir.startsWith("/data") && !appInfo.sourceDir.startsWith("/mnt")));
    }

    public static boolean isUserApp(ApplicationInfo appInfo) {
    	return !isSystemApp(appInfo);
    }

    public static boolean isOnAsec(ApplicationInfo appInfo) {
    	return appInfo.sourceDir != null && appInfo.sourceDir.startsWith("/mnt/asec");
    }

    /**
     * 0 means not yet checked, 1 means /system/app has odex entries, and -1 means it has none; the
     * answer is cached for the life of the process.
     */
    private static int asecCheckState = 0;
    
    /**
     * Despite its name, this checks whether /system/app lists any entry accepted by OdexFilter;
     * installPackage uses it to decide whether to build an odex.
     */
    public static boolean hasAsecApps() {
    	if (asecCheckState == 0) {
    		File f = new File(systemAppPath);
    		String [] odexList = f.list(new OdexFilter());
    		asecCheckState = (odexList.length != 0) ? 1 : -1;
    	}
		return asecCheckState == 1;
    }
    
    /**
     * On API 14 and later this returns true without reading the setting; earlier, it needs the
     * ADB_ENABLED secure setting to be non-zero, with 0 as the default.
     */
    public static boolean isAdbEnabled(Context context) {
    	return SdkVersion.isSdkAtLeast(14) ||
    		Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) != 0;
    }

	/**
	 * Returns false only when the package folder cannot be created. A missing .nomedia file in the
	 * base folder is created so media scanners skip the backups, and failure to create it is only
	 * logged.
	 */
	private static boolean prepareBackupDir(Activity activity, String packageName) {
		currentActivity = activity;
		backupBaseDir = pmw_settings.getBackupDir(activity);
		PackageOps.backupDir = backupBaseDir+"/"+packageName;			
		File bd = new File(backupDir);		
		if (!bd.isDirectory() || !bd.exists()) {
			bd.mkdirs();		    		
			if (!bd.isDirectory() || !bd.exists()) {
				Log.w("process_monitor_widget", 
				"Failed to create backup directory");    		
				return false;
			}
		}
		File nomedia = new File(PackageOps.backupBaseDir+"/.nomedia");
		if (!nomedia.isFile() || !nomedia.exists()) {
			try {
				Log.d("process_monitor_widget", "Creating .nomedia file");
				if (!nomedia.createNewFile())
					Log.w("process_monitor_widget", "Failed to create .nomedia file");
			} catch (IOException e) {
				Log.w("process_monitor_widget", "Failed to create .nomedia file in backup folder");
			}		
		}
		return true;
	}
	
	/**
	 * Returns paths in this order: sourceDir, /data/data/<package>, the sibling .odex if it
	 * exists, then the dalvik-cache file if it exists. With a null sourceDir the array is empty.
	 */
	private static String [] getBackupFiles (ApplicationInfo ai) {
		String [] dirList;
		String odexFile = null; 
		
		ArrayList<String> dirList2 = new ArrayList<String>();
		String sourceDir = ai.sourceDir;
		String destDir = "/data/data/"+ai.packageName;
		String dexFile = null;
		if (sourceDir != null) {
			odexFile = sourceDir.replaceAll("/", "@");
			int ind = sourceDir.lastIndexOf('.');
			if (ind != -1) {
				dexFile = sourceDir.substring(0, ind) + ".odex";
				File dex = new File(dexFile);
				if (!dex.exists())
					dexFile = null;
			}
			if (odexFile.length() != 0 && odexFile.charAt(0) == '@') {
				odexFile = "/data/dalvik-cache/" + odexFile.substring(1) + "@classes.dex";
				File odex = new File(odexFile);
				if (!odex.exists())
					odexFile = null;
			}
			dirList2.add(sourceDir);
			dirList2.add(destDir);
		}
		if (dexFile != null) {
			dirList2.add(dexFile);
		}
		if (odexFile != null) {
			dirList2.add(odexFile);
		}

		dirList = dirList2.toArray(new String[0]);
		return dirList;
	}

	/**
	 * Returns null when the package is not installed; callers use null to show a message or to
	 * skip the operation.
	 */
	private static ApplicationInfo findApplicationInfo(Activity activity, String packageName) {
		if (packageManager == null)
			packageManager = activity.getPackageManager();
		ApplicationInfo ai = null;
    	try {
			ai = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			
		}
		return ai;
	}

	/**
	 * Write widget providers, hosts and widgets to an appwidgets xml file
	 */
	static boolean saveWidgetsXml(File file, ArrayList<String> providerPackages, ArrayList<String> providerClasses,
			ArrayList<String> hostPackages, ArrayList<String> hostIds, ArrayList<Integer[]> widgets) {
		// The lists are parallel: providerClasses must be at least as long as providerPackages,
		// and hostIds as hostPackages. Each widget is {id, host, provider} written in hex, so {26,
		// 0, 1} becomes <g id="1a" h="0" p="1"/>. Returns false and logs on any failure.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file), 8096);
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n");
			writer.write("<gs>\n");
			int sz = providerPackages.size();
			for (int i = 0; i < sz; i++) {
				writer.write("<p pkg=\"" + providerPackages.get(i) + "\" cl=\"" + providerClasses.get(i) + "\"/>\n");
			}
			sz = hostPackages.size();
			for (int i = 0; i < sz; i++) {
				writer.write("<h pkg=\"" + hostPackages.get(i) + "\" id=\"" + hostIds.get(i) + "\"/>\n");
			}
			sz = widgets.size();
			for (int i = 0; i < sz; i++) {
				Integer[] widget = widgets.get(i);
				writer.write("<g id=\"" + Integer.toHexString(widget[0].intValue()) + "\" h=\""
						+ Integer.toHexString(widget[1].intValue()) + "\" p=\""
						+ Integer.toHexString(widget[2].intValue()) + "\"/>\n");
			}
			writer.write("</gs>\n");
			writer.close();
			return true;
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to save new appwidgets.xml: " + e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Read widget providers, hosts and widgets from an appwidgets xml file
	 */
	static void loadWidgetsXml(File file, ArrayList<String> providerPackages, ArrayList<String> providerClasses,
			ArrayList<String> hostPackages, ArrayList<String> hostIds, ArrayList<Integer[]> widgets) {
		// Appends to the given lists without clearing them, and matches tag names
		// case-insensitively. A g entry with a bad or missing hex value is logged and skipped. Any
		// other error stops reading but keeps what was already parsed.
		InputStreamReader reader = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			reader = new InputStreamReader(new FileInputStream(file));
			parser.setInput(reader);
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("p")) {
						providerPackages.add(parser.getAttributeValue(null, "pkg"));
						providerClasses.add(parser.getAttributeValue(null, "cl"));
					} else if (name.equalsIgnoreCase("h")) {
						hostPackages.add(parser.getAttributeValue(null, "pkg"));
						hostIds.add(parser.getAttributeValue(null, "id"));
					} else if (name.equalsIgnoreCase("g")) {
						try {
							int id = Integer.parseInt(parser.getAttributeValue(null, "id"), 16);
							int host = Integer.parseInt(parser.getAttributeValue(null, "h"), 16);
							int provider = Integer.parseInt(parser.getAttributeValue(null, "p"), 16);
							widgets.add(new Integer[] {Integer.valueOf(id), Integer.valueOf(host),
									Integer.valueOf(provider)});
						} catch (Exception e) {
							Log.e("process_monitor_widget",
									"Failed to parse widget input at line " + parser.getLineNumber());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to load appwidgets.xml: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private static Handler moveCompleteHandler = new OperationHandler();
	private static Handler uninstallHandler = new UninstallHandler(); 
	
    /**
     * The finished script runs in this order: for system apps, a /system read-write remount; then
     * the packages.list copy; the pm lines; pm uninstall or rm of the APK; rm -r of each backup
     * path; and for system apps, a read-only remount. It relies on backupBaseDir and
     * currentActivity from an earlier prepareBackupDir.
     */
    public static void uninstallPackage(ApplicationInfo ai, Handler handler) {
		final StringBuilder shellScript = new StringBuilder();
		
		String [] dl = getBackupFiles(ai);
		int sz = dl.length;
		
		shellScript.append(shellEnvScript);
		appendShellHeader(shellScript);
		if (isAdbEnabled(currentActivity)) {
			shellScript.append(pmCommandPrefix);
			shellScript.append("uninstall " + ai.packageName+"\n");
		} else {
			shellScript.append("rm " + ai.sourceDir+"\n");
		}
		for (int i = 0; i < sz; i++) {
			// For an app on ASEC, paths ending in /pkg.apk are kept; every other path from
			// getBackupFiles is removed recursively.
			if (!dl[i].endsWith("/pkg.apk") || !isOnAsec(ai))
				shellScript.append("rm -r "+dl[i]+"\n");
		}
		
		final String cp = ShellCommand.prepareFile(currentActivity, "cp");
		shellScript.insert(0,cp+" /data/system/"+packagesListName+" "+
								backupBaseDir+"/"+ai.packageName+"/"+packagesListBackupName+"\n");
		if (isSystemApp(ai)) {
			shellScript.insert(0,"mount -o remount,rw /dev/block/mtdblock3 /system\n");
			shellScript.append("mount -o remount,ro /dev/block/mtdblock3 /system\n");
		}
		
		new ShellCommand(shellScript.toString(), uninstallHandler, true,
							new ScriptParams(AppOperation.OP_UNINSTALL, ai, ai.sourceDir, handler), false, true);
    }	
 
    /**
     * Wraps the value in single quotes and turns each embedded quote into '\''. For example,
     * O'Brien becomes 'O'\''Brien'.
     */
    private static String shellQuote(String s) {
    	return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * When shellClasspathScript is null, it is rebuilt with a pm.jar path from
     * ShellCommand.prepareFile; otherwise the fixed /system/framework/pm.jar classpath is
     * appended.
     */
    private static void appendShellHeader(StringBuilder shellScript) {
    	if (shellClasspathScript == null) {
    		shellClasspathScript = "base=/system\n" + 
			"export CLASSPATH=" + ShellCommand.prepareFile(currentActivity, "pm.jar") + "\n" ;
    	}
		shellScript.append(shellClasspathScript);
	}
    

}
