/*
 * Displays a live log as one coloured text view per line, with the newest line on top of a static
 * container. A LogReader collects lines: a KernelLogReader in kernel mode, otherwise a
 * LogcatReader given processId. addPendingLines drains them under the list's lock and passes each
 * to createLogView, which parses the level and stores it as the view id. applyFilters hides views
 * by comparing those ids with filterLevel, or by filterText when filterLevel is -1. Because
 * logContainer is static, setupViews moves its existing lines into each newly inflated layout, and
 * logRetained with the checkbox decides in onStart whether old lines are kept.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import ccc71.logcat.KernelLogReader;
import ccc71.logcat.LogReader;
import ccc71.logcat.LogcatReader;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.ccc71_text_view;

import java.util.ArrayList;

public class pmw_logcat
extends pmw_activity {
   /**
    * Process id taken from the launch intent. When set, the reader gets it, process menu items are
    * removed and the launch button is shown.
    */
   String processId;
   ProcessInfo processInfo;
   LogReader reader;
   /**
    * 0 shows all lines, 1 to 4 hides views whose level id is lower, and -1 switches to text
    * filtering by filterText.
    */
   int filterLevel;
   String filterText = null;
   /**
    * Null while no search is active; otherwise lines containing it get highlightColor.
    */
   String searchText = null;
   /**
    * Released and cleared in onDestroy.
    */
   Bitmap bitmap = null;
   
   private int baseColor;
   private int highlightColor;
   
   /**
    * Default level colours, replaced in onCreate by colours from the settings.
    */
   private int infoColor = 0xFF6060FF;
   private int debugColor = 0xFF60FF60;
   private int warningColor = 0xFFFFC060;
   private int errorColor = 0xFFFF6060;   
   
   /**
    * Picks KernelLogReader over LogcatReader in initLogReader.
    */
   boolean kernelMode = false;
   /**
    * While true, onStart leaves the checkbox and the reader as they are.
    */
   boolean restoring = false;
   /**
    * When true and lines are present, onStart keeps the shown lines and checks the box, and
    * initLogReader makes no new reader.
    */
   boolean logRetained = false;
   /**
    * The pause control that LogcatToggleListener keeps in step: the log checkbox.
    */
   CompoundButton toggle = null;
   /**
    * Static, so the same shown lines outlive each activity instance; setupViews rehomes its
    * children into the new layout.
    */
   static LinearLayout logContainer;
   private static float fontSize;
   
         /**
          * Each listener is made once per instance and reattached whenever setupViews rebuilds the
          * layout.
          */
         CompoundButton.OnCheckedChangeListener checkChangeListener = new LogcatToggleListener(this);
         View.OnClickListener launchListener = new LaunchAppClickListener(this);
         View.OnClickListener optionsListener = new OptionsDialogClickListener(this);
         View.OnClickListener saveListener = new SaveLogClickListener(this);
         View.OnClickListener clearListener = new ClearLogButtonClickListener(this);
         View.OnClickListener contextMenuListener = new LogcatMenuClickListener(this);
         View.OnClickListener filterOrMenuListener = new FilterOrMenuClickListener(this);

       @Override
    protected final int getNameResource() {
       return StringIds.logcat_text;
    }

    @Override
    protected final int getIconResource() {
       return StyleIds.logcat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       // An intent carrying a "logs" extra makes the activity finish at once without building any
       // views.
       if (getIntent().getSerializableExtra("logs") != null)
       {
          Log.e("process_monitor_widget", "Log should not open, it's coming from PMW System!!!");
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          finish();
       }
       else if (!isFinishing())
       {
    	  // Level colours come from the settings before any line is created, so new lines use
    	  // them.
    	  infoColor = pmw_settings.getAccentColor(this);
   		  debugColor = pmw_settings.getSecondaryColor(this);
   		  warningColor = pmw_settings.getWarningColor(this);
   		  errorColor = pmw_settings.getDangerColor(this);   	  
          
          baseColor = pmw_settings.getBackgroundColor(this);
          // The highlight keeps the base alpha and doubles each color channel up to 0xFF, e.g. a
          // red of 0x40 becomes 0x80.
          highlightColor = Color.argb(
             Color.alpha(baseColor),
             Math.min(0xFF, Color.red(baseColor) << 1),
             Math.min(0xFF, Color.green(baseColor) << 1),
             Math.min(0xFF, Color.blue(baseColor) << 1)
          );


          // Read before setupViews, which uses processId to show or hide the launch button.
          processId = getIntent().getStringExtra("ccc71.pmw.pid");
          this.setupViews();
          fontSize = pmw_settings.getSecondaryFontSize(this);
          ccc71_text_view.setFontSize(this, fontSize);          
       }
    }

    @Override
    protected void onStart()
    {
       super.onStart();
       Log.w("process_monitor_widget","onStart - pmw_logcat");
       if (!this.restoring)
       {
          // Starts fresh when nothing is retained or the container is empty: unchecks the box,
          // removes old lines and creates a reader.
          if ((!this.logRetained) || (pmw_logcat.logContainer.getChildCount() == 0))
          {
             this.logRetained = false;
             CheckBox checkbox = (CheckBox)this.findViewById(ViewIds.log_checkbox);
             // The listener is detached while the box is set, so the change does not trigger
             // LogcatToggleListener; it is then reattached.
             checkbox.setOnCheckedChangeListener(null);
             checkbox.setChecked(false);
             checkbox.setOnCheckedChangeListener(this.checkChangeListener);

             try
             {
                // Any exception from emptying the container is ignored.
                pmw_logcat.logContainer.removeAllViews();
             }
             catch (Exception e) {
             }
             this.initLogReader();
          }
          else
          {
             CheckBox checkbox = (CheckBox)this.findViewById(ViewIds.log_checkbox);
             checkbox.setOnCheckedChangeListener(null);
             checkbox.setChecked(true);
             checkbox.setOnCheckedChangeListener(this.checkChangeListener);
          }
       }
       fontSize = pmw_settings.getSecondaryFontSize(this);
       ccc71_text_view.setFontSize(this, fontSize);   
    }

    @Override
    protected void onStop()
    {
       super.onStop();
       Log.w("process_monitor_widget","onStop - pmw_logcat");
       // Runs a LogcatRestartTask for this activity each time it stops.
       new LogcatRestartTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy()
     {
        super.onDestroy();
        if(bitmap!=null)
        {
           bitmap.recycle();
           bitmap = null;
        }
     }

    final void initLogReader()
    {
       // A reader is made only when none exists and the log is not retained, so repeated calls
       // leave a running reader in place.
       if ((this.reader == null) && (!this.logRetained))
          if (this.kernelMode)
             this.reader = new KernelLogReader(this, new LogcatHandler(this));
          else
             this.reader = new LogcatReader(this, this.processId, new LogcatHandler(this));
    }

    final void stopReader()
    {
       // The reference is cleared after stopping, so a later initLogReader can create a new
       // reader.
       if (this.reader != null)
       {
          this.reader.stop();
          this.reader = null;
       }
    }

    private void setupViews()
      {
       // The old container is saved before setContentView replaces the layout, then its children
       // are moved one by one into the new container.
       LinearLayout new_container = pmw_logcat.logContainer;
       this.setContentView(LayoutIds.pmw_logcat);
       pmw_logcat.logContainer = (LinearLayout)this.findViewById(ViewIds.log_container);
       if (new_container != null)
       {
          int len = new_container.getChildCount();
          for (int i = 0; i < len; i++)
          {
             // each removal shifts the remaining views down to index 0
             View v = new_container.getChildAt(0);
             if (v != null)
             {
                new_container.removeView(v);
                if (v != null) pmw_logcat.logContainer.addView(v);
                // Only the level test is applied here; in text mode (-1) no id is below the level,
                // so nothing is hidden.
                if (v.getId() < this.filterLevel)
                   v.setVisibility(View.GONE);
             }
          }
       }

       Button btnClear = (Button)this.findViewById(ViewIds.button_clear);
       btnClear.setOnClickListener(this.clearListener);
       Button btnSave = (Button)this.findViewById(ViewIds.button_save);
       btnSave.setOnClickListener(this.saveListener);
       Button btnOptions = (Button)this.findViewById(ViewIds.button_options);
       btnOptions.setOnClickListener(this.optionsListener);
       Button btnMenu = (Button)this.findViewById(ViewIds.button_menu);
       btnMenu.setOnClickListener(this.contextMenuListener);
       Button btnFilter = (Button)this.findViewById(ViewIds.button_filter);
       btnFilter.setOnClickListener(this.filterOrMenuListener);
       Button btnLaunch = (Button)this.findViewById(ViewIds.button_launch);
       btnLaunch.setOnClickListener(this.launchListener);
       CheckBox checkbox = (CheckBox)this.findViewById(ViewIds.log_checkbox);
       checkbox.setOnCheckedChangeListener(this.checkChangeListener);
       this.toggle = checkbox;
       // The checkbox mirrors the reader's isSilent state when a reader exists.
       if (this.reader != null)
          checkbox.setChecked(this.reader.isSilent());
       // A ProcessIconTask gets the launch button when the log is tied to a process; otherwise the
       // button is hidden.
       if (this.processId != null)
          new ProcessIconTask(this, btnLaunch).execute(new Void[0]);
       else
          btnLaunch.setVisibility(View.GONE);
    }

        //changed orientation
       @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
       super.onConfigurationChanged(newConfig);
       this.setupViews();
       // After the layout is rebuilt, a retained log shows the box checked, set with the listener
       // detached.
       if (this.logRetained)
       {
          CheckBox checkbox = (CheckBox)this.findViewById(ViewIds.log_checkbox);
          checkbox.setOnCheckedChangeListener(null);
          checkbox.setChecked(true);
          checkbox.setOnCheckedChangeListener(this.checkChangeListener);
       }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
       int id = item.getItemId();
       // Lists processes with ProcessMonitor and offers their names in a multi-choice dialog; the
       // monitor is passed on, so a chosen index maps to its process.
       if (id == ViewIds.menu_select_processes)
       {
          ProcessMonitor monitor = new ProcessMonitor(this);
          monitor.listProcesses();
          int n = monitor.size();
          String[] names = new String[n];
          for (int i = 0; i < n; i++) {
             names[i] = monitor.get(i).processName;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(this.getResources().getString(StringIds.select_processes));
          builder.setMultiChoiceItems(names, null, new ProcessChoiceListener(this, monitor));
          builder.show();
          return true;
       }
       if (id == ViewIds.menu_dead_processes)
       {
          ArrayList<String> pids = new ArrayList<String>();
          ArrayList<String> names = new ArrayList<String>();
          int n = pmw_logcat.logContainer.getChildCount();
          for (int i = 0; i < n; i++)
          {
             ccc71_text_view v = (ccc71_text_view)pmw_logcat.logContainer.getChildAt(i);
             if (v != null)
             {
                String text = v.getFullText().toString();
                // Lines containing "has died" give a name from after "Process " up to the next
                // space and a pid from after "pid " up to ")". For example, "Process com.x (pid
                // 123) has died" gives "com.x" and "123".
                if (text.contains("has died"))
                {
                   int processStart = text.indexOf("Process ");
                   int c = text.indexOf("pid ");
                   if ((processStart != -1) && (c != -1))
                   {
                      String process = text.substring(processStart + 8);
                      String pid = text.substring(c + 4);
                      if ((process.indexOf(" ") != -1) && (pid.indexOf(")") != -1))
                      {
                      String procName = process.substring(0, process.indexOf(" "));
                      String pidVal = pid.substring(0, pid.indexOf(")"));
                      pids.add(pidVal);
                      names.add(procName);
                      }
                   }
                }
             }
          }

          // pids and names are filled in step, so dialog item i maps to pids entry i in
          // FilterChoiceListener.
          if (names.size() != 0)
          {
             String[] procNames = names.toArray(new String[0]);
             AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
             builder1.setTitle(this.getResources().getString(StringIds.select_processes));
             builder1.setMultiChoiceItems(procNames, null, new FilterChoiceListener(this, pids));
             builder1.show();
          }
          else
          {
             Toast.makeText(this, this.getResources().getString(StringIds.no_dead_process), Toast.LENGTH_SHORT).show();
          }
          return true;
       }
       // Each level item sets filterLevel 0 to 4 and drops the text filter; applyFilters at the
       // end then applies it.
       if (id == ViewIds.menu_level_all)
       {
          this.filterLevel = 0;
          this.filterText = null;
       }
       else if (id == ViewIds.menu_level_info)
       {
          this.filterLevel = 1;
          this.filterText = null;
       }
       else if (id == ViewIds.menu_level_debug)
       {
          this.filterLevel = 2;
          this.filterText = null;
       }
       else if (id == ViewIds.menu_level_warning)
       {
          this.filterLevel = 3;
          this.filterText = null;
       }
       else if (id == ViewIds.menu_level_error)
       {
          this.filterLevel = 4;
          this.filterText = null;
       }
       else
       {
          // The dialog is prefilled with the current filter text, and TextInputListener handles
          // OK; it returns before applyFilters runs.
          if (id == ViewIds.menu_filter_text)
          {
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle(this.getResources().getString(StringIds.filter_text));
             EditText input = new EditText(this);
             input.setText(this.filterText);
             builder.setView(input);
             builder.setPositiveButton(android.R.string.ok, new TextInputListener(this, input));
             builder.setNegativeButton(android.R.string.cancel, null);
             builder.show();
             input.setFocusable(true);
             input.requestFocus();
             return true;
          }
          // Clearing the search removes every line's background, whether shown or hidden.
          if (id == ViewIds.menu_clear_search)
          {
             this.searchText = null;
             int n = pmw_logcat.logContainer.getChildCount();
             for (int i = 0; i < n; i++)
                pmw_logcat.logContainer.getChildAt(i).setBackgroundColor(0);
          }
          else
          {
             if (id == ViewIds.menu_search_next)
             {
                ScrollView sv = (ScrollView)this.findViewById(ViewIds.scroll_view);
                // Searches onward from the current scroll offset.
                this.scrollToSearchMatch(sv.getScrollY());
             }
             else
             {
                // Unknown items go to the superclass; the search item opens its dialog, and
                // applyFilters still runs afterwards.
                if (id != ViewIds.menu_search)
                   return super.onContextItemSelected(item);
                this.showSearchDialog();
             }
          }
       }

       this.applyFilters();
       return true;
    }

    final void showSearchDialog() {
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setTitle(this.getResources().getString(StringIds.search_text));
       EditText input = new EditText(this);
       input.setText(this.searchText);
       builder.setView(input);
       builder.setPositiveButton(android.R.string.ok, new SearchClickListener(this, input));
       builder.setNegativeButton(android.R.string.cancel, null);
       builder.show();
       input.setFocusable(true);
       input.requestFocus();
    }

    // Highlights matches and scrolls to the first one below scrollY, or to the first one at all
    final void scrollToSearchMatch(int scrollY) {
       // sizes holds the container's window position, so matchPos[1] - sizes[1] is a line's offset
       // from the container top, the unit scrollY uses. With scrollY 300 and matches at offsets
       // 100 and 500, 100 is kept as a fallback and 500 then replaces it, so the view scrolls to
       // 500; with no match past 300 it goes to 100.
       int[] sizes = new int[2];
       logContainer.getLocationInWindow(sizes);
       ccc71_text_view firstMatch = null;
       for (int i = 0, n = logContainer.getChildCount(); i < n; i++)
       {
          ccc71_text_view v = (ccc71_text_view)logContainer.getChildAt(i);
          // Hidden lines are neither searched nor have their background changed.
          if (v.getVisibility() == View.VISIBLE)
          {
             String text = v.getFullText().toString();
             if (text.contains(this.searchText))
             {
                v.setBackgroundColor(this.highlightColor);
                int[] matchPos = new int[2];
                v.getLocationInWindow(matchPos);
                if (firstMatch == null)
                {
                   // At the top (scrollY 0), or when it lies below scrollY, the first match wins;
                   // setting the maximum int stops any later match from replacing it.
                   if ((scrollY == 0) || (matchPos[1] - sizes[1] > scrollY))
                      scrollY = Integer.MAX_VALUE;
                   // The first visible match is kept as a fallback even when it lies above
                   // scrollY.
                   firstMatch = v;
                }
                else if (matchPos[1] - sizes[1] > scrollY)
                {
                   scrollY = Integer.MAX_VALUE;
                   firstMatch = v;
                }
             }
             else
             {
                v.setBackgroundColor(0);
             }
          }
       }
       if (firstMatch != null)
       {
          int[] matchPos = new int[2];
          firstMatch.getLocationInWindow(matchPos);
          ((ScrollView)this.findViewById(ViewIds.scroll_view)).scrollTo(0, matchPos[1] - sizes[1]);
       }
       else
          Toast.makeText(this, this.getResources().getString(StringIds.text_not_found), Toast.LENGTH_SHORT).show();
    }
    
    private void updateFilterButtonState() {
       Button btnMenu = (Button)findViewById(ViewIds.button_menu);
       if (btnMenu != null)
       {
          // The menu button stays shown as pressed while a level above 0 or a filter text is set.
          if ((this.filterLevel <= 0) && (this.filterText == null))
             btnMenu.setPressed(false);
          else
             btnMenu.setPressed(true);
       }
    }

    /**
     * Applies filterText as a text filter: level -1 is the text filter mode of applyFilters.
     */
    final void applyFilter() {
       // Because view ids are never below -1, level -1 hides nothing by level; only the text test
       // in applyFilters hides lines.
       this.filterLevel = -1;
       this.applyFilters();
    }

    /**
     * Empties the view and starts a new reader, so the log is read again through the filter about
     * to be set.
     */
    static void clearLogView(pmw_logcat logcat) {
       // Exceptions from emptying the container are ignored before the reader is replaced.
       try
       {
          pmw_logcat.logContainer.removeAllViews();
       }
       catch (Exception e) {
       }
       logcat.stopReader();
       logcat.initLogReader();
    }

    final void applyFilters() {
       this.updateFilterButtonState();
       for (int i = 0, n = logContainer.getChildCount(); i < n; i++)
       {
          ccc71_text_view v = (ccc71_text_view)logContainer.getChildAt(i);
          if (v != null)
          {
             // With filterLevel 3, ids 0 to 2 (unparsed, info, debug) are hidden, while warning
             // (3), error (4) and 'U' lines (5) stay visible. In text mode, lines not containing
             // filterText are hidden.
             if ((v.getId() < this.filterLevel) || ((this.filterLevel == -1) && (this.filterText != null) && (!v.getFullText().toString().contains(this.filterText))))
                v.setVisibility(View.GONE);
             else
                v.setVisibility(View.VISIBLE);
          }
       }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
       super.onContextMenuClosed(menu);
       this.updateFilterButtonState();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       // The menu button gets the filter menu; the process items are removed when the log is
       // limited to one process.
       if (v.getId() == ViewIds.button_menu)
       {
          this.getMenuInflater().inflate(MenuIds.logcat_filter, menu);
          if (this.processId != null)
          {
             menu.removeItem(ViewIds.menu_dead_processes);
             menu.removeItem(ViewIds.menu_select_processes);
          }
          // A set filter text is marked in preference to the level; an unknown level marks
          // nothing.
          if (this.filterText != null)
          {
             MenuItem item = menu.findItem(ViewIds.menu_filter_text);
             item.setCheckable(true);
             item.setChecked(true);
          }
          else
          {
             MenuItem item = null;
             switch (this.filterLevel)
             {
                case 0:
                   item = menu.findItem(ViewIds.menu_level_all);
                   break;
                case 1:
                   item = menu.findItem(ViewIds.menu_level_info);
                   break;
                case 2:
                   item = menu.findItem(ViewIds.menu_level_debug);
                   break;
                case 3:
                   item = menu.findItem(ViewIds.menu_level_warning);
                   break;
                case 4:
                   item = menu.findItem(ViewIds.menu_level_error);
             }
             if (item != null)
             {
                item.setCheckable(true);
                item.setChecked(true);
             }

          }

       }
       else
       {
          // Other views get the search menu, with next and clear hidden while no search is set.
          this.getMenuInflater().inflate(MenuIds.logcat_search, menu);
          if (this.searchText != null)
          {
             MenuItem item = menu.findItem(ViewIds.menu_search);
             item.setCheckable(true);
             item.setChecked(true);
          }
          else
          {
             menu.findItem(ViewIds.menu_search_next).setVisible(false);
             menu.findItem(ViewIds.menu_clear_search).setVisible(false);
          }
       }
    }

    /**
     * Long lines whose second character is not '/' are parsed by fixed offsets: the level char
     * sits at index 19, and chars 6 to 17 plus a space form the prefix. Without processId, text
     * from index 21 up to "):" is kept, then a line break, then the rest after "): "; e.g. with
     * "):" at 40 this gives prefix + chars 21..40 + "\r\n" + chars from 43.
     */
    final ccc71_text_view createLogView(String text)
      {
       int timeIdx = 6;
       int idIdx = 21;
       if (text == null)
          text = "";
       ccc71_text_view v = new ccc71_text_view(this);
       v.setPadding(2, 2, 2, 2);
       // 'U' stays when neither line form matches, such as lines of two chars or fewer, giving id
       // 5.
       char level = 'U';
       if ((text.length() > idIdx) && (text.charAt(1) != '/'))
       {
          int colonIdx = text.indexOf("):");
          level = text.charAt(timeIdx + 13);
          String prefix = text.substring(timeIdx, timeIdx + 12) + " ";
          if (this.processId == null)
          {
             if ((colonIdx != -1) && (colonIdx >= idIdx))
                text = prefix + text.substring(idIdx, colonIdx + 1) + "\r\n" + text.substring(colonIdx + 3);
             else
                text = prefix + text.substring(idIdx);
          }
          else if (colonIdx != -1)
             text = prefix + text.substring(colonIdx + 3);
          else
             text = prefix + text.substring(idIdx);
       }
       else if ((text.length() > 2) && (text.charAt(1) == '/'))
       {
          // Short form "X/...": the level is the first char, and the text after the slash is kept.
          level = text.charAt(0);
          text = text.substring(2);
       }
       // The view id stores the level: I=1, D=2, W=3, E or F=4, U=5, any other level 0. 'U' and
       // other levels keep the default text colour.
       switch (level)
       {
          case 'I':
             v.setId(1);
             v.setTextColor(this.infoColor);
             break;
          case 'D':
             v.setId(2);
             v.setTextColor(this.debugColor);
             break;
          case 'W':
             v.setId(3);
             v.setTextColor(this.warningColor);
             break;
          case 'F':
          case 'E':
             v.setId(4);
             v.setTextColor(this.errorColor);
             break;
          case 'U':
             v.setId(5);
             break;
          default:
             v.setId(0);
             break;
       }
       v.setText(text);
       if ((this.searchText != null) && (text.contains(this.searchText)))
          v.setBackgroundColor(this.highlightColor);
       // The same hide rule as applyFilters, so new lines respect the current filter.
       if ((v.getId() < this.filterLevel) || ((this.filterLevel == -1) && (this.filterText != null) && (!text.contains(this.filterText))))
          v.setVisibility(View.GONE);
       if (pmw_logcat.logContainer != null)
       {
          // Inserting at index 0 puts the newest line on top; a line is added, and given its copy
          // listener, only when a container exists.
          pmw_logcat.logContainer.addView(v, 0);
          v.setOnLongClickListener(new CopyLongClickListener(this));
       }
       return v;
    }

    // Keeps at most 2000 lines, dropping the oldest ones at the bottom before adding new ones on top
    final void addPendingLines()
    {
       // Before adding, lines are trimmed from the bottom so the total stays near 2000. With 1990
       // views and 30 pending, the excess is 20 and views 1970 to 1989 are removed. With 100 views
       // and 2500 pending, all 100 views are removed.
       if (this.reader != null)
       {
          ArrayList lines = this.reader.getLines();
          // The reader thread appends under this lock.
          synchronized (lines) {
          // The reader's list is locked while it is counted and drained.
          int childCount = logContainer.getChildCount();
          if (lines.size() + childCount > 2000)
          {
             int excess = lines.size() + childCount - 2000;
             int start = childCount - excess;
             int removeStart = start >= 0 ? start : 0;
             int removeCount = excess <= childCount ? excess : childCount;
             logContainer.removeViews(removeStart, removeCount);
          }
          while (lines.size() > 0)
          {
             try
             {
                String line = (String) lines.remove(0);
                // Lines containing "has extras", ".at_logcat" and "START" together are dropped.
                if (line.contains("has extras") && line.contains(".at_logcat") && line.contains("START"))
                   continue;
                this.createLogView(line);
             }
             catch (OutOfMemoryError e)
             {
                // On running out of memory, all shown lines are removed and the loop goes on with
                // the next pending line.
                Log.e("process_monitor_widget", "Out of memory error adding logcat data");
                logContainer.removeAllViews();
             }
             catch (Exception e)
             {
                // Any other failure is logged and that line is lost.
                Log.e("process_monitor_widget", "Error adding logcat data", e);
             }
          }
          }
       }
    }
}
