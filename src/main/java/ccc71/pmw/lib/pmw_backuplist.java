/*
 * Shows a table of backed-up and installed packages and runs install or move actions on the rows
 * the user selects. Each app row's view id indexes the parallel filePaths and labels arrays.
 * selectedViews holds the chosen rows and decides whether the selection and action views are
 * enabled. Context menus either change the selection, reload the table with a filter through
 * background tasks, or call runOperation, which starts one ActionThread or a BatchActionThread
 * behind a progress dialog. Static fields such as reloadPending, progressDialog and statusText are
 * shared with those threads and across instances of this screen.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.pmw.process.ShellCommand;

public class pmw_backuplist extends pmw_activity {
	float fontSize;
	int stripeColor;

	Button toggleButton;
	Button actionButton;
	Button clearButton;

	int highlightColor;
	int markedColor;

	/**
	 * Background colour for selected rows; selection itself is tracked in selectedViews, not read
	 * back from this colour.
	 */
	static int selectedColor = 1889575167;
	static int zeroValue = 0;
	/**
	 * Index of the name TextView inside each row, whose text colour drives the highlighted and
	 * marked selections.
	 */
	static int textColumn = 1;
	static int secondColumn = 2;
	static int bufferSize = 2048;
	/**
	 * Static request flag checked in onResume; reload clears it before loading.
	 */
	static boolean reloadPending = false;
	/**
	 * Static, so reload in any instance sees a running batch dialog and skips reloading while it
	 * is showing.
	 */
	static ProgressDialog progressDialog = null;
	static String statusText = "";
	static boolean pending = false;

	static Collator collator = Collator.getInstance(Locale.getDefault());

	AppInfoCache backupHelper;
	/**
	 * Indexed by row view id; recycleViews and getAppName return null for ids outside its range.
	 */
	String[] filePaths;
	String[] labels;
	String backupDir;
	View selectionView;
	View actionView;
	int scrollPosition = 0;
	AppFilter filter = AppFilter.All;

	/**
	 * Rows in the order the selection code added them; runOperation processes them in this order.
	 */
	ArrayList selectedViews = new ArrayList();
	boolean ascending = false;
	Handler uiHandler = new Handler();

	PackageManager packageManager = null;
	boolean paused = false;

	/**
	 * The listener field names differ from their class names. onCreate attaches each by field:
	 * selectionClick goes on the selection view, refreshClick on the action view, restoreClick on
	 * the toggle button, deleteClick on the action button and clearClick on the clear button.
	 */
	protected View.OnClickListener selectionClick = new InstallerLaunchClickListener(this);

	Handler progressHandler = new RestoreResultHandler(this);

	Handler resultHandler = new ProgressHandler(this);

	protected View.OnClickListener refreshClick = new ConfirmClickListener(this);

	protected View.OnClickListener restoreClick = new ToggleClickListener(this);

	private View.OnLongClickListener selectionLongClick = new ContextMenuLongClickListener(this);

	private View.OnLongClickListener toggleLongClick = new RowLongClickListener(this);

	private View.OnClickListener deleteClick = new FilterClickListener(this);

	private View.OnClickListener clearClick = new ShowShareDialogListener(this);
	View.OnClickListener filterClick = new BackupMenuClickListener(this);

	View.OnClickListener rowSelectClick = new RowSelectClickListener(this);
	private Handler listHandler = new BackupListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup is skipped when the activity is already finishing, which leaves the view fields
		// null.
		if (!isFinishing()) {
			// Library initialisation runs asynchronously and reports back through listHandler.
			LibInitializer.initAsync(this, listHandler);
			setContentView(LayoutIds.backup_list);

			selectionView = findViewById(ViewIds.selection);
			selectionView.setOnClickListener(selectionClick);
			// The long-click menu on the selection view is offered only outside expert mode and
			// when su is available.
			if ((!pmw_settings.isExpertMode(this)) && (ShellCommand.suAvailable)) selectionView.setOnLongClickListener(selectionLongClick);
			actionView = findViewById(ViewIds.action_view);
			actionView.setOnClickListener(refreshClick);
			toggleButton = (Button)findViewById(ViewIds.toggle_button);
			toggleButton.setOnClickListener(restoreClick);
			toggleButton.setOnLongClickListener(toggleLongClick);
			actionButton = (Button)findViewById(ViewIds.action_button);
			actionButton.setOnClickListener(deleteClick);
			clearButton = (Button)findViewById(ViewIds.clear_button);
			clearButton.setOnClickListener(clearClick);

			// This is only a short warning; the screen still loads when ADB is off.
			if (!PackageOps.isAdbEnabled(this)) Toast.makeText(this, getString(StringIds.adb_warning), Toast.LENGTH_SHORT).show();
			fontSize = pmw_settings.getFontSize(this);

			stripeColor = pmw_settings.getStripeColor(this);
			highlightColor = pmw_settings.getTitleHighlightColor(this);
			markedColor = pmw_settings.getMarkedColor(this);
		}
	}

	@Override
	protected void onPause() {
		ScrollView scroller = (ScrollView)findViewById(ViewIds.scroll_view);
		// The scroll offset is stored before pausing; without a scroll view the previous value is
		// kept.
		if (scroller != null) scrollPosition = scroller.getScrollY();
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// A reload requested while the screen was paused runs here.
		if (reloadPending) reload();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	final void reload()
	{
		reloadPending = false;
		paused = false;

		// Nothing is reloaded while a progress dialog is showing. Otherwise the controls are
		// disabled and the selection is dropped before the load starts.
		if ((progressDialog == null) || (!progressDialog.isShowing())) {
			findViewById(ViewIds.filter_button).setEnabled(false);
			selectionView.setEnabled(false);
			actionView.setEnabled(false);
			clearButton.setEnabled(false);
			selectedViews.clear();
			loadApps();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backupHelper = null;
		filePaths = null;
		labels = null;
		selectedViews.clear();
		System.gc();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		TableLayout baseLayout = (TableLayout)findViewById(ViewIds.app_table);
		int childCount = baseLayout.getChildCount();
		// Location items act on the selection, and the boolean chooses a move. menu_auto_move
		// passes AppLocation.Unknown, for which runOperation picks the list to refresh from the
		// app label.
		if (item.getItemId() == ViewIds.menu_auto_move)
			runOperation(AppLocation.Unknown, true);
		else if (item.getItemId() == ViewIds.menu_user)
			runOperation(AppLocation.User, false);
		else if (item.getItemId() == ViewIds.menu_system)
			runOperation(AppLocation.System, false);
		else if (item.getItemId() == ViewIds.menu_sd)
			runOperation(AppLocation.SD, false);
		else if (item.getItemId() == ViewIds.menu_sd_move)
			runOperation(AppLocation.SD, true);
		else if (item.getItemId() == ViewIds.menu_user_move)
			runOperation(AppLocation.User, true);
		else if (item.getItemId() == ViewIds.menu_system_move)
			runOperation(AppLocation.System, true);
		else if (item.getItemId() == ViewIds.menu_none_move)
			runOperation(AppLocation.None, true);
		else if (item.getItemId() == ViewIds.menu_show_user)
		{
			((Button)findViewById(ViewIds.filter_button)).setText(StringIds.show_user);
			// Filter items relabel the filter button, drop the selection and start a load task for
			// that subset.
			selectedViews.clear();
			new UserAppsLoadTask(this, baseLayout).execute();
		}
		else if (item.getItemId() == ViewIds.menu_show_system)
		{
			((Button)findViewById(ViewIds.filter_button)).setText(StringIds.show_system);
			selectedViews.clear();
			new SystemAppsLoadTask(this, baseLayout).execute();
		}
		else if (item.getItemId() == ViewIds.menu_show_all)
		{
			((Button)findViewById(ViewIds.filter_button)).setText(StringIds.show_all);
			selectedViews.clear();
			new AllAppsLoadTask(this, baseLayout).execute();
		}
		else if (item.getItemId() == ViewIds.menu_select_all)
		{
			selectedViews.clear();
			// Select-all takes only visible TableRows, skipping the detail views between them.
			for (int idx = 0; idx < childCount; idx++) {
				View currentRow = baseLayout.getChildAt(idx);
				if ((currentRow instanceof TableRow) && (currentRow.getVisibility() == View.VISIBLE)) {
					selectedViews.add(currentRow);
					currentRow.setBackgroundColor(selectedColor);
				}
			}
		}
		else if (item.getItemId() == ViewIds.menu_select_none)
		{
			selectedViews.clear();
			for (int idx = 0; idx < childCount; idx++) {
				View currentRow = baseLayout.getChildAt(idx);

				// Children come in pairs (app row, then detail view), so idx/2 picks the pair and
				// pairs alternate. For example, idx 0 and 1 get stripeColor, 2 and 3 get 0, and 4
				// and 5 get the stripe again. Select-none repaints every child this way, not only
				// rows.
				if ((idx / 2) % 2 == 0) currentRow.setBackgroundColor(stripeColor); else {
					currentRow.setBackgroundColor(0);
				}
			}
		}
		else if (item.getItemId() == ViewIds.menu_select_highlighted)
		{
			selectedViews.clear();
			for (int idx = 0; idx < childCount; idx++) {
				View currentView = baseLayout.getChildAt(idx);
				if ((currentView instanceof TableRow) && (currentView.getVisibility() == View.VISIBLE)) {
					TableRow currentRow = (TableRow)currentView;
					TextView nameView = (TextView)currentRow.getChildAt(textColumn);
					// A row counts as highlighted when its name colour equals highlightColor from
					// the settings; other visible rows are restriped.
					if (nameView.getTextColors().getDefaultColor() == highlightColor) {
						selectedViews.add(currentRow);
						currentRow.setBackgroundColor(selectedColor);
					} else if ((idx / 2) % 2 == 0) currentRow.setBackgroundColor(stripeColor); else {
						currentRow.setBackgroundColor(0);
					}
				}
			}
		}
		else if (item.getItemId() == ViewIds.menu_select_marked)
		{
			selectedViews.clear();
			for (int idx = 0; idx < childCount; idx++) {
				View currentView = baseLayout.getChildAt(idx);
				if ((currentView instanceof TableRow) && (currentView.getVisibility() == View.VISIBLE)) {
					TableRow currentRow = (TableRow)currentView;
					TextView nameView = (TextView)currentRow.getChildAt(textColumn);
					if (nameView.getTextColors().getDefaultColor() == markedColor) {
						selectedViews.add(currentRow); 
						currentRow.setBackgroundColor(selectedColor);
					} else if ((idx / 2) % 2 == 0) currentRow.setBackgroundColor(stripeColor); else {
						currentRow.setBackgroundColor(0);
					}
				}
			}
		}
		else if (item.getItemId() == ViewIds.menu_select_archived)
		{
			selectedViews.clear();
			for (int idx = 0; idx < childCount; idx++) {
				View currentView = baseLayout.getChildAt(idx);
				//even rows: app info; odd: archive 
				if ((currentView instanceof TableRow) && (currentView.getVisibility() == View.VISIBLE)) {
					TableRow currentRow = (TableRow)currentView;
					// A positive id on the detail view that follows a row marks the row as
					// archived. At the last child getChildAt returns null, so that row is left
					// untouched.
					currentView = baseLayout.getChildAt(idx + 1);
					if (currentView instanceof TextView) {
						if (currentView.getId() > 0) {
							selectedViews.add(currentRow); 
							currentRow.setBackgroundColor(selectedColor);
						} else if ((idx / 2) % 2 == 0) currentRow.setBackgroundColor(stripeColor); else {
							currentRow.setBackgroundColor(0);
						}
					}
				}
			}
		}

		// Every branch ends here, so the selection and action views are enabled exactly when at
		// least one row is selected.
		if (selectedViews.size() != 0) {
			actionView.setEnabled(true);
			selectionView.setEnabled(true);
		} else {
			actionView.setEnabled(false);
			selectionView.setEnabled(false);
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Three menus: the toggle menu for the toggle button, and the install menu for the
		// selection view, where the SD items need ADB and auto move needs expert mode. Any other
		// view gets the row menu with its row-only items removed.
		if (v == toggleButton)
			getMenuInflater().inflate(MenuIds.toggle_menu, menu);
		else if (v == selectionView) {
			getMenuInflater().inflate(MenuIds.install_menu, menu);
			if (!PackageOps.isAdbEnabled(this)) {
				menu.removeItem(ViewIds.menu_sd_move);
				menu.removeItem(ViewIds.menu_sd);
			}
			if (!pmw_settings.isExpertMode(this)) menu.removeItem(ViewIds.menu_auto_move);
		}
		else {
			getMenuInflater().inflate(MenuIds.app_row_menu, menu);
			menu.removeItem(ViewIds.menu_row_hidden);
			menu.removeItem(ViewIds.menu_row_unavailable);
			menu.removeItem(ViewIds.menu_row_inapplicable);
			if (!ShellCommand.suAvailable) menu.removeItem(ViewIds.menu_show_user);
		}
	}

	final void loadApps()
	{
		// The PackageManager is fetched once and kept for later loads.
		if (packageManager == null) packageManager = getPackageManager();
		((Button)findViewById(ViewIds.filter_button)).setEnabled(false);
		new BackupListPopulator(this).execute();
	}

	final void startArchiveScan()
	{
		StorageAnalyzer scanResult = new StorageAnalyzer();
		ArrayList archives = new ArrayList();
		ArrayList archiveLabels = new ArrayList();
		new PackageListTask(this, archives, archiveLabels, scanResult).execute();
	}

	final void runOperation(AppLocation destination, boolean move)
	{
		int count = selectedViews.size();
		// Every operation marks the other app screens as stale. User and SD destinations refresh
		// the user list and System refreshes the system list.
		pmw_easy_apps.needsReload = true;
		pmw_event_apps.needsLoad = true;
		if ((destination == AppLocation.SD) || (destination == AppLocation.User)) {
			pmw_applist.reloadUser = true;
		} else if (destination == AppLocation.System) {
			pmw_applist.reloadSystem = true;
		}
		// Any count other than one, zero included, takes the batch path. Paths and labels are
		// gathered first, then a dialog with a maximum equal to the count is shown. The shared
		// pending flag and statusText are reset before the worker starts.
		if (count != 1) {
			ArrayList apks = new ArrayList();
			ArrayList appLabels = new ArrayList();
			for (int idx = 0; idx < count; idx++) {
				apks.add(recycleViews((View)selectedViews.get(idx)));
				appLabels.add(getAppName((View)selectedViews.get(idx)));
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setOwnerActivity(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(StringIds.batch_title);
			progressDialog.setCancelable(false);
			progressDialog.setIcon(DrawableIds.ic_batch);
			progressDialog.setMessage(getString(StringIds.progress_message));
			progressDialog.setProgress(0);
			progressDialog.setMax(count);
			progressDialog.show();
			pending = false;

			TextView progressLabel = (TextView)progressDialog.findViewById(android.R.id.message);
			if (progressLabel != null) {
				progressLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				progressLabel.setLines(2);
			}
			statusText = "";

			Thread installer = new BatchActionThread(this, count, apks, appLabels, destination, move);
			installer.setPriority(Thread.MIN_PRIORITY);
			installer.start();
		} else {
			String selected = recycleViews((View)selectedViews.get(0));
			Log.w("process_monitor_widget", "Selected apk (" + ((View)selectedViews.get(0)).getId() + ") " + selected);
			String appLabel = getAppName((View)selectedViews.get(0));
			// Without a label the system path prefix stands in, so the Unknown case below
			// refreshes the system list.
			if (appLabel == null) appLabel = PackageOps.systemAppPath;

			// For Unknown, the list to refresh depends on the label: a label starting with
			// systemAppPath means the system list, anything else the user list.
			if (destination == AppLocation.Unknown) {
				if (appLabel.startsWith(PackageOps.systemAppPath))
					pmw_applist.reloadSystem = true;
				else
					pmw_applist.reloadUser = true;
			} else {
				if ((destination == AppLocation.User) || (destination == AppLocation.SD))
					pmw_applist.reloadUser = true;
				else if (destination == AppLocation.System) {
					pmw_applist.reloadSystem = true;
				}
			}
			Thread installer = new ActionThread(this, selected, destination, appLabel, move);
			installer.setPriority(Thread.MIN_PRIORITY);
			installer.start();
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false and leaving the
	 * rest. A plain file or an empty directory is simply deleted, and the result is that of the
	 * final delete.
	 */
	static boolean deleteRecursive(File failed) {
		boolean res = false;
		if (failed.isDirectory()) {
			String[] children = failed.list();
			for (int i = 0; i < children.length; i++) {
				res = deleteRecursive(new File(failed, children[i]));
				if (!res)
					return res;
			}
		}
		return failed.delete();
	}

	final String recycleViews(View currentView) {
		int viewId = currentView.getId();
		// The view id is the index into filePaths; a negative id, such as View.NO_ID for a view
		// without one, gives null.
		if ((viewId >= 0) && (viewId < filePaths.length))
			return filePaths[viewId];
		return null;
	}
	private String getAppName(View currentView) {
		int viewId = currentView.getId();
		// The bound is checked against filePaths while labels is read at the same index, so both
		// arrays need equal length.
		if ((viewId >= 0) && (viewId < filePaths.length))
			return labels[viewId];
		return null;
	}

	final void updateToggleButton()
	{
		// ascending only picks the toggle button's icon and text here.
		if (ascending) {
			toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_toggle_on, 0, 0);
			toggleButton.setText(StringIds.toggle_on);
		} else {
			toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_toggle_off, 0, 0);
			toggleButton.setText(StringIds.toggle_off);
		}
	}
}
