/*
 * Reorders the rows of the given table off the UI thread: it computes a row order with
 * sortedRowIndexes using secondColumn, then passes that order and the UI handler to sortRowsAsync.
 */
package ccc71.pmw.lib;

import android.widget.TableLayout;

import ccc71.utils.android.BackgroundTask;

final class UserAppsLoadTask extends BackgroundTask
{
  private final TableLayout layout;
  final pmw_backuplist owner;

  UserAppsLoadTask(pmw_backuplist owner, TableLayout layout)
  {
    this.owner = owner;
    this.layout = layout;
  }

  @Override
  protected final Object doInBackground(Object... params)
  {
    pmw_applist.sortRowsAsync(owner.uiHandler, layout, pmw_applist.sortedRowIndexes(layout, pmw_backuplist.secondColumn));
    return null;
  }
}
