/*
 * Opens a dialog for entering a new property name and value when a view is clicked. Confirming
 * hands both input fields to AddEntryConfirmListener, which writes them into the builder of the
 * owning at_build activity.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Add property listener
 */
final class AddEntryClickListener implements View.OnClickListener { 
    final at_build activity;

    AddEntryClickListener(at_build activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The layout is inflated with no parent, so each click builds a fresh dialog with empty
        // fields.
        View dialogView = layoutInflater.inflate (LayoutIds.edit_property, null);
        final EditText nameInput = (EditText) dialogView.findViewById(LayoutIds.property_name);
        final EditText valueInput = (EditText) dialogView.findViewById(LayoutIds.property_value);

        new AlertDialog.Builder(activity)
        .setTitle(ResourceIds.title_edit_property)
        .setView(dialogView)
        .setPositiveButton(android.R.string.ok, new AddEntryConfirmListener(this, nameInput, valueInput))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }
}
