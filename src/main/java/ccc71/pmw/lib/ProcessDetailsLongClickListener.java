/*
 * Long click that opens the process details screen for the selected app, with its package name and
 * the activities flag set to true.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ProcessDetailsLongClickListener
  implements View.OnLongClickListener
{
  final pmw_applist owner;

  ProcessDetailsLongClickListener(pmw_applist owner)
  {
    this.owner = owner;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    Intent intent = new Intent();
    // The target class name is this app's package plus ".pmw_process", so the activity must exist
    // inside this same package.
    intent.setClassName(owner.getPackageName(), owner.getPackageName() + ".pmw_process");
    intent.putExtra("ccc71.pmw.packagename", owner.selectedApp.packageName);
    intent.putExtra("ccc71.pmw.activities", true);
    // A failed launch is only logged. The method returns true on both paths, so the long click is
    // always consumed.
    try
    {
      owner.startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      Log.e("process_monitor_widget", "Could not launch package process details");
    }
    return true;
  }
}
