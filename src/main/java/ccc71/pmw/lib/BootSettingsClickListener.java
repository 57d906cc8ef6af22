/*
 * Opens the pmw_settings activity with the "ccc71.pmw.boot_settings" extra set to true, launched
 * from the pmw_sysctl screen it holds.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class BootSettingsClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    BootSettingsClickListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;

    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(sysctl, pmw_settings.class);
        intent.putExtra("ccc71.pmw.boot_settings", true);
        // A settings activity already on top is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sysctl.startActivity(intent);

    }
}
