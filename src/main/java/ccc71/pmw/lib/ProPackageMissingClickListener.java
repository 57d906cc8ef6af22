/*
 * On click, checks for the same two companion packages. If neither is installed, it shows a yes/no
 * dialog with the missing-app message; yes goes to ProInstallDialogListener, and no only
 * dismisses.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ProPackageMissingClickListener implements OnPreferenceClickListener
{
  final pmw_settings settings;

  ProPackageMissingClickListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    PackageManager pm = this.settings.getPackageManager();
    try {
      pm.getPackageInfo("ccc71.bmw.pro", 0);
    }
    catch (NameNotFoundException e) {
      try {
        pm.getPackageInfo("ccc71.bmw.pro.tf", 0);
      }
      catch (NameNotFoundException e1) {
        new AlertDialog.Builder(this.settings).setMessage(ResourceIds.proAppMissingMessage).setPositiveButton(android.R.string.yes, new ProInstallDialogListener(this)).setNegativeButton(android.R.string.no, (OnClickListener)null).show();
      }
    }
    // The click is reported as handled whether or not a package was found or the dialog shown.
    return true;
  }
}
