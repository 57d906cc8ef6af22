/*
 * Deletes the chosen entry on confirmation, then reloads the list and shows the changed-build
 * message.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.process.PropEntry;

final class ToggleEntryListener implements DialogInterface.OnClickListener {
    final EntryClickListener parent;
    private final PropEntry entry;

    ToggleEntryListener(EntryClickListener parent, PropEntry entry) {
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Added entries are taken out of the builder entirely, while existing ones stay in it and
        // are only flagged deleted.
        if (entry.added) {
            parent.activity.builder.removeEntry(entry);
        } else {
            entry.deleted = true;
        }
        //reload
        parent.activity.loadBuilds(false);
        //and notify
        at_build.showMessage(parent.activity, ResourceIds.text_build_changed);
    }
}
