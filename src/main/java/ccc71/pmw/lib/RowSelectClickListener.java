package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

final class RowSelectClickListener
  implements View.OnClickListener
{
  final pmw_backuplist owner;

  RowSelectClickListener(pmw_backuplist paramPmwBackuplist)
  {
    owner = paramPmwBackuplist;
  }

  @Override
  public final void onClick(View paramView)
  {
    TableLayout localTableLayout = (TableLayout)paramView.getParent();
    if (localTableLayout == null)
      return;
    // Each entry takes two children, a row and its label below, so index / 2 is the entry number.
    int i = localTableLayout.indexOfChild(paramView);
    // A click on the label row selects the row above it
    if (TextView.class.isInstance(paramView))
    {
      paramView = localTableLayout.getChildAt(i - 1);
      i--;
    }
    // When ascending is false only one row may be selected; earlier selections get their stripe
    // colour back first.
    if (!owner.ascending)
    {
      int j = owner.selectedViews.size();
      for (int k = 0; k < j; k++)
      {
        View localView3 = (View)owner.selectedViews.get(k);
        // Stripes alternate per entry: children 0-1 striped, 2-3 plain, 4-5 striped.
        if (localTableLayout.indexOfChild(localView3) / 2 % 2 == 0)
        {
          localView3.setBackgroundColor(owner.stripeColor);
        }
        else
        {
          localView3.setBackgroundColor(0);
        }
      }
      owner.selectedViews.clear();
      owner.selectedViews.add(paramView);
      paramView.setBackgroundColor(pmw_backuplist.selectedColor);
    }
    else if (owner.selectedViews.contains(paramView))
    {
      // Clicking a selected row deselects it and restores its stripe.
      owner.selectedViews.remove(paramView);
      if (i / 2 % 2 == 0)
        paramView.setBackgroundColor(owner.stripeColor);
      else
        paramView.setBackgroundColor(0);
    }
    else
    {
      owner.selectedViews.add(paramView);
      paramView.setBackgroundColor(pmw_backuplist.selectedColor);
    }
    // The button state is refreshed after every selection change.
    owner.uiHandler.post(new SelectionButtonsRunnable(this));
  }
}
