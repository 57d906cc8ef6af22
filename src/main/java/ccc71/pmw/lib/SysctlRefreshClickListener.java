/*
 * Starts a new RefreshTask for the held pmw_sysctl screen on each click, resetting all entries to
 * their original values.
 */
package ccc71.pmw.lib;

import android.view.View;

final class SysctlRefreshClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    SysctlRefreshClickListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;

    }

    @Override
    public final void onClick(View view) {
        (new RefreshTask(this)).execute(new Void[0]);
    }

}
