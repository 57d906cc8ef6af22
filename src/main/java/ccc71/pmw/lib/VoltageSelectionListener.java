/*
 * Maps the spinner choice onto the voltage table's value column and then refreshes the displayed
 * values.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class VoltageSelectionListener implements AdapterView.OnItemSelectedListener {
    final pmw_voltage_table activity;

    VoltageSelectionListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View child, int pos, long rowID) {
        // For example, rowID 0 ("CPU0" or "Min") selects column 1, and rowID 1 selects column 2.
        activity.valueColumn = (int)rowID + 1; // column 0 holds the frequency
        Log.d("process_monitor_widget", "Selection: " + activity.valueColumn);
        activity.refreshTable(); //refresh values
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {        
    }
}
