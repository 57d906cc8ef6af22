/*
 * Asks the activity's builder to restore the chosen entry through restoreEntry, then reloads the
 * list and shows the changed-build message. EntryClickListener attaches it to the neutral button
 * for modified entries.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.process.PropEntry;

final class RemoveEntryListener implements DialogInterface.OnClickListener {
    final EntryClickListener parent;
    private final PropEntry entry;

    RemoveEntryListener(EntryClickListener parent, PropEntry entry) {
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        parent.activity.builder.restoreEntry(entry);
        parent.activity.loadBuilds(false); //reload
        //and notify
        at_build.showMessage(parent.activity, ResourceIds.text_build_changed);
    }
}
