/*
 * Turns a checkbox toggle into a sysctl write: the label next to the box switches between the
 * enabled and disabled texts, and "1" or "0" is passed to pmw_sysctl.saveValue.
 */
package ccc71.pmw.lib;

import android.widget.CompoundButton;
import android.widget.TextView;

// Writes "1" or "0" for a checkbox entry
final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final pmw_sysctl sysctl;

    CheckedChangeListener(pmw_sysctl sysctl) {
        this.sysctl = sysctl;

    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // The button's tag must be an Object[] with the SysctlEntry at index 0 and the status
        // TextView at index 1; any other tag makes these casts throw.
        Object aobj[] = (Object[])compoundbutton.getTag();
        TextView textview = (TextView)aobj[1];
        SysctlEntry entry = (SysctlEntry)aobj[0];
        if (flag)
        {
            textview.setText(ResourceIds.text_enabled);
            pmw_sysctl.saveValue(sysctl, compoundbutton, entry, "1");
        } else
        {
            textview.setText(ResourceIds.text_disabled);
            pmw_sysctl.saveValue(sysctl, compoundbutton, entry, "0");
        }

    }
}
