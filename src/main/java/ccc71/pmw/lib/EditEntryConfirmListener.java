/*
 * Writes the edited value back under the entry's unchanged key, then reloads the activity's list
 * and shows the changed-build message.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.EditText;

import ccc71.pmw.process.PropEntry;

final class EditEntryConfirmListener implements DialogInterface.OnClickListener {
    final EditEntryClickListener parent;
    private final PropEntry entry;
    private final EditText valueInput;

    EditEntryConfirmListener(EditEntryClickListener parent, PropEntry entry, EditText valueInput) {
        this.parent = parent;
        this.entry = entry;
        this.valueInput = valueInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Unlike AddEntryConfirmListener, this does no emptiness check, so a cleared field is
        // stored as an empty value.
        String value = valueInput.getText().toString();
        parent.activity.builder.setProperty(entry.key, value);
        parent.activity.loadBuilds(false); //force reload
        at_build.showMessage(parent.activity, ResourceIds.text_build_changed); //notify
    }
}
