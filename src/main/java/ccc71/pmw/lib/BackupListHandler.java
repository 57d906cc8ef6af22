/*
 * Handler that reloads the backup list screen whenever it receives any message.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

final class BackupListHandler extends Handler
{
  final pmw_backuplist owner;

  BackupListHandler(pmw_backuplist owner)
  {
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    // While the activity is finishing, the message is ignored and no reload starts.
    if (!owner.isFinishing())
    {
      owner.reload();
    }
  }
}
