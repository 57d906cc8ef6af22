package ccc71.utils.android;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceActivity.Header;

import java.util.List;

/**
 * Helper class for multi-pane activities to determine the header/fragment connection.
 *
 * Also it loads the headers from an XML from resources.
 */
public final class MultiPaneHeaderManager extends HeaderManager {
	@Override
	public final boolean isMultiPane(final PreferenceActivity activity) {
		return activity.isMultiPane();
	}

	@Override
	public final boolean hasHeaders(final PreferenceActivity activity) {
		// A header's fragment opened as its own screen (single pane) hides the header list, but
		// the activity is still in header mode and cannot take preferences of its own.
		return activity.hasHeaders() || activity.getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT) != null;
	}

	@Override
	public final void loadHeadersFromResource(final PreferenceActivity preferenceActivity, final int resourceId, final List<Header> target) {
		preferenceActivity.loadHeadersFromResource(resourceId, target);
	}

	@Override
	public final void addHeader(final List<Header> target, final int titleRes, final int summaryRes, final String fragment, final Intent intent) {
		final Header header = new Header();
		header.summaryRes = summaryRes;
		header.titleRes = titleRes;
		// A null fragment or intent leaves that header field at its default.
		if (fragment != null) {
			header.fragment = fragment;
		}
		if (intent != null) {
			header.intent = intent;
		}
		target.add(header);
	}

	@Override
	public final void selectHeaderByFragment(final PreferenceActivity preferenceActivity, final List<Header> headers, final String fragmentName) {
		// A null list does nothing. Only the first header whose fragment equals fragmentName is
		// opened, and a null fragmentName matches nothing.
		if (headers != null) {
			for (final Header header : headers) {
				if (header.fragment != null && header.fragment.equals(fragmentName)) {
					if (preferenceActivity.isMultiPane()) {
						preferenceActivity.switchToHeader(header);
					} else {
						// Single-pane: the fragment opens as a separate screen and this activity
						// finishes, leaving only that screen. (startPreferencePanel opened it in
						// this activity on newer systems, which the finish below then closed.)
						preferenceActivity.startWithFragment(fragmentName, header.fragmentArguments, null, 0);
						preferenceActivity.finish();
					}
					break;
				}
			}
		}
	}
}
