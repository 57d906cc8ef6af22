/*
 * Shows a short operation-failed toast over the settings screen for any message whose what field
 * is nonzero; a message with what 0 shows nothing.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class FailureToastHandler extends Handler {
	final pmw_settings owner;

	FailureToastHandler(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final void handleMessage(final Message messages) {
		if (messages.what != 0) {
			Toast.makeText(owner, owner.getString(StringIds.operationFailed), Toast.LENGTH_SHORT).show();
		}
		super.handleMessage(messages);
	}
}
