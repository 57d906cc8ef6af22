/*
 * Opens an edit dialog for the property stored as the clicked view's tag, prefilled with its key
 * and value. Confirming passes the entry and the value field to EditEntryConfirmListener.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ccc71.pmw.process.PropEntry;

/**
 * Edit property listener
 */
final class EditEntryClickListener implements View.OnClickListener { 
    final at_build activity;

    EditEntryClickListener(at_build activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The view's tag must be a PropEntry: any other tag fails this cast, and a null tag fails
        // at tag.key below.
        final PropEntry tag = (PropEntry)view.getTag();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate (LayoutIds.edit_property, null);
        final EditText nameInput = (EditText) dialogView.findViewById(LayoutIds.property_name);
        // The name is shown read-only, so an edit can only change the value stored under the
        // existing key.
        nameInput.setEnabled(false);
        final EditText valueInput = (EditText) dialogView.findViewById(LayoutIds.property_value);
        //set the current values
        nameInput.setText(tag.key);
        valueInput.setText(tag.value);
        new AlertDialog.Builder(activity)
        .setTitle(ResourceIds.title_edit_property)
        .setView(dialogView)
        .setPositiveButton(android.R.string.ok, //set dialog confirm
                           new EditEntryConfirmListener(this, tag, valueInput))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }
}
