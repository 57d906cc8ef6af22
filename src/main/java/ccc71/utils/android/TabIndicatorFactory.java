/*
 * Builds custom tab views and keeps them in order so that a tab change listener can restyle them.
 * createWithTextSize picks ViewTabIndicatorFactory on SDK 4 and above and
 * ResourceTabIndicatorFactory below that. Call buildTabView once per tab in tab order, because
 * TabColorUpdater looks up tabViews by tab position. attachTo must run before the first tab change
 * so the listener has a host to read. Density is taken from the context of the most recently built
 * view.
 */
package ccc71.utils.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

import ccc71.utils.DrawableIds;
import ccc71.utils.SdkVersion;

public abstract class TabIndicatorFactory {

	/**
	 * Set by attachTo and read by TabColorUpdater.
	 */
	TabHost tabHost;
	/**
	 * One vertical container per built tab, in build order.
	 */
	ArrayList tabViews = new ArrayList();
	private TabHost.OnTabChangeListener tabChangeListener;
	/**
	 * Tab text size in scaled pixels, 0 for the default size
	 */
	private float textSize = 0;
	/**
	 * Display density; it starts at 1 and is refreshed by every buildTabView call.
	 */
	float density = 1;
	
	public static TabIndicatorFactory create() {
		return createWithTextSize(0);
	}
	
	/**
	 * Creates a tab indicator factory with a predefined text size
	 * @param textSize in scaled pixels
	 * @return the new tabIndicatorFactory
	 */
	public static TabIndicatorFactory createWithTextSize(float textSize) {
		TabIndicatorFactory instance;
		if(SdkVersion.isSdkAtLeast(4)) {
			instance = new ViewTabIndicatorFactory();
		} else {
			instance = new ResourceTabIndicatorFactory();
		}
		// The size is set after construction, and buildTabView applies it only when it is
		// non-zero.
		instance.textSize = textSize;
		return instance;
	}
	
	public abstract TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, View view, int title, int icon);
	
	public abstract int getTabCount(TabWidget tabWidget);
	
	public TabIndicatorFactory() {
		// One listener is created per factory, and attachTo installs it.
		tabChangeListener = new TabColorUpdater(this);
	}

	public final View buildTabView(Context ctxt, int iconID, int titleID, boolean first) {
		
		density = ctxt.getResources().getDisplayMetrics().density;
		LinearLayout vcontainer = new LinearLayout(ctxt);
		vcontainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		vcontainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout hcontainer = new LinearLayout(ctxt);
		hcontainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		hcontainer.setOrientation(LinearLayout.HORIZONTAL);
		hcontainer.setPadding(0, 0, 0, (int) (5 * density)); // padding between the bottom bar and the images
		ImageView view = new ImageView(ctxt);
		view.setImageResource(iconID);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The first tab starts in the selected style because no tab change has fired yet.
		if (first) 
			view.setColorFilter(0xFF000000, PorterDuff.Mode.DST);
		else
			view.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
		hcontainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		view.setPadding((int) (2 * density), (int) (3 * density), (int) (2 * density), (int) (3 * density)); // padding between tab borders and images
		tabViews.add(vcontainer); // we keep track of the views we're adding just for the color highlights
		TextView text = new TextView(ctxt);
		text.setText(titleID);
		if (first)
			text.setTextColor(Color.WHITE);
		else
			text.setTextColor(Color.LTGRAY);
		text.setMaxLines(2);
		text.setEllipsize(TextUtils.TruncateAt.END);
		if (textSize != 0)
			text.setTextSize(textSize);
		text.setPadding((int) (5 * density), (int) (3 * density), (int) (5 * density), (int) (3 * density)); // padding between tab borders and text
		// Weight 1 lets the text take the row's leftover width; it shows up to two lines and then
		// ends in an ellipsis.
		hcontainer.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		vcontainer.addView(hcontainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		View tabDivider = new View(ctxt);
		tabDivider.setBackgroundResource(DrawableIds.icon); // bar at the bottom, thicker for the selected tab
		// For example, a density of 2 gives a 6 px bar for the first tab and a 2 px bar for the
		// others.
		vcontainer.addView(tabDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (1 * density * (first ? 3 : 1))));
		return vcontainer;
	}
	
	/**
	 * Installs the restyling listener, which replaces any earlier tab change listener on the host.
	 */
	public final void attachTo(TabHost tabHost) {
		this.tabHost = tabHost;
		this.tabHost.setOnTabChangedListener(tabChangeListener);
	}	
}
