/*
 * Switches the sysctl screen's toggled state unless SettingCache.isEnabled reports it blocked. It
 * cancels any running shell, flips sysctl.toggled, sets the toggle button and status text to
 * match, and reloads all values.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class SysctlToggleClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    SysctlToggleClickListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;
    }

    @Override
    public final void onClick(View view) {
        boolean flag;
        if (SettingCache.isEnabled(sysctl))
            Toast.makeText(sysctl, sysctl.getString(ResourceIds.text_toggle_blocked), Toast.LENGTH_SHORT).show();
        else
        {
            // stop a running shell before switching
            synchronized (sysctl.lock) {
                if (sysctl.shell != null) {
                    sysctl.shell.cancel();
                    sysctl.shell = null;
                }
            }
            sysctl.focusedView = null;
            flag = !sysctl.toggled;
            sysctl.toggled = flag;

            if (sysctl.toggled) {
                // The button is disabled while toggled and enabled otherwise.
                sysctl.toggleButton.setEnabled(false);
                sysctl.statusText.setText(ResourceIds.text_toggle_on);
            } else {
                sysctl.toggleButton.setEnabled(true);
                sysctl.statusText.setText(ResourceIds.text_toggle_off);
            }

            // loadValues receives true whichever way the toggle went.
            flag = true;
            sysctl.loadValues(flag);
        }
    }
}
