/*
 * Reverts one row: the clicked view's tag is the SysctlEntry, its originalValue with tabs turned
 * into spaces goes through pmw_sysctl.saveValue, and updateRow redraws the row.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

final class SysctlRevertClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    SysctlRevertClickListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;

    }

    @Override
    public final void onClick(View view) {
        SysctlEntry item = (SysctlEntry)view.getTag();
        TableRow tablerow = (TableRow)view.getParent();
        // The row's first child must be the ImageView that saveValue receives.
        ImageView imageview = (ImageView)tablerow.getChildAt(0);
        pmw_sysctl.saveValue(sysctl, imageview, item, item.originalValue.replace("\t", " "));
        pmw_sysctl.updateRow(sysctl, tablerow, item);
    }
}
