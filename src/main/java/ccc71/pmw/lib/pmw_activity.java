/*
 * Base activity adding a shared options menu with record start and stop, settings and popup items,
 * a process-wide count of resumed instances, and view cleanup on destroy. setContentView(int)
 * keeps the inflated root so onDestroy can strip drawables from the whole tree. The record items
 * are matched to pmw_recorder's state on every resume and on menu creation.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ccc71.utils.ccc71_shortcuts;

public class pmw_activity extends ccc71_shortcuts {

    /**
     * Static and so shared by every instance: set false when resumeCount drops to 0 and true when
     * an increment leaves it non-zero.
     */
    public static boolean resumed;
    /**
     * Each onResume adds one and each onPause subtracts one. E.g. A resumes (1), B resumes (2), A
     * pauses (1, still resumed), B pauses (0, resumed becomes false).
     */
    public static int resumeCount = 0;

    /**
     * Last menu passed to onCreateOptionsMenu; while it is null, updateMenu does nothing.
     */
    protected Menu menu;
    /**
     * Root inflated by setContentView(int); onDestroy uses it for drawable cleanup and then clears
     * it.
     */
    private ViewGroup contentRoot;

    public pmw_activity() {
        menu = null;
         contentRoot = null;

    }

    @Override
    protected int getIconResource() {
        return DrawableIds.ic_shortcut;
    }

    @Override
    protected int getNameResource() {
        return ResourceIds.text_activity_title;
    }

    @Override
    protected final boolean keepsTask() {
        return true;

    }

    @Override
    protected void onPause() {
        if (--resumeCount == 0)
            resumed = false;
        super.onPause();

     }

    @Override
    protected void onResume() {
        if (++resumeCount != 0)
            resumed = true;
        super.onResume();
        // Refreshes the record items from pmw_recorder's state on each resume.
        updateMenu(menu, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy: background and image drawables of every view in the tree are
        // dropped, then the root reference is cleared.
        recycleViews(contentRoot);
        contentRoot = null;
        // Requests a collection after the drawables are released; the VM may ignore the request.
        System.gc();

   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(MenuIds.activity_menu, menu1);
        // Stored before updateMenu, which checks this field.
        menu = menu1;
        if (menu != null)
            updateMenu(menu1, false);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = true;
        int i = menuitem.getItemId();

        // Start: the stop item shows at once because flag is true, and the record indicator is
        // shown when the setting asks for it and the layout has one.
        if (i == LayoutIds.menu_record_start) {
            pmw_recorder_service.start(this);
            updateMenu(menu, true);
            if (pmw_settings.showRecordIndicator(this)) {
                View view = findViewById(LayoutIds.record_indicator);
                if (view != null)
                    view.setVisibility(View.VISIBLE);
            }
        } else if (i == LayoutIds.menu_record_stop) {
            // Stop: the recorder is unregistered before its service stops, so updateMenu(false)
            // can show start again.
            pmw_recorder.unregister();
            pmw_recorder_service.stop(this);
            updateMenu(menu, false);
            if (pmw_settings.showRecordIndicator(this)) {
                View view = findViewById(LayoutIds.record_indicator);
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        } else if (i == LayoutIds.menu_settings) {
            Intent intent1 = new Intent(this, pmw_settings.class);
            // Passes on the widget id this activity was started with, or -1 when absent.
            intent1.putExtra("ccc71.pmw.current_widget_id", getIntent().getIntExtra("ccc71.pmw.current_widget_id", -1));
            startActivity(intent1);
        } else if (i == LayoutIds.menu_popup) {
            Intent intent = new Intent(this, pmw_main_popup.class);
            // NO_HISTORY keeps the popup out of the back stack once it is left; SINGLE_TOP reuses
            // a popup already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ccc71.pmw.current_widget_id", getIntent().getIntExtra("ccc71.pmw.current_widget_id", -1));
            intent.putExtra("ccc71.pmw.popup", true);
            intent.putExtra("ccc71.pmw.autoclose", true);
            startActivity(intent);
            // This activity closes after opening the popup only when the setting says so.
            if (pmw_settings.shouldFinishOnPopup(getApplicationContext()))
                finish();
        } else {
            // Other items go to the shortcuts base class, whose result is returned.
            flag = super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }

    // shows either the start or the stop recording item
    private void updateMenu(Menu menu1, boolean flag) {
        // The guard checks the stored field while the changes go to menu1; every caller passes
        // that field or has just set it.
        if (menu != null)
            if (pmw_recorder.isRegistered() || flag) {
                MenuItem menuitem1 = menu1.findItem(LayoutIds.menu_record_start);
                if (menuitem1 != null)
                    menuitem1.setVisible(false);
                MenuItem menuitem2 = menu1.findItem(LayoutIds.menu_record_stop);
                if (menuitem2 != null)
                    menuitem2.setVisible(true);

            } else
            {
                MenuItem menuitem = menu1.findItem(LayoutIds.menu_record_start);
                if (menuitem != null)
                    menuitem.setVisible(true);
                MenuItem menuitem3 = menu1.findItem(LayoutIds.menu_record_stop);
                if (menuitem3 != null)
                    menuitem3.setVisible(false);
            }
    }

    @Override
    public void setContentView(int i) {
        // Inflating with a null root leaves out the root's layout params from any parent; the View
        // overload then installs it, and the root is kept for recycleViews.
        contentRoot = (ViewGroup) LayoutInflater.from(this).inflate(i, null);
        setContentView(contentRoot);


    }

    // drops drawables of the whole view tree
    private void recycleViews(View view) {
        if (view != null)
        {
            try
            {
                // The cast throws for a plain View and the catch skips the child walk, so that
                // view's own drawables are still cleared. Children are cleared before their
                // parent.
                ViewGroup viewgroup = (ViewGroup)view;
                int i = viewgroup.getChildCount();
                for (int j = 0; j < i; j++)
                    recycleViews(viewgroup.getChildAt(j));

            }
            catch (Exception exception) { }
            try
            {
                // Errors while clearing are ignored, so one failing view doesn't stop the rest of
                // the tree.
                view.setBackgroundDrawable(null);
            }
            catch (Exception exception2) { }
            // Image views also lose their image drawable.
            if (view instanceof android.widget.ImageView)
                try
                {
                    ((ImageView)view).setImageDrawable(null);
                }
                catch (Exception exception1) { }
        }
    }


}
