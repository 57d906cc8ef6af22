/*
 * Shows a dialog listing the build_preset_names array over the at_build screen; the chosen item
 * goes to a PresetDialogListener.
 */
package ccc71.pmw.lib;

import android.view.View;

// shows the list of presets
final class ItemsDialogClickListener implements android.view.View.OnClickListener {
    final at_build build;

    ItemsDialogClickListener(at_build at_build) {
        build = at_build;

    }

    @Override
    public final void onClick(View view) {
        (new android.app.AlertDialog.Builder(build)).setItems(ArrayIds.build_preset_names, new PresetDialogListener(this)).show();
    }
}
