/*
 * Shows or hides the list's action controls according to whether su is available, and runs on the
 * handler's thread whenever any message arrives; the message contents are never read. The controls
 * tied to the system list are changed only when userMode is false, while the other controls change
 * in both modes.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.os.Handler;
import android.os.Message;

import ccc71.pmw.process.ShellCommand;

final class ButtonVisibilityHandler extends Handler {
    final pmw_applist activity;

    ButtonVisibilityHandler(pmw_applist pmw_applist1) {
       activity = pmw_applist1;
    }

    /**
     * Nothing is touched once the activity is finishing or before actionButton exists.
     */
    public final void handleMessage(Message message) {
        if (!activity.isFinishing())
            if (activity.actionButton != null) {
                // Without su, every control that is handled here is set to GONE. The else branch
                // below makes the same set VISIBLE again, so each message leaves the controls
                // matching the current su state.
                if (!ShellCommand.suAvailable) {
                    activity.actionButton.setVisibility(View.GONE);
                    // The system variants are changed only while the system list is shown, that
                    // is, when userMode is false.
                    if (!activity.userMode)
                    {
                       activity.menuButton.setVisibility(View.GONE);
                    }
                    activity.toolbarView.setVisibility(View.GONE);
                    if (!activity.userMode)
                    {
                       activity.deleteView.setVisibility(View.GONE);
                    }
                    activity.moreView.setVisibility(View.GONE);
                    if (!activity.userMode)
                    {
                       activity.selectAllView.setVisibility(View.GONE);
                    }
                } else {
                    activity.actionButton.setVisibility(View.VISIBLE);
                    if (!activity.userMode)
                    {
                       activity.menuButton.setVisibility(View.VISIBLE);
                    }
                    activity.toolbarView.setVisibility(View.VISIBLE);
                    if (!activity.userMode)
                    {
                       activity.deleteView.setVisibility(View.VISIBLE);
                    }
                    activity.moreView.setVisibility(View.VISIBLE);
                    if (!activity.userMode)
                    {
                       activity.selectAllView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
     }
