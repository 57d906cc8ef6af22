/*
 * Opens the terminal's context menu on a plain click by registering the clicked view for a context
 * menu and opening it at once.
 */
package ccc71.pmw.lib;

import android.view.View;

// invokes context menu
final class TerminalMenuClickListener implements android.view.View.OnClickListener {
    final pmw_terminal terminal;

    TerminalMenuClickListener(pmw_terminal pmw_terminal) {
        terminal = pmw_terminal;
    }

    @Override
    public final void onClick(View view) {
        terminal.registerForContextMenu(view);
        terminal.openContextMenu(view);
    }
}
