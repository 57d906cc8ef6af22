package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Long-press handler that opens the pmw_process screen for the owner's current package, with the
 * activities flag set.
 */
final class ProcessDetailsLongClickListener
  implements View.OnLongClickListener
{
  final pmw_applist owner;

  ProcessDetailsLongClickListener(pmw_applist paramPmwApplist)
  {
    owner = paramPmwApplist;
  }

  @Override
  public final boolean onLongClick(View paramView)
  {
    Intent localIntent = new Intent();
    localIntent.setClassName(owner.getPackageName(), new StringBuilder(String.valueOf(owner.getPackageName())).append(".pmw_process").toString());
    localIntent.putExtra("ccc71.pmw.packagename", owner.selectedApp.packageName);
    localIntent.putExtra("ccc71.pmw.activities", true);
    // A failed launch is only logged; the long press is reported as handled either way.
    try
    {
      owner.startActivity(localIntent);
      return true;
    }
    catch (Exception localException)
    {
      Log.e("process_monitor_widget", "Could not launch package process details");
    }
    return true;
  }
}
