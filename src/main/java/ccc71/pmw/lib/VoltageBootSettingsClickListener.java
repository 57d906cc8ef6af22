/*
 * Opens pmw_settings from the voltage table screen with the "ccc71.pmw.boot_settings" extra set to
 * true; unlike BootSettingsClickListener it sets no single-top flag.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

// opens the boot settings
final class VoltageBootSettingsClickListener implements android.view.View.OnClickListener {
    final pmw_voltage_table voltageTable;

    VoltageBootSettingsClickListener(pmw_voltage_table pmw_voltage_table) {
        voltageTable = pmw_voltage_table;
     }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(voltageTable, pmw_settings.class);
        intent.putExtra("ccc71.pmw.boot_settings", true);
        voltageTable.startActivity(intent);

    }
}
