package ccc71.pmw.lib;

import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.TabWidget;

/**
 * Scrolls the tab strip toward the current tab. This does nothing unless the TabWidget's direct
 * parent is a HorizontalScrollView.
 */
final class TabScrollRunnable
  implements Runnable
{
  final pmw_apps owner;

  TabScrollRunnable(pmw_apps paramPmwApps)
  {
    owner = paramPmwApps;
  }

  @Override
  public final void run()
  {
    TabWidget localTabWidget = owner.tabHost.getTabWidget();
    if (localTabWidget != null)
    {
      Class localClass = HorizontalScrollView.class;
      ViewParent localViewParent = localTabWidget.getParent();
      if (localClass.isInstance(localViewParent))
      {
        HorizontalScrollView localHorizontalScrollView = (HorizontalScrollView)localViewParent;
        // scrollBy is relative, so the tab's left offset is added to the current position.
        localHorizontalScrollView.scrollBy(localTabWidget.getChildAt(owner.tabHost.getCurrentTab()).getLeft(), 0);
      }
    }
  }
}
