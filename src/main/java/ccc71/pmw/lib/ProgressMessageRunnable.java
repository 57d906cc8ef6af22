/*
 * Runs on the activity handler's thread and sets the progress dialog message to the package name
 * of the first app in selectedApps, which must not be empty.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

final class ProgressMessageRunnable
  implements Runnable
{
  final AppScanThread thread;

  ProgressMessageRunnable(AppScanThread thread)
  {
    this.thread = thread;
  }

  @Override
  public final void run()
  {
    thread.owner.progressDialog.setMessage(((ApplicationInfo)thread.owner.selectedApps.get(0)).packageName);
  }
}
