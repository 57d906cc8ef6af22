/*
 * Plain holder of public count, mode, label and order values and two integer lists, with no
 * behaviour of its own.
 */
package ccc71.pmw.process;

import java.util.ArrayList;

public final class ProcessSettings {
    public int count;
    public int mode;
    public String label;
    public int order;
    public ArrayList<Integer> knownList = new ArrayList<Integer>();
    public ArrayList<Integer> excludedList = new ArrayList<Integer>();    
}
