/*
 * Moves pairs of table children to the end of the table, in the order given by ids, and colours
 * them in alternating stripes.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;

import java.util.ArrayList;

final class RowStripeRunnable implements Runnable {
            final RowSortThread parent;
            private final int count;
            private final ArrayList ids;
            private final ArrayList views;
            private final TableLayout layout;
            private final int color;

            RowStripeRunnable(RowSortThread rowsortthread, int idCount, ArrayList arraylist, ArrayList arraylist1, TableLayout tableLayout, int stripeColor) {
                parent = rowsortthread;
                count = idCount;
                ids = arraylist;
                views = arraylist1;
                layout = tableLayout;
                color = stripeColor;
            }

            public final void run() {
                // Each entry occupies two consecutive table children
                for (int index = 0; index < count; index++) {
                    // Every view is collected before any view is moved. Moving a view during
                    // collection would shift the child indexes that later ids point to.
                    int rowIndex = ((Integer) ids.get(index)).intValue();
                    views.add(layout.getChildAt(rowIndex * 2));
                    views.add(layout.getChildAt(rowIndex * 2 + 1));
                }

                int size = views.size();

                // Removing each view and adding it back puts it at the end, so after the loop the
                // table follows the order of views.
                for (int position = 0; position < size; position++) {
                    View tablerow = (View) views.get(position);
                    layout.removeView(tablerow);
                    layout.addView(tablerow);
                    // position / 2 is the entry number, so the stripe colour falls on whole
                    // entries. For example, ids [2, 0] take children 4 and 5, which are coloured,
                    // then children 0 and 1, which are cleared.
                    if ((position / 2) % 2 == 0)
                        tablerow.setBackgroundColor(color);
                    else
                        tablerow.setBackgroundColor(0);
                }
			}
        }
