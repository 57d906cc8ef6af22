/*
 * Serves devices below SDK 11, where HeaderManager.getInstance picks it and preference headers do
 * not exist. Every method answers false or does nothing, so callers fall back to plain preference
 * screens.
 */
package ccc71.utils.android;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceActivity.Header;

import java.util.List;

/**
 * Implementation for systems without preference header support; all methods do nothing.
 */
public final class NoOpHeaderManager extends HeaderManager {
	@Override
	public final boolean isMultiPane(final PreferenceActivity activity) {
		// A false answer here makes callers treat every screen as single pane.
		return false;
	}

	@Override
	public final boolean hasHeaders(final PreferenceActivity activity) {
		return false;
	}

	@Override
	public final void loadHeadersFromResource(final PreferenceActivity preferenceActivity, final int resourceId, final List<Header> target) {}

	@Override
	public final void addHeader(final List<Header> target, final int titleRes, final int summaryRes, final String fragment, final Intent intent) {}

	/**
	 * Nothing is opened and the activity stays running, unlike the single-pane path in
	 * MultiPaneHeaderManager.
	 */
	@Override
	public final void selectHeaderByFragment(final PreferenceActivity preferenceActivity, final List<Header> headers, final String fragmentName) {}
}
