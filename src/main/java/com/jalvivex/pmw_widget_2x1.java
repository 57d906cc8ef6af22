/*
 * Drives a 2x1 text widget with five value slots (four corners and center), two status icons and
 * two progress bars. applySettings copies this widget's stored settings into the shared
 * WidgetState and passes each slot's data type to enableDataType. buildViews then reads those
 * fields to choose a layout and background, color and size the text, set the click targets, and
 * hand the RemoteViews to the AppWidgetManager.
 */
package com.jalvivex;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import ccc71.pmw.lib.pmw_recorder;
import ccc71.pmw.lib.pmw_settings;
import ccc71.pmw.lib.pmw_widget;
import ccc71.pmw.lib.WidgetState;

public class pmw_widget_2x1 extends pmw_widget {

	@Override
	protected final void applySettings(WidgetState widgetState, Context context,
			int appWidgetId) {
		// Read without a widget id, so the unit is kept in the inherited settingsValue rather than
		// in the per-widget state.
		settingsValue = pmw_settings.getTempUnitMode(context);
		widgetState.topLeftData = pmw_settings.getLegendMode(context, appWidgetId);
		widgetState.bottomLeftData = pmw_settings.getBarStyle(context, appWidgetId);
		widgetState.topRightData = pmw_settings.getDisplayMode(context, appWidgetId);
		widgetState.bottomRightData = pmw_settings.getRefreshLevel(context, appWidgetId);
		widgetState.textSize = pmw_settings.getBoostLevel(context, appWidgetId);
		widgetState.bottomIcon = pmw_settings.getGraphScale(context, appWidgetId);
		widgetState.topIcon = pmw_settings.getGraphWidth(context, appWidgetId);
		widgetState.centerData = pmw_settings.getColorMode(context, appWidgetId);
		widgetState.textColor = pmw_settings.getGraphColor(context, appWidgetId);
		// A stored color of 0 means none was chosen: odd styles below 6 get opaque black text and
		// all others white, e.g. style 3 gives black while styles 4 and 7 give white.
		if (widgetState.textColor == 0) {
			if (((widgetState.style % 2) != 0) && (widgetState.style < 6))
				widgetState.textColor = 0xFF000000;
			else
				widgetState.textColor = Color.WHITE;
		}
		enableDataType(widgetState.centerData);
		enableDataType(widgetState.topLeftData);
		enableDataType(widgetState.bottomLeftData);
		enableDataType(widgetState.topRightData);
		enableDataType(widgetState.bottomRightData);
		enableDataType(widgetState.centerData);
	}

	@Override
	protected final void buildViews(WidgetState widgetState, Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		// Builds a 0–3 index from the two bars: 2 is added when a bottom bar is set (bottomBar not
		// 0) and 1 when a top bar is set (topBar not -1); e.g. bottomBar 3 with topBar -1 gives 2.
		int i = (widgetState.bottomBar == 0)?0:2;
		int i2 = i + ((widgetState.topBar == -1)?0:1);
		
		RemoteViews remoteview;
		// Styles 6 and above take the S3 layout set, while the same index i2 also picks the
		// background row in imageIds.
		if (widgetState.style >= 6) {
			remoteview = new RemoteViews(context.getPackageName(), layoutsS3[i2]);
		}
		else {
			remoteview = new RemoteViews(context.getPackageName(), layouts[i2]);
		}
				
		//set the background
		remoteview.setImageViewResource(R.id.widget_bg, imageIds[i2][widgetState.style]);
		//set the text color
		remoteview.setTextColor(R.id.pmw_text_top_left, widgetState.textColor);
		remoteview.setTextColor(R.id.pmw_text_top_right, widgetState.textColor);
		remoteview.setTextColor(R.id.pmw_text_bottom_left, widgetState.textColor);
		remoteview.setTextColor(R.id.pmw_text_bottom_right, widgetState.textColor);
		remoteview.setTextColor(R.id.pmw_text_center, widgetState.textColor);
		
		// In mode 0 the label text is shown; with styledBackground, styles 1, 3 and 5 get the
		// white label image and other styles the default one, otherwise the image is clear.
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
			// Other modes blank the label with a single space and a clear image, and mode 2 on
			// styles 6 and above also removes widget_label.
			if ((widgetState.backgroundMode == 2) && (widgetState.style >= 6)) {
				remoteview.setViewVisibility(R.id.widget_label, View.GONE);
			}
			remoteview.setTextViewText(R.id.label, " ");
			remoteview.setImageViewResource(R.id.label_bg, R.drawable.widget_label_clear);

		}
		//Status icons
		setStatusIcon(remoteview, R.id.pmw_icon_bottom, widgetState.bottomIcon);
		setStatusIcon(remoteview, R.id.pmw_icon_top, widgetState.topIcon);

		//center text
		setTextValue(remoteview, R.id.pmw_text_center, widgetState.centerData, widgetState.showPercent);
		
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
	    
	    setTextValue(remoteview, R.id.pmw_text_bottom_left, widgetState.bottomLeftData, widgetState.showPercent);

	    setTextValue(remoteview, R.id.pmw_text_top_left, widgetState.topLeftData, widgetState.showPercent);
	    setTextValue(remoteview, R.id.pmw_text_bottom_right, widgetState.bottomRightData, widgetState.showPercent);
	    setTextValue(remoteview, R.id.pmw_text_top_right, widgetState.topRightData, widgetState.showPercent);
	    // A textSize of 0 keeps each view's layout size; any other value reaches
	    // TextView.setTextSize on all five slots by method name.
	    if (widgetState.textSize != 0) {
	    	remoteview.setFloat(R.id.pmw_text_center, "setTextSize", widgetState.textSize);
	    	remoteview.setFloat(R.id.pmw_text_bottom_left, "setTextSize", widgetState.textSize);
	    	remoteview.setFloat(R.id.pmw_text_top_left, "setTextSize", widgetState.textSize);
	    	remoteview.setFloat(R.id.pmw_text_bottom_right, "setTextSize", widgetState.textSize);
	    	remoteview.setFloat(R.id.pmw_text_top_right, "setTextSize", widgetState.textSize);
	    }

	    // topBar is passed one higher, so its absent value -1 arrives as 0, the value that marks
	    // the bottom bar absent in the layout choice.
	    setProgressBar(context, remoteview, true, widgetState.topBar + 1, widgetState.levelIcon);
	    setProgressBar(context, remoteview, false, widgetState.bottomBar, widgetState.levelIcon);
	    
	    // Without a manager the built views are dropped and only a debug line is logged.
	    if (appWidgetManager != null)
	    	appWidgetManager.updateAppWidget(appWidgetId, remoteview);
	    else Log.d("process_monitor_widget", "appWidgetManager is NULL!");
	}

	/**
	 * Indexed by i2: 0 neither bar, 1 top bar only, 2 bottom bar only, 3 both; used below style 6.
	 */
	private static int[] layouts = {
		R.layout.pmw_widget_2x1,
		R.layout.pmw_widget_2x1_rs,
		R.layout.pmw_widget_2x1_ls,
		R.layout.pmw_widget_2x1_ds,
	};

	private static int[] layoutsS3 = {
		R.layout.pmw_widget_2x1_s3,
		R.layout.pmw_widget_2x1_rs_s3,
		R.layout.pmw_widget_2x1_ls_s3,
		R.layout.pmw_widget_2x1_ds_s3,
	};

}
