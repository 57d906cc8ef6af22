/*
 * Copies an entry's originalValue into the row's edit field and commits it at once through
 * pmw_sysctl.commitEdit.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

final class CopyValueClickListener implements android.view.View.OnClickListener {
    final pmw_sysctl sysctl;

    CopyValueClickListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;
    }

    @Override
    public final void onClick(View view) {
        SysctlEntry item = (SysctlEntry)view.getTag();
        // Relies on the row layout: the clicked view's parent must hold the EditText as its third
        // child.
        EditText editText = (EditText)((ViewGroup)view.getParent()).getChildAt(2);
        // Tabs become spaces, e.g. "4096\t16384" is shown as "4096 16384".
        editText.setText(item.originalValue.replace("\t", " "));
        sysctl.commitEdit(editText);
    }
}
