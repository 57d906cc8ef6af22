/*
 * Starts a new ApplyTask for the held pmw_sysctl screen on every click, so each click runs its own
 * apply pass.
 */
package ccc71.pmw.lib;

import android.view.View;

 final class ApplyClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    ApplyClickListener(pmw_sysctl pmw_sysctl1) {
        sysctl = pmw_sysctl1;

    }

    @Override
    public final void onClick(View view) {
        new ApplyTask(this).execute(new Void[0]);
    }
}
