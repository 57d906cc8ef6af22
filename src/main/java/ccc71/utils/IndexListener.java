/*
 * Declares a single callback that receives an integer index when one is selected.
 */
package ccc71.utils;

public interface IndexListener {

    public abstract void onIndexSelected(int index);

}
