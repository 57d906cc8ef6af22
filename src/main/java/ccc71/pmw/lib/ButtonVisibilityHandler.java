package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.process.ShellCommand;

final class ButtonVisibilityHandler extends Handler {
    final pmw_applist activity;

    ButtonVisibilityHandler(pmw_applist pmw_applist1) {
       activity = pmw_applist1;
    }

    /**
     * Nothing is touched once the activity is finishing or before freezeButton exists.
     */
    public final void handleMessage(Message message) {
        if (!activity.isFinishing())
            if (activity.freezeButton != null) {
                // Without su, the root-only buttons are hidden; 8 removes a view from layout and 0
                // shows it.
                if (!ShellCommand.suAvailable) {
                    activity.freezeButton.setVisibility(8);
                    // The system variants are changed only while the system list is shown, that
                    // is, when showUserApps is false.
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemView.setVisibility(8);
                    }
                    activity.rootExtraButton.setVisibility(8);
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemExtraButton.setVisibility(8);
                    }
                    activity.rootButton.setVisibility(8);
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemButton.setVisibility(8);
                    }
                } else {
                    // With su available the same buttons are shown again, following the same
                    // system-list rule.
                    activity.freezeButton.setVisibility(0);
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemView.setVisibility(0);
                    }
                    activity.rootExtraButton.setVisibility(0);
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemExtraButton.setVisibility(0);
                    }
                    activity.rootButton.setVisibility(0);
                    if (!activity.showUserApps)
                    {
                       activity.rootSystemButton.setVisibility(0);
                    }
                }
            }
        }
     }
