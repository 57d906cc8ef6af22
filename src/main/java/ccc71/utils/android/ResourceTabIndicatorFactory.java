/*
 * Builds tab indicators from a title string and an icon drawable resource; the passed view is
 * ignored.
 */
package ccc71.utils.android;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

public final class ResourceTabIndicatorFactory extends TabIndicatorFactory 
{
    public final TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, View view, int title, int icon)
    {
        return spec.setIndicator(ctx.getString(title), ctx.getResources().getDrawable(icon));
    }

    /**
     * Zero tabs means any loop driven by this count skips every tab.
     */
    public final int getTabCount(TabWidget tabWidget)
    {
        return 0;
    }
}
