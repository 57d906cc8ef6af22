/*
 * Copies a history entry's text back into the terminal's command field, dropping a three-character
 * prefix and any " (su)" marker.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TextView;

// fill execute field with history item
 final class HistoryClickListener implements android.view.View.OnClickListener {
    final pmw_terminal terminal;

    HistoryClickListener(pmw_terminal pmw_terminal1) {
        terminal = pmw_terminal1;
    }

    @Override
    public final void onClick(View view) {
        String s = (String)((TextView)view).getText();
        if (s != null) {
            // Texts of three characters or fewer keep all of them; e.g. "ab ls (su)" becomes "ls".
            if (s.length() > 3)
                terminal.commandInput.setText(s.substring(3).replace(" (su)", ""));
            else
                terminal.commandInput.setText(s.replace(" (su)", ""));
        }
    }
}
