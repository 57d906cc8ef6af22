/*
 * Sets up an activity that loads a list of applications in the background. onCreate reads two
 * string arrays, shows toasts when the license check or root is missing, and raises the static
 * needsLoad flag. On the next onResume it inflates the layout and, under lock, starts an
 * AppListLoadTask on BackgroundTask.threadPoolExecutor. onDestroy cancels that task under the same
 * lock before clearing the table and the item list.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.Toast;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class pmw_event_apps extends pmw_activity {
	String[] titles;
	String[] values;
	ArrayList items = new ArrayList();
	public ApplicationInfo appInfo = null;
	PackageManager packageManager = null;
	
	/**
	 * Guards loadTask so that starting it in onResume and cancelling it in onDestroy cannot
	 * interleave.
	 */
	Object lock = new Object();
	BackgroundTask loadTask = null;
	
	boolean licensed;
	
	/**
	 * Static, so it is built once, with the default locale current at class load, and later locale
	 * changes do not update it.
	 */
	static Collator collator = Collator.getInstance(Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titles =  getResources().getStringArray(R.array.list_entries);
		values = getResources().getStringArray(R.array.list_action_values);		

		// Stored so that the check is done once per creation; only a toast follows when it is
		// false.
		licensed = PackageOps.isAdbEnabled(this);  
		
		if (licensed == false) {
			Toast.makeText(this, getString(R.string.function_requires_license), Toast.LENGTH_SHORT).show();
		}
		if (ShellCommand.suAvailable == false) {
			Toast.makeText(this, getString(R.string.function_requires_root), Toast.LENGTH_SHORT).show();
		}			
		
		needsLoad = true;
	}

	/**
	 * Static, so it is shared by every instance; onCreate sets it and the first onResume clears
	 * it, so later resumes do not reload.
	 */
	static boolean needsLoad = false;
	
	@Override
	protected void onPause() {
		super.onPause();
	}	

	@Override
	protected void onResume() {
		super.onResume();
                
		if (needsLoad) {
			setContentView(R.layout.activity_generic_two_items);
			
			// Fetched lazily and then kept for the life of the instance.
			if (packageManager == null)
				packageManager = getPackageManager();
			
			synchronized(lock) {
				loadTask = new AppListLoadTask(this).executeOnExecutor(BackgroundTask.threadPoolExecutor, new Void[0]);
			}
			needsLoad = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The task is cancelled before the views and items it may still use are cleared.
		synchronized(lock) {
			if (loadTask != null)
				loadTask.cancel();
		}
		TableLayout itemTable = (TableLayout)findViewById(R.id.list_table);
		if (itemTable != null)
			itemTable.removeAllViews();
		
		items.clear();
		
		System.gc();
		
		// super.onDestroy runs last, after the local cleanup.
		super.onDestroy();
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	View.OnClickListener itemClickListener = new ToggleRowsClickListener(this);
			
	View.OnLongClickListener itemLongClickListener = new ProcessDetailsLongClick(this);

	View.OnClickListener checkClickListener = new DescriptionToastClick(this);
	
	View.OnClickListener actionClickListener = new TagToastClick(this);
	
	protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new FreezeToggleListener(this);
	
	Handler updateHandler = new AppStateHandler(this);
}
