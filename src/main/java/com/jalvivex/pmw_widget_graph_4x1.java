/*
 * Gives the graph widget a 288 dp wide bitmap: graphWidth and graphHeight are set on every call
 * before the parent's applySettings, which then skips its own 144 dp sizing.
 */
package com.jalvivex;

import android.content.Context;

import ccc71.pmw.lib.WidgetState;

public class pmw_widget_graph_4x1 extends pmw_widget_graph_2x1 {
	protected final int graphWidthDp = 288; 

	@Override
	protected final void applySettings(WidgetState widgetState, Context context,
			int appWidgetId) {

		final float scale = context.getResources().getDisplayMetrics().density;

		graphWidth = (int) (graphWidthDp * scale + 0.5f); // 4x1
		graphHeight = (int) (baseHeight * scale + 0.5f); // 4x1
		
		super.applySettings(widgetState, context, appWidgetId);
	}

}
