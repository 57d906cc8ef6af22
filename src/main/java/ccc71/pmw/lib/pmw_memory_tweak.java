/*
 * Lets the user view and change the six low-memory-killer minfree thresholds in megabytes, with
 * one seek bar per row. onCreate reads the kernel's comma-separated page counts and binds the rows
 * and sets valuesBound only when there are exactly six. onPause converts the bars back to pages
 * and hands the list to SaveTweaksTask. A context menu on the save button applies one of five
 * preset tables through applyValues.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.utils.Formatter;

public class pmw_memory_tweak extends pmw_activity {
	/**
	 * Passed as the ccc71.pmw.tweak_id extra of the launch intent.
	 */
	final static int MEMORY_TWEAK_ID = 8;
	@Override
	protected final int getNameResource() {
		return StringIds.ah;
	}

	@Override
	protected final int getIconResource() {
		return StyleIds.I;
	}
	
	@Override
	protected final Intent createLaunchIntent() {
		Intent intent = new Intent();
    	intent.setClassName(this.getPackageName(), this.getPackageName()+".pmw_tweaks");
    	intent.putExtra("ccc71.pmw.tweak_id", MEMORY_TWEAK_ID);
    	return intent;
    }
	
	private static int rowCount = 6;
	/**
	 * One row per threshold: onCreate uses column 0 as the label, 1 as the seek bar, 2 as the
	 * value text and 4 as the info image, and applyValues uses columns 1 and 2.
	 */
	static int[][] seekBarIds = new int[][] {
		{ViewIds.aI, ViewIds.kf,ViewIds.fZ, ViewIds.hw, ViewIds.hY},
		{ViewIds.aK, ViewIds.ke,ViewIds.gj, ViewIds.hy, ViewIds.hZ},
		{ViewIds.aN, ViewIds.kh,ViewIds.gi, ViewIds.hx, ViewIds.hS},
		{ViewIds.aQ, ViewIds.kg,ViewIds.gh, ViewIds.hB, ViewIds.hU},
		{ViewIds.as, ViewIds.kk,ViewIds.gg, ViewIds.hz, ViewIds.hR},
		{ViewIds.au, ViewIds.ki,ViewIds.ge, ViewIds.hC, ViewIds.hO},
	};

	/**
	 * Preset thresholds in megabytes, six per table to match rowCount, listed from the first row
	 * to the last; this table holds the largest values and minSizeValues the smallest.
	 */
	private static int[] maxSizeValues = {
		16,32,64,128,192,256
	};
	private static int[] mediumSizeValues = {
		8,16,32,64,96,128
	};
	private static int[] smallSizeValues = {
		4,8,16,32,48,64
	};
	private static int[] tinySizeValues = {
		4,8,10,16,24,32
	};
	private static int[] minSizeValues = {
		2,4,5,8,12,16
	};
	
	private View.OnClickListener clickListener = new TweakClickListener(this);
	View.OnClickListener tweakClickListener= new TweakClickListenerTwo(this);
	
	private View.OnClickListener restoreClickListener = new RestoreClickListener(this);
		
    protected SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
	
	Handler updateHandler = new TweakUpdateHandler(this);

	/**
	 * True once the rows were bound to the kernel's values; only then are they written back.
	 */
	boolean valuesBound = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
    	if (isFinishing()) return;
    	
    	setContentView(LayoutIds.bc);
    	
        float capped = pmw_settings.getFontSize(this);
        
        LowMemoryKillerTuner tuner = new LowMemoryKillerTuner();
        String respond = LowMemoryKillerTuner.readMinfree();
        if (respond != null) {
	        String[] tokens = respond.split(",");
	        int count = tokens.length;
	        // Any other count leaves the rows unbound and valuesBound false, so onPause writes
	        // nothing back.
	        if (count == rowCount) {
	        	valuesBound = true;
		        for (int i=0; i<count; i++) {
		        	//each value counts 4 kB pages
		        	int value = Integer.parseInt(tokens[i]);
		        	SeekBar seekBar = (SeekBar) findViewById(seekBarIds[i][1]);
		        	// Pages to megabytes: 6144 pages × 4 = 24576 kB, and / 1024 = 24. Integer
		        	// division drops the remainder, so 6000 pages shows as 23 MB.
		        	seekBar.setProgress(value*4/1024);
		        	seekBar.setOnSeekBarChangeListener(seekListener);
		        	
		        	TextView textTweakValue = (TextView) findViewById(seekBarIds[i][2]);
		        	textTweakValue.setTextSize(capped-2);
		        	// formatSize is given kilobytes here, the same unit that applyValues passes.
		        	textTweakValue.setText(Formatter.formatSize(value*4));
		        	textTweakValue.setOnClickListener(clickListener);
		        	
		        	TextView textTweakLabel = (TextView) findViewById(seekBarIds[i][0]);
		        	textTweakLabel.setTextSize(capped-2);
		        	textTweakLabel.setOnClickListener(clickListener);
		        	
		        	ImageView textTweakInfo = (ImageView) findViewById(seekBarIds[i][4]);
		        	textTweakInfo.setOnClickListener(clickListener);
		        }
	        }
	        
        }
        
        Button buttonSave = (Button) findViewById(ViewIds.dz);
    	buttonSave.setOnClickListener(new SaveClickListener(this));
        
        Button buttonRestore = (Button) findViewById(ViewIds.br);
        buttonRestore.setOnClickListener(restoreClickListener);
        
    }

	@Override
	protected void onPause() {
		super.onPause();        
        
		// Rows that were never bound hold no kernel value, so nothing is written.
		if (!valuesBound)
			return;
		//save values
		String allValues = "";
	    // Megabytes back to pages: 1024 kB / 4 kB = 256 pages per MB, so progress 24 becomes 6144.
	    // With six rows the string is never empty when the trailing comma is cut.
	    for (int i=0; i<rowCount; i++) {
	    	SeekBar seekBar = (SeekBar) findViewById(seekBarIds[i][1]);
	    	allValues+=""+seekBar.getProgress()*256+",";
	    }
	    allValues = allValues.substring(0, allValues.length()-1); 
	    
	    new SaveTweaksTask(this, allValues).execute(new Void[0]);
        
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each handled menu item applies one preset table and returns true; any other item goes to
        // the superclass, whose result is returned.
        if (item.getItemId()==ViewIds.hG) {
        	applyValues(minSizeValues);
		} else if (item.getItemId()==ViewIds.eQ) {
			applyValues(tinySizeValues);
		} else if (item.getItemId()==ViewIds.eT) {
			applyValues(smallSizeValues);
		} else if (item.getItemId()==ViewIds.ch) {
			applyValues(mediumSizeValues);
		} else if (item.getItemId()==ViewIds.s) {
			applyValues(maxSizeValues);
		} else
		return super.onContextItemSelected(item);
        return true;
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The preset menu is inflated only for the save button; other views get just the
		// superclass menu.
		if (v.getId()==ViewIds.dz) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(MenuIds.i, menu);
		}
	}
	
	/**
	 * Sets each row's bar to the preset megabytes and its text to the same amount in kilobytes,
	 * skipping views that are not found. valuesBound is not changed, so presets are written on
	 * pause only if onCreate bound the rows.
	 */
	private void applyValues(int[] seekValues) {
		
		for (int i=0; i<rowCount; i++) {
			SeekBar seekBar = ((SeekBar)findViewById(seekBarIds[i][1]));
			if (seekBar!=null) {
				seekBar.setProgress(seekValues[i]);
			}
			TextView textTweakValue = (TextView) findViewById(seekBarIds[i][2]);
			if (textTweakValue!=null) {
				textTweakValue.setText(Formatter.formatSize(seekValues[i]*1024));
			}
		}
	}
}
