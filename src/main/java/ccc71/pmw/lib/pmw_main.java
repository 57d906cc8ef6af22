/*
 * Shows the app's main menu as a table of buttons, each styled from the font size and background
 * settings and given a listener that receives this activity and the popup Dialog. setupViews
 * builds the menu and runs on every resume and configuration change. For a pmw_main_popup instance
 * it places the menu in a Dialog kept in popupDialog; otherwise the menu is the activity's own
 * content view, and every button lookup follows that choice. Some buttons are hidden or relabelled
 * depending on root access and CPU features. popupDialog is dismissed on destroy, and also on
 * pause or in closeIfAutoClose when auto-close is requested by intent extra or setting.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.baidu.mobstat.StatService;
import com.lanvarix.sdk.GlobalAgent;

import java.util.ArrayList;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.PlatformCompat;

public class pmw_main extends pmw_activity  {
	
    /**
     * Widget being edited; -1 means none is known. setupViews fills it from the intent extra,
     * keeping the previous value as the default, or else from the only active widget.
     */
    int widgetId = -1;
    /**
     * Dialog holding the menu in popup mode. It stays null for a plain pmw_main, which sends every
     * button lookup to the activity's content view instead.
     */
    Dialog popupDialog = null;
    
	/**
	 * Button backgrounds selected by the button-background setting. That setting is used directly
	 * as an index, so it must lie in 0..10 for these 11 entries.
	 */
	private int []backgroundIds = {
        StyleIds.buttonBackground0,
        StyleIds.buttonBackground1,
        StyleIds.buttonBackground2,
        StyleIds.buttonBackground3,
        StyleIds.buttonBackground4,
        StyleIds.buttonBackground5,
        StyleIds.buttonBackground6,
        StyleIds.buttonBackground7,
        StyleIds.buttonBackground8,
        StyleIds.buttonBackground9,
        StyleIds.buttonBackground10
	};
	
    /**
     * Handler given to LibInitializer.initAsync in onCreate.
     */
    private Handler handler = new DialogUpdateHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GlobalAgent.init(this);
		GlobalAgent.checkUpdate(this);
		
		// isFinishing is already true when pmw_main_popup has redirected to another screen and
		// called finish before super.onCreate, so the library is not initialised for an activity
		// that is about to close.
		if (!isFinishing())
			LibInitializer.initAsync(this, handler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Statistics calls come in pairs: onResume here and onPause in onPause.
		StatService.onResume(this);
		
		// The menu is rebuilt on every resume, so the recorder label and the feature-dependent
		// buttons show the state at that moment. The rebuild is skipped while the activity is
		// finishing.
		if (!isFinishing())
			setupViews();
	}
	
    @Override
    protected void onPause() {
		// Uses the same auto-close test as closeIfAutoClose: the intent extra or the stored
		// setting. Only then is the popup dismissed on pause; otherwise it stays up while the
		// activity is in the background.
		if (getIntent().getBooleanExtra("ccc71.pmw.autoclose", false) || 
				pmw_settings.getAutoClose(getApplicationContext())) {
	        if (popupDialog != null) {
	        	popupDialog.dismiss();
	        	popupDialog = null;
	        }
		}
    	super.onPause();
		StatService.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Dismissed unconditionally, because a Dialog still showing when its activity is destroyed
        // leaks its window.
        if (popupDialog != null) {
        	popupDialog.dismiss();
        	popupDialog = null;
        }
    	super.onDestroy();
    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and returns true.
        return true;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When this callback is delivered, the views are rebuilt so sizes, margins and paddings
		// are recomputed for the new configuration.
		super.onConfigurationChanged(newConfig);
		setupViews();
	}
	
	private void setupViews() {
		// An explicit extra wins. The current value is the default, so an id found earlier
		// survives later calls that lack the extra.
		widgetId = getIntent().getIntExtra("ccc71.pmw.current_widget_id", widgetId);
    	if (widgetId == -1) {
    		// Widget ID not passed as an intent
    		// However, if we only have one widget, it is obvious that we're
    		// editing it.
            ArrayList<Integer> widgets = pmw_widget.getActiveWidgetIds();
            
            // With zero or several active widgets the id stays -1.
            if (widgets.size() == 1) {
            	widgetId = widgets.get(0);
            }
    	}
		
		// The font size and background index apply to every button below.
		float fontSize = pmw_settings.getFontSize(this);
		int backgroundId = pmw_settings.getButtonBackground(this);
		// Popup instance: the activity shows only a background layout, and the menu lives in a
		// Dialog.
		if (this instanceof pmw_main_popup) {
			//for main-popup
			setContentView(LayoutIds.popupBackground);
			
			getApplicationContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			
			// Because setupViews runs on each resume, an earlier Dialog may still exist. Its
			// dismiss listener is removed before dismissing, so closing the old Dialog does not
			// fire the listener attached to it.
			if (popupDialog != null) {
				popupDialog.setOnDismissListener(null);
				popupDialog.dismiss();
			}
			popupDialog = new Dialog(this, IdConstants.popupDialogTheme);
			popupDialog.setContentView(LayoutIds.mainMenu);
			
			// Dismissing this Dialog runs FinishOnDismissListener, which is given this activity.
			popupDialog.setOnDismissListener(new FinishOnDismissListener(this));
			
			TableLayout layout = (TableLayout) popupDialog.findViewById(ViewIds.buttonTable);
			// Each TableRow of the button table is stretched to full width and wraps its height;
			// other children keep their own params.
			for(int i= 0;i<layout.getChildCount();i++) {
				View v = layout.getChildAt(i);
				if (v instanceof TableRow) {
					TableRow row = (TableRow)v;
			    	TableRow.LayoutParams lp = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			        row.setLayoutParams(lp);
				}
			}
			popupDialog.show();
		}
		else {
			//for non-popup
			setContentView(LayoutIds.mainMenu);
		}
		
		boolean isLargeScreen = PlatformCompat.getInstance().isLargeScreen((Context) this);
		// Null outside popup mode, which makes every lookup below use findViewById on the
		// activity.
		Dialog dialog = popupDialog;
    	
    	// Density converts dp to pixels: a 5 dp margin becomes (int)(5.0*1.5)=7 px at density 1.5.
    	float scale = getResources().getDisplayMetrics().density; //density represent number of pixels per 1 dp
		
		// Scales the small-screen button paddings together with the density.
		int scalef = PlatformCompat.getInstance().getScreenSize(this);
		
		// One LayoutParams instance is shared by every button below, with a weight of 1 each.
		// Margins are a fixed 20 px on large screens and 5 dp otherwise.
		TableRow.LayoutParams lp =  new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    	if (isLargeScreen)
    		lp.setMargins(20, 20, 20, 20);
    	else
    		lp.setMargins((int)(5.0f*scale), (int)(5.0f*scale), (int)(5.0f*scale), (int)(5.0f*scale));
    	
        // Each block below repeats the same steps. It finds the button in the Dialog or the
        // activity, applies font size and background, pads it, sets the shared params and attaches
        // a listener given this activity and the Dialog.
        Button button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.analyzerButton) : findViewById(ViewIds.analyzerButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
    	// Small-screen padding is left 2, top 5, right 2 and bottom 2 dp, each times scalef. At
    	// density 2.0 and scalef 1 that gives 4, 10, 4 and 4 px.
    	if (isLargeScreen)
    		button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAnalyzerListener(this, dialog));

        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.appsButton) : findViewById(ViewIds.appsButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsListener(this, dialog));

        
        // This button gets a tighter padding of 1 unit on every side.
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak1Button) : findViewById(ViewIds.tweak1Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(1.0f*scale*scalef), (int)(1.0f*scale*scalef), (int)(1.0f*scale*scalef), (int)(1.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);

    	// Without root the button is hidden and gets no listener.
    	if (ShellCommand.suAvailable)
    		button.setOnClickListener(new OpenTweaksTweak1Listener(this, dialog));
		else
			button.setVisibility(View.GONE);
    	
    	
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.recorderButton) : findViewById(ViewIds.recorderButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);

        // Label and icon show the recorder state at setup time; they change again only when
        // setupViews next runs.
        if (pmw_recorder.isRegistered()) {   
        	button.setText(StringIds.recorderRunningLabel);
        	button.setCompoundDrawablesWithIntrinsicBounds(0, StyleIds.recorderRunningIcon, 0, 0);       		
        }
        else {        		
        	button.setText(StringIds.recorderStoppedLabel);
        	button.setCompoundDrawablesWithIntrinsicBounds(0, StyleIds.recorderStoppedIcon, 0, 0); 
        }
        button.setOnClickListener(new RecorderToggleListener(this, dialog));

        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.app1Button) : findViewById(ViewIds.app1Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsApp1Listener(this, dialog));

        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.app2Button) : findViewById(ViewIds.app2Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsApp2Listener(this, dialog));

        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.app5Button) : findViewById(ViewIds.app5Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsApp5Listener(this, dialog));
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.app3Button) : findViewById(ViewIds.app3Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsApp3Listener(this, dialog));

        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.app4Button) : findViewById(ViewIds.app4Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenAppsApp4Listener(this, dialog));   
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.monitorButton) : findViewById(ViewIds.monitorButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenMonitorListener(this, dialog));   
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak3Button) : findViewById(ViewIds.tweak3Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak3Listener(this, dialog));
        
        

        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak0Button) : findViewById(ViewIds.tweak0Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak0Listener(this, dialog));
        
        // When voltage control is unsupported, the button keeps its listener but its text is
        // replaced by one of two labels, chosen by root availability.
        if (!CpuManager.isVoltageControlSupported()) {
            if (ShellCommand.suAvailable)
            	button.setText(StringIds.suAvailableLabel);
            else
            	button.setText(StringIds.noSuLabel);
        }
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak2Button) : findViewById(ViewIds.tweak2Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak2Listener(this, dialog));

        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak4Button) : findViewById(ViewIds.tweak4Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak4Listener(this, dialog));
        
        // Hidden when CPU frequency statistics are unavailable; the listener is still attached.
        if (!CpuManager.hasCpuFreqStats()) {
        	button.setVisibility(View.GONE);
        }
        

        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak5Button) : findViewById(ViewIds.tweak5Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak5Listener(this, dialog));

        // Hidden on devices without voltage control, the same test that relabels the tweak0 button
        // above.
        if (!CpuManager.isVoltageControlSupported()) {
        	button.setVisibility(View.GONE);
        }
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.tweak6Button) : findViewById(ViewIds.tweak6Button));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTweaksTweak6Listener(this, dialog));
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.logcatButton) : findViewById(ViewIds.logcatButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        // The alternative label needs both root and LowMemoryKillerTuner support. The click always
        // goes to OpenLogcatListener, whatever the label.
        if (ShellCommand.suAvailable && LowMemoryKillerTuner.isSupported()) {
        	button.setText(StringIds.suAvailableLabel);
        }
        else {
        	button.setText(StringIds.logcatLabel);
        }
        button.setOnClickListener(new OpenLogcatListener(this, dialog));
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.terminalButton) : findViewById(ViewIds.terminalButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenTerminalListener(this, dialog)); 
        
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.settingsButton) : findViewById(ViewIds.settingsButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]);
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        button.setOnClickListener(new OpenSettingsListener(this, dialog));
        
        button = (Button) ((dialog != null) ? dialog.findViewById(ViewIds.extraButton) : findViewById(ViewIds.extraButton));
        button.setTextSize(fontSize);
        button.setBackgroundResource(backgroundIds[backgroundId]); 
        
        
        if (isLargeScreen)
        	button.setPadding(20, 30, 20, 20);
    	else
    		button.setPadding((int)(2.0f*scale*scalef), (int)(5.0f*scale*scalef), (int)(2.0f*scale*scalef), (int)(2.0f*scale*scalef));
    	
    	button.setLayoutParams(lp);
        // No visibility or label check is applied to this last button.
        button.setOnClickListener(new OpenTweaksConditionalListener(this, dialog));
	}
	
    /**
     * Called with the Dialog a button listener was given. When auto-close is requested by intent
     * extra or setting, the Dialog is dismissed, popupDialog is cleared and the activity finishes;
     * with a null Dialog, only finish runs. Without auto-close, nothing happens.
     */
    final void closeIfAutoClose(Dialog dialog) {
		if (getIntent().getBooleanExtra("ccc71.pmw.autoclose", false) || 
				pmw_settings.getAutoClose(getApplicationContext())) {
	        if (dialog != null) {
	        	dialog.dismiss();
	        	// Clears the field, not just the parameter, so onPause and onDestroy do not
	        	// dismiss the same Dialog again.
	        	popupDialog = null;
	        }
			finish();
		}
    }
}
