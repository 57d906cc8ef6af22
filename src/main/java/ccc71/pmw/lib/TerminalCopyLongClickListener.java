/*
 * On a long press, copies the pressed TextView's text to the clipboard through PlatformCompat and
 * shows a copied toast.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.utils.android.PlatformCompat;

// copies the pressed line to the clipboard
final class TerminalCopyLongClickListener implements android.view.View.OnLongClickListener {
    final pmw_terminal terminal;

    TerminalCopyLongClickListener(pmw_terminal pmw_terminal) {
        terminal = pmw_terminal;

    }

    @Override
    public final boolean onLongClick(View view) {
        PlatformCompat.getInstance().copyToClipboard(terminal, ((TextView)view).getText().toString());
        Toast.makeText(terminal, terminal.getResources().getString(ResourceIds.text_copied), Toast.LENGTH_SHORT).show();
        // Returning false leaves the long click unconsumed, so other long-click handling such as a
        // context menu can still run.
        return false;

    }
}
