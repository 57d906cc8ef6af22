package ccc71.utils.android;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Uses the given view as the indicator. The title and icon ids are ignored.
 */
public final class ViewTabIndicatorFactory extends TabIndicatorFactory {
	public final TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, View view, int title, int icon) {
		spec.setIndicator(view);
		return spec;
	}

	public final int getTabCount(TabWidget tabWidget) {
		return tabWidget.getTabCount();
	}
}
