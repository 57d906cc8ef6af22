package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

// Commits an edit when its field loses focus and remembers the focused field
final class FocusChangeListener implements android.view.View.OnFocusChangeListener {
    final pmw_sysctl sysctl;

    FocusChangeListener(pmw_sysctl pmw_sysctl) {
        sysctl = pmw_sysctl;

    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        // Losing focus commits the field's edit, and exceptions from the commit are shown to the user.
        if (!flag)
            try {
                sysctl.commitEdit(view);
            } catch (Exception exception) {
                Toast.makeText(view.getContext(), StringIds.valueNotApplied, Toast.LENGTH_SHORT).show();
            }
        else
            sysctl.focusedView = view;
   }
}
