/*
 * Selects backup rows in the table. When owner.ascending is false, only one row stays selected.
 * When it is true, each click toggles the clicked row in and out of the selection. A posted
 * SelectionButtonsRunnable then updates the action buttons.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

final class RowSelectClickListener
  implements View.OnClickListener
{
  final pmw_backuplist owner;

  RowSelectClickListener(pmw_backuplist owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    TableLayout table = (TableLayout)view.getParent();
    if (table == null)
      return;
    // The child index, adjusted below for label clicks, sets the stripe colour when a row is
    // deselected.
    int i = table.indexOfChild(view);
    // A click on the label row selects the row above it
    if (view instanceof TextView)
    {
      view = table.getChildAt(i - 1);
      i--;
    }
    // Single-selection mode: every previously selected view gets its stripe colour back before the
    // clicked row becomes the only selection.
    if (!owner.ascending)
    {
      int j = owner.selectedViews.size();
      for (int k = 0; k < j; k++)
      {
        View selected = (View)owner.selectedViews.get(k);
        // Children are striped in pairs. Indexes 0 and 1 give 0 / 2 % 2 = 0 and take the stripe
        // colour. Indexes 2 and 3 give 1 and take transparent 0. Index 4 returns to the stripe
        // colour.
        if (table.indexOfChild(selected) / 2 % 2 == 0)
        {
          selected.setBackgroundColor(owner.stripeColor);
        }
        else
        {
          selected.setBackgroundColor(0);
        }
      }
      owner.selectedViews.clear();
      owner.selectedViews.add(view);
      view.setBackgroundColor(pmw_backuplist.selectedColor);
    }
    else if (owner.selectedViews.contains(view))
    {
      owner.selectedViews.remove(view);
      if (i / 2 % 2 == 0)
        view.setBackgroundColor(owner.stripeColor);
      else
        view.setBackgroundColor(0);
    }
    else
    {
      owner.selectedViews.add(view);
      view.setBackgroundColor(pmw_backuplist.selectedColor);
    }
    // The button state update is posted to uiHandler rather than run inline.
    owner.uiHandler.post(new SelectionButtonsRunnable(this));
  }
}
