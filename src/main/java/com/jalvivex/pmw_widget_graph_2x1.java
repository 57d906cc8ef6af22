/*
 * Draws a 2x1 graph widget: each buildViews call shows two values as text, samples one number for
 * the first data slot, appends it to a history list and renders that history as vertical bars into
 * a new bitmap sent with the RemoteViews. applySettings reads the settings and, unless graphWidth
 * is already set, sizes the bitmap from 144x72 dp; graphWidth, graphHeight, barWidth and
 * graphColor are fields that renderGraph reads. The previous bitmap is held in lastBitmap and
 * recycled after its replacement has been sent.
 */
package com.jalvivex;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import ccc71.pmw.lib.pmw_recorder;
import ccc71.pmw.lib.pmw_settings;
import ccc71.pmw.lib.pmw_widget;
import ccc71.pmw.lib.WidgetState;

import java.util.ArrayList;

public class pmw_widget_graph_2x1 extends pmw_widget {
	/**
	 * Bitmap size in pixels; 0 until applySettings fills it, and a nonzero width makes
	 * applySettings keep both values.
	 */
	protected int graphWidth;
	protected int graphHeight;
	protected final int baseWidth = 144;
	protected final int baseHeight = 72;
	/**
	 * Pixel width of each bar and also the horizontal step between bars.
	 */
	protected int barWidth = 0;
	protected int graphColor = 0;
	
	@Override
	protected void applySettings(WidgetState widgetState, Context context,
			int appWidgetId) {
		widgetState.textSize = pmw_settings.getBoostLevel(context, appWidgetId);
		widgetState.topIcon = pmw_settings.getGraphWidth(context, appWidgetId);
		widgetState.firstData = pmw_settings.getDisplayMode(context, appWidgetId);
		widgetState.secondData = pmw_settings.getRefreshLevel(context, appWidgetId);
		widgetState.textColor = pmw_settings.getGraphColor(context, appWidgetId);
		if (widgetState.textColor == 0) {
			if (((widgetState.style % 2) != 0) && (widgetState.style < 6))
				widgetState.textColor = 0xFF000000;
			else
				widgetState.textColor = Color.WHITE;
		}

		enableDataType(widgetState.firstData);
		enableDataType(widgetState.secondData);

		// Computed once per instance, rounded to the nearest pixel: density 2.0 gives (int) 288.5
		// = 288 by (int) 144.5 = 144.
		if (graphWidth == 0) {
			final float scale = context.getResources().getDisplayMetrics().density;
			graphWidth = (int) (baseWidth * scale + 0.5f); // 2x1
			graphHeight = (int) (baseHeight * scale + 0.5f); // 2x1
		}
		graphColor = pmw_settings.getSecondaryGraphColor(context, appWidgetId);
		
		// Two dp truncated to pixels, e.g. density 1.5 gives 3 and density 0.75 gives 1.
		barWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
	}


	@Override
	protected final void buildViews(WidgetState widgetState, Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		
		RemoteViews remoteview = new RemoteViews(context.getPackageName(), R.layout.pmw_widget_graph_s3);
				
		//set the background
		remoteview.setImageViewResource(R.id.widget_bg, imageIds[0][widgetState.style]);
		//set the text color
		remoteview.setTextColor(R.id.widget_data_1, widgetState.textColor);
		remoteview.setTextColor(R.id.widget_data_2, widgetState.textColor);
		
		if (widgetState.backgroundMode == 0) {
			remoteview.setTextViewText(R.id.label, context.getString(R.string.text_widget_label));
			if (widgetState.styledBackground) {
				switch(widgetState.style) {
				case 1:
				case 3:
				case 5:
					remoteview.setImageViewResource(R.id.label_bg, R.drawable.widget_label_white);
					break;
				default:
					remoteview.setImageViewResource(R.id.label_bg, R.drawable.widget_label);
					break;
				}
			}
			else remoteview.setImageViewResource(R.id.label_bg, R.drawable.widget_label_clear);
		}
		else {
			if ((widgetState.backgroundMode == 2) && (widgetState.style >= 6)) {
				remoteview.setViewVisibility(R.id.widget_label, View.GONE);
			}
			remoteview.setTextViewText(R.id.label, " ");
			remoteview.setImageViewResource(R.id.label_bg, R.drawable.widget_label_clear);
		}
		
		//Status icons
		setStatusIcon(remoteview, R.id.widget_icon, widgetState.topIcon);

		//widget recording icon
		if (pmw_recorder.isRegistered())
			remoteview.setViewVisibility(R.id.recording, View.VISIBLE);
		else remoteview.setViewVisibility(R.id.recording, View.GONE);


	    // Register an onClickListener
	    setClickIntent(context, remoteview, appWidgetId, R.id.frame_layout, widgetState.clickAction);
	    
	    // Register an onClickListener
	    if (widgetState.iconClickAction != -1)
	    	setClickIntent(context, remoteview, appWidgetId, R.id.label_bg, widgetState.iconClickAction);
	    else setClickIntent(context, remoteview, appWidgetId, R.id.label_bg, widgetState.clickAction);
	    
	    setTextValue(remoteview, R.id.widget_data_1, widgetState.firstData, widgetState.showPercent);

	    setTextValue(remoteview, R.id.widget_data_2, widgetState.secondData, widgetState.showPercent);
	    if (widgetState.textSize != 0) {
	    	remoteview.setFloat(R.id.widget_data_1, "setTextSize", widgetState.textSize);
	    	remoteview.setFloat(R.id.widget_data_2, "setTextSize", widgetState.textSize);
	    }
	    // Codes 8, 9, 10 and 12 plot 100 minus the percentage, 7 plots the CPU temperature
	    // converted with the settingsValue unit and truncated, and 6 or any unlisted code plots 0.
	    int newpoint = 0;
	    switch(widgetState.firstData) {
	    case 0:
	    	newpoint = ramPercent;
	    	break;
	    case 1:
	    	newpoint = memoryPercent;
	    	break;
	    case 2:
	    	newpoint = batteryPercent;
	    	break;
	    case 3:
	    	newpoint = cpuPercent;
	    	break;
	    case 4:
	    	newpoint = diskPercent;
	    	break;
	    case 5:
	    	newpoint = storagePercent;
	    	break;
	    case 6:
	    	newpoint = 0;
	    	break;
	    case 7:
	    	newpoint = (int) pmw_settings.convertTemperature(settingsValue, systemInfo.readCpuTemp());
	    	break;
	    case 8:
	    	newpoint = 100 - memoryPercent;
	    	break;
	    case 9:
	    	newpoint = 100 - cpuPercent;
	    	break;
	    case 10:
	    	newpoint = 100 - diskPercent;
	    	break;
	    case 11:
	    	newpoint = netPercent;
	    	break;
	    case 12:
	    	newpoint = 100 - netPercent;
	    	break;
	    }
    	// Trimming from the front keeps at most graphWidth samples, oldest first.
    	history.add(newpoint);
    	while (history.size() > graphWidth) history.remove(0);
    	Bitmap newBitmap = renderGraph(widgetState.firstData);
    	remoteview.setImageViewBitmap(R.id.widget_graph, newBitmap);

	    
	    if (appWidgetManager != null) {
	    	appWidgetManager.updateAppWidget(appWidgetId,  remoteview);
	    }
	    else Log.d("process_monitor_widget", "appWidgetManager is NULL!");
	    // The old bitmap is recycled only after the update carrying its replacement has been
	    // issued.
	    if (lastBitmap != null) lastBitmap.recycle();
	    lastBitmap = newBitmap;

	}

	protected Bitmap lastBitmap = null;

	private Bitmap renderGraph(int graphType) {
    	Bitmap b = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);

		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(graphColor);

		// Lines along the top and bottom edges frame the plot in the secondary graph color.
		canvas.drawLine(0, 0, graphWidth, 0, paint);
		canvas.drawLine(0, graphHeight - 1, graphWidth, graphHeight - 1, paint);

		int first = history.size();

		boolean needScaling;
		// Types 0 and 6 are drawn as 0–100 percentages; all others are stretched between the
		// smallest and largest value in the history.
		switch(graphType) {
	    case 0: //no scaling
	    case 6:
	    	needScaling = false;
	    	break;
	    default:
	    	needScaling = true;
		}

	    if (needScaling) {
	    	int lo = Integer.MAX_VALUE;
	    	int hi = Integer.MIN_VALUE;
	    	for (int point = first; point > 0; point--) {
	    		int newlow = (Integer) history.get(first - point);
	    		if (newlow < lo) lo = newlow;
	    		if (newlow > hi) hi = newlow;
	    	}
	    	// Equal minimum and maximum would divide by zero below, so the range is forced to
	    	// 0..1.
	    	if (lo == hi) {
	    		lo = 0;
	    		hi = 1;
	    	}

			paint.setStrokeWidth(barWidth);
	    	// point 1 is the newest sample, drawn at x = graphWidth - 2 * barWidth, each older one
	    	// a barWidth further left; width 288 and barWidth 4 put the newest at 280 and the next
	    	// at 276, and older samples past the left edge fall outside the bitmap.
	    	for (int point = 1; point <= first; point++) {
	    		// Example: history 20, 40, 30 gives lo 20 and hi 40, so 30 maps to (30 - 20) / 20
	    		// = 0.5 of graphHeight.
	    		int point_y = (int) (((float) (((Integer) history.get(first - point)) - lo) / (hi - lo)) * graphHeight);
	    		canvas.drawLine(graphWidth - barWidth * (point + 1), graphHeight - point_y, graphWidth - barWidth * (point + 1), graphHeight, paint);
	    	}
	    }
	    else {
			paint.setStrokeWidth(barWidth);
	    	for (int point = 1; point <= first; point++) {
	    		// Example: value 50 with graphHeight 144 gives point_y 72, a half-height bar
	    		// rising from the bottom edge.
	    		int point_y = ((Integer) history.get(first - point)) * graphHeight / 100;
	    		canvas.drawLine(graphWidth - barWidth * (point + 1), graphHeight - point_y, graphWidth - barWidth * (point + 1), graphHeight, paint);
	    	}
	    }


		return b;
	}

	//historical chart data
	protected ArrayList history = new ArrayList();
}
