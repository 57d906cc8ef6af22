/*
 * Scrolls the tweaks tab strip toward the current tab when the TabWidget sits directly inside a
 * HorizontalScrollView; otherwise it does nothing.
 */
package ccc71.pmw.lib;

import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.TabWidget;

// scrolls the tab strip to the current tab
final class TweaksTabScrollRunnable implements Runnable {
    final pmw_tweaks tweaks;

    TweaksTabScrollRunnable(pmw_tweaks pmw_tweaks) {
        tweaks = pmw_tweaks;

     }

    @Override
    public final void run() {
        TabWidget tabwidget = tweaks.tabHost.getTabWidget();
        if (tabwidget != null) {
            ViewParent obj = tabwidget.getParent();
            if (obj instanceof android.widget.HorizontalScrollView) {
                // scrollBy is relative: from an unscrolled strip, a current tab whose left edge is
                // at 300 px ends up at the strip's left edge.
                int i = tabwidget.getChildAt(tweaks.tabHost.getCurrentTab()).getLeft();
                ((HorizontalScrollView)obj).scrollBy(i, 0);
            }
        }
    }
}
