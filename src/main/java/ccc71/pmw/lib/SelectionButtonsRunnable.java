/*
 * Enables the action, selection and clear controls when at least one row is selected, and disables
 * all three when the selection is empty.
 */
package ccc71.pmw.lib;

final class SelectionButtonsRunnable
  implements Runnable
{
  final RowSelectClickListener host;

  SelectionButtonsRunnable(RowSelectClickListener host)
  {
    this.host = host;
  }

  @Override
  public final void run()
  {
    if (host.owner.selectedViews.size() != 0)
    {
      host.owner.actionView.setEnabled(true);
      host.owner.selectionView.setEnabled(true);
      host.owner.clearButton.setEnabled(true);
      return;
    }
    host.owner.selectionView.setEnabled(false);
    host.owner.actionView.setEnabled(false);
    host.owner.clearButton.setEnabled(false);
  }
}
