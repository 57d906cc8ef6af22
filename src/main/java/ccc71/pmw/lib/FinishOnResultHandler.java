/*
 * Closes the owning activity when the ScriptParams in a message report success; a failure leaves
 * it open with no feedback.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.ScriptParams;

final class FinishOnResultHandler extends Handler {
    final pmw_process activity;

    FinishOnResultHandler(pmw_process owner) {
        activity = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        ScriptParams result = (ScriptParams) msg.obj;
        if (result.enabled) {
            activity.finish();
        }
    }
}
