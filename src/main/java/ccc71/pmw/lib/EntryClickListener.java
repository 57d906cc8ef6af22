/*
 * Shows an action dialog for the property tagged on the clicked view. A modified entry offers a
 * positive button handled by EnableEntryListener, a neutral one handled by RemoveEntryListener,
 * and cancel. Any other entry offers OK, handled by ToggleEntryListener, and cancel.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.pmw.process.PropEntry;

/**
 * Property entry click listener
 */
final class EntryClickListener implements View.OnClickListener { 
    final at_build activity;

    EntryClickListener(at_build activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final PropEntry entry = (PropEntry)view.getTag(); //get selected entry from tag
        // The modified flag alone picks the dialog, so an added entry reaches ToggleEntryListener
        // only while it is not modified.
        if (entry.modified) { //modified entry
            new AlertDialog.Builder(activity)
            .setTitle(ResourceIds.title_modified_property)
            .setPositiveButton(ResourceIds.button_delete, new EnableEntryListener(this, entry))
            .setNeutralButton(ResourceIds.button_revert, new RemoveEntryListener(this, entry))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        } else {
            new AlertDialog.Builder(activity)
            .setTitle(ResourceIds.title_delete_property)
            .setPositiveButton(android.R.string.ok, new ToggleEntryListener(this, entry))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        }
    }
}
