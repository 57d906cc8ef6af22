/*
 * Applies a newly entered property to the activity's builder when the add dialog is confirmed,
 * then reloads the list and shows the changed-build message.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Add property listener
 */
final class AddEntryConfirmListener implements DialogInterface.OnClickListener {
    final AddEntryClickListener parent;
    private final EditText nameInput;
    private final EditText valueInput;

    AddEntryConfirmListener(AddEntryClickListener parent, EditText nameInput, EditText valueInput) {
        this.parent = parent;
        this.nameInput = nameInput;
        this.valueInput = valueInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String key = nameInput.getText().toString();
        String value = valueInput.getText().toString();
        // Both name and value must be non-empty. Otherwise nothing is written, reloaded or
        // announced, and the input is silently dropped.
        if (!key.equals("") && !value.equals("")) {
            parent.activity.builder.setProperty(key, value);
            //reload
            parent.activity.loadBuilds(false);
            //and notify
            at_build.showMessage(parent.activity, ResourceIds.text_build_changed);
        }
    }
}
