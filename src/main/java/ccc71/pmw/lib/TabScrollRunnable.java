/*
 * Scrolls the tab strip toward the current tab, but only when the tab widget sits directly inside
 * a HorizontalScrollView.
 */
package ccc71.pmw.lib;

import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.TabWidget;

final class TabScrollRunnable
  implements Runnable
{
  final pmw_apps owner;

  TabScrollRunnable(pmw_apps owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    TabWidget tabs = owner.tabHost.getTabWidget();
    if (tabs != null)
    {
      ViewParent parent = tabs.getParent();
      if (parent instanceof HorizontalScrollView)
      {
        HorizontalScrollView scroller = (HorizontalScrollView)parent;
        // scrollBy is relative. For example, a current tab whose left edge is at 240 moves the
        // strip 240 pixels further from where it already is.
        scroller.scrollBy(tabs.getChildAt(owner.tabHost.getCurrentTab()).getLeft(), 0);
      }
    }
  }
}
