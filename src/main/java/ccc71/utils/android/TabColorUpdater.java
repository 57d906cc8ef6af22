/*
 * Restyles every tab view the factory built whenever the tab changes, and only on SDK 4 and above.
 * The selected tab gets white text, a 3 dp bottom bar and an icon filter in DST mode, which leaves
 * the icon unchanged. Every other tab gets light grey text, a 1 dp bar and a grey multiply filter.
 */
package ccc71.utils.android;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import ccc71.utils.SdkVersion;

final class TabColorUpdater
        implements TabHost.OnTabChangeListener {
	
	final TabIndicatorFactory owner;
	
	TabColorUpdater(TabIndicatorFactory factory)
	{
		owner = factory;
	}
	
	@Override
	public final void onTabChanged(String tabId) {
		if (SdkVersion.isSdkAtLeast(4)) {
			int currentTab = owner.tabHost.getCurrentTab();
			TabWidget widget = owner.tabHost.getTabWidget();
			// The count comes from a new factory chosen for the current SDK, not from owner.
			final int count = TabIndicatorFactory.create().getTabCount(widget);
			
				for (int i = 0; i < count; i++) {
					// Relies on the layout from buildTabView, with the bar at child 1 and the icon
					// and text inside child 0. It also relies on tabViews holding one entry per
					// tab, in tab order.
					LinearLayout vcontainer = (LinearLayout) owner.tabViews.get(i);
					LinearLayout hcontainer = (LinearLayout) vcontainer.getChildAt(0);
					View tabDivider = vcontainer.getChildAt(1);
					ImageView view = (ImageView) hcontainer.getChildAt(0);
					TextView text = (TextView) hcontainer.getChildAt(1);
					if (i == currentTab) {
						text.setTextColor(Color.WHITE);
						tabDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (3 * owner.density)));
						view.setColorFilter(0xFF000000, PorterDuff.Mode.DST);
					} else {
						text.setTextColor(Color.LTGRAY);
						tabDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (1 * owner.density)));
						view.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
					}
				}
		}
	}
}
