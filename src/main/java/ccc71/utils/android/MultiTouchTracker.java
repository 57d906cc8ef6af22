/*
 * Measures pinch scale as the ratio between the current and the previous distance between two
 * pointers.
 */
package ccc71.utils.android;

import android.view.MotionEvent;

public final class MultiTouchTracker
        extends SingleTouchTracker
{
    int previousSpan;

    public float getScale(MotionEvent event)
    {
        float scale;

        if(previousSpan != 0 && event.getPointerCount() == 2)
        {
            // For example, a previous span of 100 and a current span of 150 give 1.5. The new span
            // is stored, truncated to an int, for the next move.
            scale = span(event) / previousSpan;
            previousSpan = (int) span(event);
        } 
        else
        {
            // With no stored span, or with other than exactly two pointers, the scale is 1.
            scale = 1;
        }

        return scale;
    }

    public void onPointerDown(MotionEvent event)
    {
        previousSpan = (int) span(event);
    }

    private static float span(MotionEvent event)
    {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
