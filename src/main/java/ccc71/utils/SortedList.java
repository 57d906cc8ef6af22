package ccc71.utils;

import java.util.Comparator;
import java.util.LinkedList;

/**
 * A {@link LinkedList} kept sorted by a {@link Comparator}.
 */
public class SortedList<T> extends LinkedList<T> {
    /**
     * The {@link Comparator} used to sort the list.
     */
    protected Comparator comparator;

    /**
     * Creates a {@link SortedList} using the provided {@link Comparator} to determine sort order.
     * 
     * @param comparator
     *            the {@link Comparator} to use
     */
    public SortedList(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Returns the {@link Comparator} in use by this {@link SortedList}.
     * 
     * @return {@link Comparator}
     */
    public final Comparator getComparator() {
        return comparator;
    }

    @Override
    public boolean add(T object) {
        int index = super.size();
        while (index > 0 && comparator.compare(object, get(index - 1)) < 0) {
            index--;
        }
        super.add(index, object);
        return true;
    }

    /**
     * Sort data by provided comparator
     */
    public final synchronized void sort() {
        Object[] obj = toArray();
        
        //shell sort for larger lists
        if (obj.length > 80) {
            Comparator c = comparator;
            int size  = obj.length;
            int h     = size;
            int i, j;
            int last = size - 1;
            Object val;

            while (h > 1) {
                // Gaps follow h = (5h - 1) / 11 and drop to 1 once under 5. For 100 elements the
                // passes use gaps 45, 20, 9, 4 and 1.
                if (h < 5)
                    h = 1;
                else
                    h = (h * 5 - 1) / 11;
                // Walks backwards, shifting val right by h until it is not greater than the
                // element one gap further on.
                for (i = last - h; i >= 0; --i) {
                    val = obj[i];
                    for (j = i + h; j <= last && c.compare(val, obj[j]) > 0; j += h)
                        obj[j - h] = obj[j];
                    obj[j - h] = val;
                }
            }
        
            // obj is already ordered, so the plain superclass add appends without comparing.
            super.removeAll(this);
            for (Object o : obj) {
                super.add((T) o);
            }
        
            return;
        }
        
        // Each element goes back in through the sorted add.
        super.removeAll(this);
        for (Object o : obj) {
            this.add((T) o);
        }
    }
}
