/*
 * Receives results of backup operations and forwards each ScriptParams carried in a message's obj
 * to the activity's onOperationDone.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.ScriptParams;

final class BackupResultHandler extends Handler
{
  final pmw_backup_activity owner;

  BackupResultHandler(pmw_backup_activity owner)
  {
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    if (msg != null)
    {
      // obj must be a ScriptParams or null. Messages with null obj are dropped without a callback.
      ScriptParams params = (ScriptParams)msg.obj;
      if (params != null)
        owner.onOperationDone(params);
    }
  }
}
