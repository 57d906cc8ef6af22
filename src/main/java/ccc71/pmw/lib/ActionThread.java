/*
 * Runs one package install on its own thread so the UI thread does not wait. Results are sent to
 * the activity's progress handler as messages.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.PackageOps;

final class ActionThread extends Thread {
  final pmw_backuplist activity;
  private final String packageName;
  private final AppLocation mode;
  private final String sourcePath;
  private final boolean flag;
  
  ActionThread(pmw_backuplist activity, String packageName, AppLocation mode, String sourcePath, boolean flag) {
    this.activity = activity;
    this.packageName = packageName;
    this.mode = mode;
    this.sourcePath = sourcePath;
    this.flag = flag;
  }
  
  @Override
  public final void run() {
    super.run();
    // When the mode is AppLocation.None, the source path is dropped and null is passed instead.
    PackageOps.installPackage(activity, packageName, (mode == AppLocation.None ? null : sourcePath), mode, flag, activity.progressHandler);
  }
}
