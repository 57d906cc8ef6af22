/*
 * Shows the installed applications of one kind, user or system, chosen by the "user" intent extra,
 * in a table whose children come in pairs: a TableRow holding the app's columns, followed by a
 * companion view whose id carries a per-app number. Each row's own id is its index into appList.
 * Selection changes go through setButtonsEnabled, which switches on either the single-app or the
 * multi-app group of controls. Loading, refreshing and sorting run in tasks and minimum-priority
 * threads that report back through the handlers held as fields. The static fields are shared by
 * every instance, so the user and system tabs see the same caches and sort state, and destroying
 * either one clears them.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.PlatformCompat;

/**
 * @brief Application tab. Lists installed applications.
 */
public class pmw_applist extends pmw_activity {
    /**
     * Apps shown in the table, where a row's view id is its index here; the lookups below check
     * that index against the size before using it.
     */
    List<ApplicationInfo> appList = null;
    View selectedView = null;
    /**
     * Rows currently highlighted. When single-app buttons are re-enabled, the first one becomes
     * selectedView. initLayout and every sort menu entry clear it.
     */
    ArrayList<View> selectedRows = new ArrayList<View>();
    public ApplicationInfo selectedApp = null;
    PackageManager packageManager = null;
    Bitmap iconBitmap = null;
    int scrollPosition;
    /**
     * True for the user-app list and false for the system-app list; onResume reads it from the
     * intent each time, defaulting to true.
     */
    boolean userMode = true;
    boolean paused = false;
    /**
     * Background painted on selected rows; a colour of 0 removes the highlight again.
     */
    static int selectedColor = 0x70a0a0ff;
    /**
     * Sort keys passed to sortedRowIndexes. The non-negative ones double as a child position
     * inside a TableRow: the name text is child 1, and the fallback branch reads the id of child
     * sortBy. The negative ones select branches that compare view ids instead of a column.
     */
    static int sortNone = 0;
    static int sortByName = 1;
    static int sortByType = 2;
    static int sortBySize = 3;
    static int sortByFlag = -1;
    static int sortByIdAscending = -2;
    static int sortByIdDescending = -3;
    static boolean sortAscending = true;
    static boolean showAll = true;
    /**
     * Static caches shared by all instances of this activity; onDestroy sets them to null.
     */
    static ArrayList<ApplicationInfo> cachedItems = null;
    static ArrayList<ApplicationInfo> cachedRows = null;
    static ArrayList<Boolean> cachedIds = null;
    /**
     * Shared progress dialog; onResume starts no refresh while it is showing.
     */
    static ProgressDialog progressDialog1 = null;
    static boolean busyWithSort = false;
    /**
     * Set by the backup screens when an install or uninstall changed the user or system apps, so
     * the tab lists them again on its next resume.
     */
    static boolean reloadUser = false;
    static boolean reloadSystem = false;
    /**
     * True once a batch step reports that it wrote to /system, which asks for a reboot.
     */
    static boolean batchWritable = false;


    View refreshView,filterView,moreView,sortToggleView,deleteView,selectAllView;
    Button actionButton,menuButton;
    View toolbarView,backView;
    /**
     * Enables controls in two groups: state covers actions on one app and state_long_press covers
     * actions on several. With root the delete control belongs to the multi-app group, without
     * root to the single-app group. The selection handlers pass (size == 1, size > 1), so those
     * calls never turn on both groups.
     */
    private void setButtonsEnabled (boolean state, boolean state_long_press) {
        backView.setEnabled(state);
        refreshView.setEnabled(state);
        filterView.setEnabled(state);
        sortToggleView.setEnabled(state);
        selectAllView.setEnabled(state_long_press);
        if (ShellCommand.suAvailable)
            deleteView.setEnabled(state_long_press);
        else
            deleteView.setEnabled(state);
        moreView.setEnabled(state_long_press);
        actionButton.setEnabled(state);
        toolbarView.setEnabled(state_long_press);
        // selectedApp is refreshed from the first selected row only when single-app actions are
        // being turned on.
        if (state == true) {
            if (selectedRows.size()>0) {
                selectedView = selectedRows.get(0);
                int index = selectedView.getId();
                // A row id outside the current appList leaves selectedApp at its previous value.
                if (index >= 0 && appList != null && index < appList.size())
                    selectedApp = appList.get(index);
                // The action button stays off when the selected app is this package itself.
                if (selectedApp != null && selectedApp.packageName != null && selectedApp.packageName.compareTo(getPackageName()) == 0) {
                    actionButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Package-visible static wrapper, so other classes in the package can reach the private
     * setButtonsEnabled.
     */
    static void enableButtons(pmw_applist activity, boolean state, boolean state_long_press) {
        activity.setButtonsEnabled(state, state_long_press);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; nothing else is set up then.
        if (isFinishing()) return;
        // Initialisation runs asynchronously and reports to buttonVisibilityHandler.
        LibInitializer.initAsync(this, buttonVisibilityHandler);
        if (!PackageOps.isAdbEnabled(this)) {
            Toast.makeText(this,getString(StringIds.adbRequired),Toast.LENGTH_SHORT).show();
        }
        // A new instance starts at the top of the list; onPause later records the real offset.
        scrollPosition = 0;
        packageManager = getPackageManager();
    }
    
    protected void onPause()
    {
        // Keeps the list's vertical scroll offset across the pause, when the scroll view exists.
        ScrollView sc = (ScrollView)findViewById(ViewIds.appScroll);
        if (sc != null)
            scrollPosition = sc.getScrollY();
        super.onPause();
        
        // The loader field's note says a loader that sees this flag clears itself.
        paused = true;
    }

    protected void onResume() {
        super.onResume();
        
        paused = false;
        // Read again on every resume, so the same class serves both the user list and the system
        // list depending on the extra.
        userMode = getIntent().getBooleanExtra("user", true);
        // update the view asynchronously
        if (progressDialog1 == null || progressDialog1.isShowing() == false) {
            new RefreshAppListTask(this).execute();
        }
    }


    protected void onDestroy() {
        // Releases the icon bitmap's memory explicitly before the activity goes away.
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
        super.onDestroy();
        // Drops both instance references and the static caches. Because the statics are shared,
        // this also empties the caches of any other instance of this list. System.gc is only a
        // hint to the runtime.
        infoCache = null;
        cachedItems = null;
        cachedRows = null;
        cachedIds = null;
        progressDialog1 = null;
        selectedView = null;
        selectedRows.clear();
        appList = null;
        System.gc();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same rule as initLayout: on screens that are not large, the content pane is laid out
        // side by side in landscape and stacked in portrait. Large screens keep the layout as
        // inflated.
        if (!PlatformCompat.getInstance().isLargeScreen(this)) {
            View view = findViewById(ViewIds.contentLayout);
            if (view instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout)view;
                if (ll != null) {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        ll.setOrientation(LinearLayout.VERTICAL);
                }
            }
        }
    }

    /**
     * Locale-aware comparison of app names, fixed to the default locale when the class loads.
     */
    static Collator collator = Collator.getInstance(Locale.getDefault());

    /**
     * Returns pair indexes (child index / 2) in display order, built by repeated selection. Each
     * pass scans every unplaced pair and appends the best one, so the work grows with the square
     * of the row count, and contains() adds a further factor. Rows must sit at even child
     * positions with their companion view right after them. On any exception the error is logged
     * and the partial list gathered so far is returned.
     */
    static ArrayList sortedRowIndexes(TableLayout tb, int sortBy) {
        ArrayList sortedRows = new ArrayList();
        int count = tb.getChildCount();
        try {
            if (sortBy == sortByName) {
                // Ascending by the name text in child sortByName of each row, compared with the
                // collator.
                for (int q=0; q<count; q+=2) {
                    String prev = null;
                    int cur = 0;
                    for (int k=0; k<count; k+=2) {
                        if (sortedRows.contains(k/2) == true) continue;
                        TableRow row = getRow(tb, k);
                        if (row != null) {
                            TextView tv = (TextView)row.getChildAt(sortByName);
                            String val = (String)tv.getText();
                            if (prev == null) {
                                prev = val;
                                cur = k;
                            }
                            else {
                                if (collator.compare(val, prev) < 0) {
                                    prev = val;
                                    cur = k;
                                }
                            }
                        }
                    }
                    sortedRows.add(cur/2);
                }
                return sortedRows;
            }
            else if (sortBy == sortByIdAscending) {
                // Ascending by the companion view's id, ties broken by name ascending. Starting
                // prev at Integer.MAX_VALUE lets any smaller id win the pass.
                for (int q=0; q<count; q+=2) {
                    int prev = Integer.MAX_VALUE;
                    String prevName = "\u00ff";
                    int cur = 0;
                    for (int k=0; k<count; k+=2) {
                        if (sortedRows.contains(k/2) == true) continue;
                        TableRow tr = getRow(tb, k);
                        if (tr != null) {
                            int vid = tb.getChildAt(k+1).getId();
                            TextView tv = (TextView)tr.getChildAt(sortByName);
                            String val = (String)tv.getText();
                            if (vid < prev || (vid == prev && collator.compare(val, prevName) < 0)) {
                                prev = vid;
                                prevName = val;
                                cur = k;
                            }
                        }
                    }
                    sortedRows.add(cur/2);
                }
            }
            else if (sortBy == sortByIdDescending) {
                // Descending by the companion view's id, ties broken by name ascending.
                for (int q=0; q<count; q+=2) {
                    int prev = Integer.MIN_VALUE;
                    String prevName = "\u00ff";
                    int cur = 0;
                    for (int k=0; k<count; k+=2) {
                        if (sortedRows.contains(k/2) == true) continue;
                        TableRow tr = getRow(tb, k);
                        if (tr != null) {
                            int vid = tb.getChildAt(k+1).getId();
                            TextView tv = (TextView)tr.getChildAt(sortByName);
                            String val = (String)tv.getText();
                            if (vid > prev || (vid == prev && collator.compare(val, prevName) < 0)) {
                                prev = vid;
                                prevName = val;
                                cur = k;
                            }
                        }
                    }
                    sortedRows.add(cur/2);
                }
            }
            else if (sortBy == sortByFlag) {
                // Descending by the id stored on the name text view, ties broken by name
                // ascending. Example with flag ids 1, 0, 1 and names "b", "a", "c": pass one picks
                // pair 0 because "b" sorts before "c", pass two picks pair 2, pass three picks
                // pair 1, giving [0, 2, 1].
                for (int q=0; q<count; q+=2) {
                    int prev = -2;
                    String prevName = "\u00ff";
                    int cur = 0;
                    for (int k=0; k<count; k+=2) {
                        if (sortedRows.contains(k/2) == true) continue;
                        TableRow row = getRow(tb, k);
                        if (row != null) {
                            TextView tv = (TextView)row.getChildAt(sortByName);
                            int fval = tv.getId();
                            String val = (String)tv.getText();
                            if (fval > prev || (fval == prev && collator.compare(val, prevName) < 0)) {
                                prev = fval;
                                prevName = val;
                                cur = k;
                            }
                        }
                    }
                    sortedRows.add(cur/2);
                }

            }
            else {
                // Fallback for the other keys: reads the id of child sortBy in each row as a
                // number and orders the rows descending. A tie keeps the earlier row, since only a
                // strictly greater value replaces the pick. Example: ids 5, 9, 5 give [1, 0, 2].
                ArrayList sizes = new ArrayList();
                int max = 0;
                int maxIndex = 0;
                for (int k=0; k<count; k+=2) {
                    TableRow row = getRow(tb, k);
                    if (row != null) {
                        int vid = row.getChildAt(sortBy).getId();
                        sizes.add(vid);
                    }
                }
                // From here the indexes are positions in sizes, which match pair indexes only
                // while every even child is a TableRow.
                int cnt = sizes.size();
                for (int k=0; k<cnt; ++k) {
                    maxIndex = -1;
                    max = Integer.MIN_VALUE;
                    for (int q=0; q<cnt; ++q) {
                        int value = (Integer)sizes.get(q);
                        if (sortedRows.contains(q) == true) continue;
                        if (maxIndex < 0 || value > max) {
                            max = value;
                            maxIndex = q;
                        }
                    }
                    sortedRows.add(maxIndex);
                }
                return sortedRows;
            }
        }
        catch (Exception e) {
            Log.e("process_monitor_widget", "Error sorting rows", e);
        }
        return sortedRows;
    }
    
    static void sortRowsAsync(Handler handler, TableLayout tb, ArrayList sortedProcessRows) {
        // An empty order means there is nothing to move.
        if (sortedProcessRows.size() == 0) return; //nothing to do here
        // The rows are reordered on a minimum-priority RowSortThread, which reports through
        // handler.
        RowSortThread thread = new RowSortThread(tb, sortedProcessRows, handler);
        thread.setPriority (Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Each sort entry relabels the filter button, drops the selection, disables both button groups
     * and starts its task, then returns true. The selection entries walk every table child, not
     * only the even ones. getRow yields null for the companion views, and rows with one child or
     * fewer are skipped.
     */
    public boolean onContextItemSelected(MenuItem item) {
        TableLayout tb = (TableLayout)findViewById(ViewIds.appTable);
        int count = tb.getChildCount();
        // These three ids reach pmw_activity through the super call at the end.
        if (item.getItemId() == ViewIds.inheritedMenuFirst || item.getItemId() == ViewIds.inheritedMenuSecond || item.getItemId() == ViewIds.inheritedMenuThird) {
            // left to the base class
        }
        else if (item.getItemId() == ViewIds.moveToSdItem) {
            showConfirmDialog(AppLocation.SD);
        }
        else if (item.getItemId() == ViewIds.moveToSystemItem) {
            showConfirmDialog(AppLocation.System);
        }
        else if (item.getItemId() == ViewIds.moveToUserItem) {
            showConfirmDialog(AppLocation.User);
        }
        else if (item.getItemId() == ViewIds.sortTableItemV) {
            Button customActBtn = (Button)findViewById(ViewIds.filterLabelButton);
            customActBtn.setText(StringIds.sortTableLabelV);
            selectedRows.clear();
            setButtonsEnabled(false,false);
            
            SortBySizeTask stt = new SortBySizeTask (this, tb);
            stt.execute();
            return true;
        }
        else if (item.getItemId() == ViewIds.sortTableItemW) {
            Button customActBtn = (Button)findViewById(ViewIds.filterLabelButton);
            customActBtn.setText(StringIds.sortTableLabelW);
            selectedRows.clear();
            setButtonsEnabled(false,false);
            SortByDataTask stt = new SortByDataTask (this, tb);
            stt.execute();
            return true;
        }
        else if (item.getItemId() == ViewIds.sortTableItemU) {
            Button customActBtn = (Button)findViewById(ViewIds.filterLabelButton);
            customActBtn.setText(StringIds.sortTableLabelU);
            selectedRows.clear();
            setButtonsEnabled(false,false);
            SortByNameTask stt = new SortByNameTask (this, tb);
            stt.execute();
            return true;
        }
        else if (item.getItemId() == ViewIds.sortTableItemX) {
            Button customActBtn = (Button)findViewById(ViewIds.filterLabelButton);
            customActBtn.setText(StringIds.sortTableLabelX);
            selectedRows.clear();
            setButtonsEnabled(false,false);
            SortByDateTask stt = new SortByDateTask (this, tb);
            stt.execute();
            return true;
        }
        else if (item.getItemId() == ViewIds.sortTableItemY) {
            Button customActBtn = (Button)findViewById(ViewIds.filterLabelButton);
            customActBtn.setText(StringIds.sortTableLabelY);
            selectedRows.clear();
            setButtonsEnabled(false,false);
            SortByCacheTask stt = new SortByCacheTask (this, tb);
            stt.execute();
            return true;
        }
        else if (item.getItemId() == ViewIds.selectAllItem) {
            selectedRows.clear();
            // Selects every row with more than one child. Exactly one such row enables the
            // single-app group, and more than one enables the multi-app group.
            for (int k=0; k<count; ++k) {
                TableRow row = getRow(tb, k);
                if (row != null && row.getChildCount()>1) {
                    selectedRows.add(row);
                    row.setBackgroundColor (selectedColor);
                }
            }
            setButtonsEnabled(selectedRows.size()==1,selectedRows.size()>1);
            return true;
        }
        else if (item.getItemId() == ViewIds.selectNoneItem) {
            selectedRows.clear();
            // Clears the highlight on every child, rows and companion views alike.
            for (int k=0; k<count; ++k) {
                View v = tb.getChildAt(k);
                v.setBackgroundColor (0);
            }
            setButtonsEnabled(false,false);
            return true;
        }
        else if (item.getItemId() == ViewIds.selectMarkedItem) {
            selectedRows.clear();
            // A row counts as marked when its companion view has a negative id. Unmarked rows lose
            // their highlight in the same pass.
            for (int k=0; k<count; ++k) {
                TableRow row = getRow(tb, k);
                if (row == null) continue;
                View item2 = tb.getChildAt(k+1);
                if (row.getChildCount()<=1) continue;
                if (item2.getId() < 0) {
                    selectedRows.add(row);
                    row.setBackgroundColor (selectedColor);
                }
                else {
                    row.setBackgroundColor (0);
                }
            }
            setButtonsEnabled(selectedRows.size()==1,selectedRows.size()>1);
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == menuButton) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuIds.menuButtonMenu, menu);
        }
        else if (v == toolbarView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuIds.moveMenu, menu);
            // The move menu drops the destination that matches the app's current place. A system
            // app loses move-to-system, an app on asec loses move-to-SD, and any other app loses
            // move-to-user.
            if (selectedApp != null) {
                if (PackageOps.isSystemApp(selectedApp))
                    menu.removeItem(ViewIds.moveToSystemItem);
                else if (PackageOps.isOnAsec(selectedApp))
                    menu.removeItem(ViewIds.moveToSdItem);
                else
                    menu.removeItem(ViewIds.moveToUserItem);
            }
            else if (userMode == false)
                menu.removeItem(ViewIds.moveToSystemItem);
        }
        else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuIds.appMenu, menu);
            // hiddenAppMenuItem is always removed from this list's menu. Without root, the W and V
            // sort entries are removed as well.
            menu.removeItem(ViewIds.hiddenAppMenuItem);
            if (ShellCommand.suAvailable == false) {
                // these entries need root
                menu.removeItem(ViewIds.sortTableItemW);
                menu.removeItem(ViewIds.sortTableItemV);
            }
        }
    }

    /**
     * Rebuilds the content view and rebinds every control. Any row views held before this are no
     * longer in the layout, so the selection is cleared at the end. Without root, the action,
     * toolbar and more controls are hidden in both modes, and the system list also hides menu,
     * delete and select-all.
     */
    static void initLayout(pmw_applist activity) {
        activity.setContentView(LayoutIds.appListLayout);
        activity.refreshView = activity.findViewById(ViewIds.refreshButton);
        activity.sortToggleView = activity.findViewById(ViewIds.sortToggleButton);
        activity.deleteView = activity.findViewById(ViewIds.deleteButton);
        activity.moreView = activity.findViewById(ViewIds.moreButton);
        activity.filterView = activity.findViewById(ViewIds.filterView);
        activity.backView = activity.findViewById(ViewIds.backButton);
        activity.menuButton = (Button)activity.findViewById(ViewIds.menuButton);
        activity.selectAllView = activity.findViewById(ViewIds.selectAllButton);
        activity.toolbarView = activity.findViewById(ViewIds.toolbarButton);
        activity.actionButton = (Button)activity.findViewById(ViewIds.actionButton);
        activity.refreshView.setOnClickListener(activity.launchListener);
        activity.sortToggleView.setOnClickListener(activity.sortToggleListener);
        activity.deleteView.setOnClickListener(activity.uninstallClickListener);
        activity.moreView.setOnClickListener(activity.uninstallListener);
        activity.filterView.setOnClickListener(activity.launchAndKillListener);
        activity.backView.setOnClickListener(activity.processDetailsListener);
        activity.menuButton.setOnClickListener(activity.toggleFlagListener);
        activity.menuButton.setOnLongClickListener(activity.longClickMenuListener);
        activity.selectAllView.setOnClickListener(activity.backupSelectedListener);
        activity.toolbarView.setOnClickListener(activity.locationListener);
        activity.actionButton.setOnClickListener(activity.packageActionListener);
        activity.actionButton.setOnLongClickListener(activity.processDetailsLongListener);
        if (!ShellCommand.suAvailable) {
            activity.actionButton.setVisibility(View.GONE);
            if (!activity.userMode)
                activity.menuButton.setVisibility(View.GONE);
            activity.toolbarView.setVisibility(View.GONE);
            if (!activity.userMode)
                activity.deleteView.setVisibility(View.GONE);
            activity.moreView.setVisibility(View.GONE);
            if (!activity.userMode)
                activity.selectAllView.setVisibility(View.GONE);
        }
        if (!PlatformCompat.getInstance().isLargeScreen(activity)) {
            View view = activity.findViewById(ViewIds.contentLayout);
            if (view instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout)view;
                if (ll != null) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        ll.setOrientation(LinearLayout.VERTICAL);
                }
            }
        }
        activity.selectedRows.clear();
    }

    /**
     * Checks whether appList still mirrors the installed apps of the current mode, in the same
     * order. Returns the number matched when each installed app of this kind equals the next
     * appList entry by uid and package name. Returns -1 at the first mismatch, or when more such
     * apps are installed than appList holds, and 0 if appList is null or anything throws. Example:
     * installed user apps A, B, C give -1 against [A, B] and 3 against [A, B, C]. Against [A, B,
     * C, D] the result is also 3, so a result below appList's size also means a difference.
     */
    final int matchingAppCount() {
        int currentCount = 0;
        try {
            List packages = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
            // Reading the field once keeps the same list for the whole loop, even if appList is
            // replaced meanwhile.
            List temp = appList;
            if (temp == null) return 0;
            int count = packages.size();
            for (int index = 0; index<count; ++index) {
                ApplicationInfo applicationInfo = (ApplicationInfo)packages.get(index);
                // count only system apps in system mode and only user apps in user mode
                boolean aSystemApp = PackageOps.isSystemApp(applicationInfo);
                // System apps are counted only in system mode and user apps only in user mode; the
                // other kind is skipped without advancing currentCount.
                if ((aSystemApp == true && userMode == false) || (aSystemApp == false && userMode == true)) {
                    if (temp != null && temp.size() > currentCount) {
                        ApplicationInfo ai = (ApplicationInfo)temp.get(currentCount);
                        if (applicationInfo.uid == ai.uid && applicationInfo.packageName.equals(ai.packageName)) {
                            ++currentCount;
                        }
                        else return -1;
                    }
                    else return -1;
                }
            }
        }
        catch (Exception e) {
            return 0;
        }
        return currentCount;
    }

    /**
     * The filter label button stays disabled while LoadAppListTask runs.
     */
    static void startAppListLoad(pmw_applist activity) {
        ((Button)activity.findViewById(ViewIds.filterLabelButton)).setEnabled(false);
        new LoadAppListTask(activity).execute();
    }

    static void startAppListThread(pmw_applist activity) {
        List list = activity.appList;
        // Nothing starts before appList exists. Otherwise the list is handed to an AppListLoader
        // running at minimum priority.
        if (list != null) {
            AppListLoader thread = new AppListLoader(activity, list);
            thread.setPriority (Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Asks for confirmation before moving the selected rows to loc. Rows whose id falls outside
     * appList are left out of selectedApps, so appCount can be smaller than count, and both values
     * go to MoveConfirmListener. The package names appear in the message only when more than one
     * row is selected.
     */
    final void showConfirmDialog(AppLocation loc) {
        int resid = StringIds.confirmMoveToSystem;
        if (loc == AppLocation.SD)
            resid = StringIds.confirmMoveToSd;
        else if (loc == AppLocation.User)
            resid = StringIds.confirmMoveToUser;
        int count = selectedRows.size();
        String msg = "";
        ArrayList selectedApps = new ArrayList();
        for (int k=0; k<count; ++k) {
            View row = selectedRows.get(k);
            int index = row.getId();
            if (index < 0 || index >= appList.size()) continue;
            selectedApps.add(appList.get(index));
            msg += "\n    " + appList.get(index).packageName;
        }
        int appCount = selectedApps.size();
        new AlertDialog.Builder(this).setMessage(getString(resid)+(count<=1 ? "" : msg))
            .setPositiveButton(android.R.string.yes, new MoveConfirmListener(this, count, loc, appCount, selectedApps))
            .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Shows toggleState on menuButton through its top icon and its label.
     */
    static void updateMenuButton(pmw_applist activity) {
        if (activity.toggleState) {
            activity.menuButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.toggleOnIcon, 0, 0);
            activity.menuButton.setText(StringIds.toggleOnLabel);
        }
        else {
            activity.menuButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.toggleOffIcon, 0, 0);
            activity.menuButton.setText(StringIds.toggleOffLabel);
        }
    }

    /**
     * Returns null for any child that is not a TableRow, such as a companion view or an index past
     * the end, where getChildAt gives null.
     */
    static TableRow getRow(TableLayout tb, int index) {
        View child = tb.getChildAt(index);
        return child instanceof TableRow ? (TableRow)child : null;
    }

    /**
     * Created with the activity, so it posts to the thread that builds the activity.
     */
    Handler uiHandler = new Handler();
    AppInfoCache infoCache;
    /**
     * The running AppListLoader; a loader that sees the activity paused clears it.
     */
    AppListLoader loader;

    /**
     * On/off state that updateMenuButton displays.
     */
    boolean toggleState = false;

    /**
     * Each listener and handler below is created with the instance and holds the activity.
     * initLayout attaches the listeners to the controls.
     */
    protected View.OnClickListener launchListener = new LaunchPackageListener(this);

    protected View.OnClickListener uninstallListener = new UninstallSelectedClickListener(this);

    Handler moveResultHandler = new MoveResultHandler(this);

    protected View.OnClickListener locationListener = new LocationClickListener(this);

    protected View.OnClickListener processDetailsListener = new ProcessDetailsClickListener(this);

    protected View.OnClickListener toggleFlagListener = new ToggleFlagClickListener(this);

    View.OnLongClickListener longClickMenuListener = new LongClickMenuListener(this);

    protected View.OnLongClickListener processDetailsLongListener = new ProcessDetailsLongClickListener(this);

    protected View.OnClickListener packageActionListener = new PackageActionClickListener(this);

    Handler appListUpdateHandler = new AppListUpdateHandler(this);

    Handler operationResultHandler = new OperationResultHandler(this);

    protected View.OnClickListener backupSelectedListener = new BackupSelectedListener(this);

    protected View.OnClickListener launchAndKillListener = new LaunchAndKillListener(this);

    protected View.OnClickListener uninstallClickListener = new AppUninstallClickListener(this);

    AppOperation operation;

    Handler processMonitorHandler = new ProcessMonitorHandler(this);

    protected View.OnClickListener sortToggleListener = new SortToggleClickListener(this);


    Handler usageHandler = new UsageHandler(this);

    int pendingCount;

    View.OnClickListener contextMenuListener = new ContextMenuClickListener(this);

    View.OnClickListener rowClickListener = new RowClickListener(this);

    /**
     * Passed to LibInitializer.initAsync in onCreate.
     */
    private Handler buttonVisibilityHandler = new ButtonVisibilityHandler(this);

}
