package ccc71.utils.android;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceActivity.Header;

import java.util.List;

import ccc71.utils.SdkVersion;

/**
 * Manager class which automatically calls the right implementation regarding the system.
 *
 * @see MultiPaneHeaderManager
 * @see NoOpHeaderManager
 */
public abstract class HeaderManager {
	/** The implementation instance for this system. */
	private static HeaderManager instance = null;

	/**
	 * Opens the right fragment header considering the multi-pane state or 
	 * the android-version.
	 *
	 * @param preferenceActivity The activity.
	 * @param headers List of headers.
	 * @param fragmentName Name of the fragment to load.
	 */
	public static void openFragmentHeader(final PreferenceActivity preferenceActivity, final List<Header> headers, final String fragmentName) {
		// Does nothing below SDK 11, where the no-op implementation is used.
		HeaderManager.getInstance().selectHeaderByFragment(preferenceActivity, headers, fragmentName);
	}

	/**
	 * Creates a basic header on this system if available.
	 *
	 * @param target The header list.
	 * @param titleRes The title res id of the resources.
	 * @param summaryRes The summary res id of the resources.
	 * @param fragment The fragment to use for loading the activity.
	 * @param intent The intent to start the activity.
	 */
	public static void createHeader(final List<Header> target, final int titleRes, final int summaryRes, final String fragment, final Intent intent) {
		// Below SDK 11 the target list is left unchanged.
		HeaderManager.getInstance().addHeader(target, titleRes, summaryRes, fragment, intent);
	}

	/**
	 * Load preference headers from an XML from resources if available.
	 *
	 * @param preferenceActivity The calling activity.
	 * @param resourceId The id of the resource.
	 * @param target The list of all headers available for this activity.
	 */
	public static void loadHeaders(final PreferenceActivity preferenceActivity, final int resourceId, final List<Header> target) {
		// Below SDK 11 no headers are loaded and the target list stays as passed.
		HeaderManager.getInstance().loadHeadersFromResource(preferenceActivity, resourceId, target);
	}

	/**
	 * Whether the activity against multi-pane mode should be used or not.
	 *
	 * @param activity The activity.
	 * @return Whether to use multi-pane mode or not.
	 */
	public static boolean isMultiPaneEnabled(final PreferenceActivity activity) {
		// Always false below SDK 11.
		return HeaderManager.getInstance().isMultiPane(activity);
	}

	/**
	 * Whether there is a headers list.
	 *
	 * @param activity The activity.
	 * @return The headers existance state.
	 */
	public static boolean hasHeaderLayout(final PreferenceActivity activity) {
		// Always false below SDK 11, even if the activity defines a header list.
		return HeaderManager.getInstance().hasHeaders(activity);
	}

	/**
	 * Get or create an instance of the matching implementation for this device.
	 *
	 * @return A {@code HeaderManager} implementation.
	 */
	private static HeaderManager getInstance() {
		// The implementation is chosen on the first call and kept in a static field for all later
		// calls. SDK 11 is the first level whose PreferenceActivity has headers, multi-pane mode
		// and fragments, so older systems get the no-op variant. Those checks can then be skipped
		// at every call site.
		if (instance != null) {
			return instance;
		} else if (SdkVersion.isSdkAtLeast(11)) {
			instance = new MultiPaneHeaderManager();
		} else {
			instance = new NoOpHeaderManager();
		}
		return instance;
	}

	/**
	 * Load preference headers from an XML from resources if available.
	 *
	 * @param preferenceActivity The calling activity.
	 * @param resourceId The id of the resource.
	 * @param target The list of all headers available for this activity.
	 */
	public abstract void loadHeadersFromResource(final PreferenceActivity preferenceActivity, final int resourceId, final List<Header> target);

	/**
	 * Opens the right fragment header considering the multi-pane state or
	 * the android-version.
	 *
	 * @param preferenceActivity The activity.
	 * @param headers List of headers.
	 * @param fragmentName Name of the fragment to load.
	 */
	public abstract void selectHeaderByFragment(final PreferenceActivity preferenceActivity, final List<Header> headers, final String fragmentName);

	/**
	 * Creates a basic header on this system if available.
	 *
	 * @param target The header list.
	 * @param titleRes The title res id of the resources.
	 * @param summaryRes The summary res id of the resources.
	 * @param fragment The fragment to use for loading the activity.
	 * @param intent The intent to start the activity.
	 */
	public abstract void addHeader(final List<Header> target, final int titleRes, final int summaryRes, final String fragment, final Intent intent);

	/**
	 * Whether the activity against multi-pane mode should be used or not.
	 *
	 * @param activity The activity.
	 * @return Whether to use multi-pane mode or not.
	 */
	public abstract boolean isMultiPane(final PreferenceActivity activity);

	/**
	 * Whether there is a headers list.
	 *
	 * @param activity The activity.
	 * @return The headers existance state.
	 */
	public abstract boolean hasHeaders(final PreferenceActivity activity);
}
