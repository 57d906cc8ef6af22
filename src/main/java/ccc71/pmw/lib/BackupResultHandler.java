package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.ScriptParams;

final class BackupResultHandler extends Handler
{
  final pmw_backup_activity owner;

  BackupResultHandler(pmw_backup_activity paramPmwBackupActivity)
  {
    owner = paramPmwBackupActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    // Null messages and messages without a ScriptParams object are ignored; any other obj type
    // throws ClassCastException.
    if (paramMessage != null)
    {
      Object localObject = (ScriptParams)paramMessage.obj;
      if (localObject != null)
        owner.onOperationDone((ScriptParams)localObject);
    }
  }
}
