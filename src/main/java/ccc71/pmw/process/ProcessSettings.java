package ccc71.pmw.process;

import java.util.ArrayList;

public final class ProcessSettings {
    public int count;
    public int mode;
    public String label;
    public int order;
    /**
     * Both lists start empty, never null.
     */
    public ArrayList knownList = new ArrayList();
    public ArrayList excludedList = new ArrayList();    
}
