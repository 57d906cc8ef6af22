/*
 * Hosts the application screens as six tabs: easy, startup, event, user apps, system apps and
 * backups. The user and system tabs both run pmw_applist, told apart by the "user" extra. The
 * starting tab comes from the "ccc71.pmw.app_id" extra, or is the backups tab when the activity is
 * opened with a file, which is then imported in the background. When launched to create a
 * shortcut, it returns a shortcut back to this screen and finishes without building any tabs.
 * Later intents only switch the current tab.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import ccc71.utils.android.TabIndicatorFactory;

/**
 * @brief Tabs with the application lists
 */
public class pmw_apps extends pmw_tab_activity {
    static int bufferSize = 2048;
    /**
     * Called when activity is started first time.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent launchIntent = getIntent();
        // For a shortcut request, the result carries an intent naming this class by its
        // package-qualified name, plus a label and an icon, and the activity finishes.
        if( Intent.ACTION_CREATE_SHORTCUT.equals(launchIntent.getAction()) ) {
            Intent i = new Intent();
            i.setClassName(getPackageName(), getPackageName()+".pmw_apps");
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(StringIds.appsShortcutName));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, DrawableIds.appsShortcutIcon);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            setContentView(LayoutIds.appsTabsLayout);
            tabHost = getTabHost();
            TabIndicatorFactory tabIndicatorFactory = TabIndicatorFactory.createWithTextSize (pmw_settings.getFontSize(this));
            // Index of the tab to open first. It must follow the order in which the tabs are added
            // below, from 0 for easy to 5 for backups.
            int index = launchIntent.getIntExtra("ccc71.pmw.app_id", 0);
            Uri data = getIntent().getData();
            if (data != null) {  // opened with a file to import
                String path = data.getPath();
                Toast.makeText(this, "Importing file "+path, Toast.LENGTH_LONG).show();
                new ImportArchiveTask(this, path).execute();
                // Index 5 is the backups tab, so the imported archive is shown there.
                index = 5;
            }
            
            TabHost.TabSpec spec = tabHost.newTabSpec("easy");
            Intent intent = new Intent().setClass(this, pmw_easy_apps.class);
            // The last argument marks the indicator of the tab that opens first.
            View tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.sharedTabIcon, StringIds.easyTabTitle, index==0);
            tabIndicatorFactory.setIndicator(pmw_apps.this,spec, tabIndicator, StringIds.easyTabTitle, DrawableIds.easyTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("startup");
            intent = new Intent().setClass(this, pmw_startup_apps.class);
            intent.putExtra("startup", true);
            tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.startupTabIcon, StringIds.startupTabTitle, index==1);
            tabIndicatorFactory.setIndicator(this,spec, tabIndicator, StringIds.startupTabTitle, DrawableIds.startupTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("event");
            intent = new Intent().setClass(this, pmw_event_apps.class);
            intent.putExtra("startup", true);
            tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.eventTabIcon, StringIds.eventTabTitle, index==2);
            tabIndicatorFactory.setIndicator(this,spec, tabIndicator, StringIds.eventTabTitle, DrawableIds.eventTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("user");
            intent = new Intent().setClass(this, pmw_applist.class);
            intent.putExtra("user", true);
            tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.userTabIcon, StringIds.userTabTitle,index==3);
            tabIndicatorFactory.setIndicator(this,spec, tabIndicator, StringIds.userTabTitle, DrawableIds.userTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("sys");
            intent = new Intent().setClass(this, pmw_applist.class);
            intent.putExtra("user", false);
            tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.systemTabIcon, StringIds.systemTabTitle, index==4);
            tabIndicatorFactory.setIndicator(this,spec, tabIndicator, StringIds.systemTabTitle, DrawableIds.systemTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("backups");
            intent = new Intent().setClass(this, pmw_backuplist.class);
            tabIndicator = tabIndicatorFactory.buildTabView(this, DrawableIds.sharedTabIcon, StringIds.backupTabTitle, index==5);
            tabIndicatorFactory.setIndicator(this,spec, tabIndicator, StringIds.backupTabTitle, DrawableIds.backupTabIndicator);
            spec.setContent(intent);
            tabHost.addTab(spec);
            
            // All tabs must be added before the index can select one.
            tabHost.setCurrentTab(index);
            tabIndicatorFactory.attachTo(tabHost);

            // TabScrollRunnable runs half a second later on the looper of the thread running
            // onCreate.
            new Handler().postDelayed(new TabScrollRunnable(this),500);
           
        }
    }
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same extra and default as onCreate; a new intent gets no shortcut or import
        // handling.
        int index = intent.getIntExtra("ccc71.pmw.app_id", 0);
        tabHost.setCurrentTab(index);
    }
}
