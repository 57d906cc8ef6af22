/*
 * Marks the chosen entry as deleted when the dialog button is pressed, then reloads the activity's
 * list and shows the changed-build message. The builder itself is not called.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.process.PropEntry;

final class EnableEntryListener implements DialogInterface.OnClickListener {
    final EntryClickListener parent;
    private final PropEntry entry;

    EnableEntryListener(EntryClickListener parent, PropEntry entry) {
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        entry.deleted = true; //mark as deleted
        parent.activity.loadBuilds(false); //force reload
        at_build.showMessage(parent.activity, ResourceIds.text_build_changed); //and notify
    }
}
