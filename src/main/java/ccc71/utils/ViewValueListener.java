/*
 * Receives an integer or float value reported for a given view.
 */
package ccc71.utils;

import android.view.View;

public interface ViewValueListener {
    public abstract void setIntValue(View v, int i);
    public abstract void setFloatValue(View v, float f);
    
}
