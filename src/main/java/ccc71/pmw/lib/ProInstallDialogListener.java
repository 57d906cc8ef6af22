package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The Yes button of the "pro app missing" dialog: opens the store page of the pro package.
 */
final class ProInstallDialogListener implements DialogInterface.OnClickListener
{
  final ProPackageMissingClickListener owner;

  ProInstallDialogListener(ProPackageMissingClickListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=ccc71.bmw.pro"));
      intent.setData(Uri.parse("market://details?id=ccc71.bmw.pro"));
      this.owner.settings.startActivity(intent);
    }
    catch (Exception e) {
      // No store app: only logged.
      Log.e("process_monitor_widget", "Failed to open the store page: " + e.getMessage());
    }
  }
}
