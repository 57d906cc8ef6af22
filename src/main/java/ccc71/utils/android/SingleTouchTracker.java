/*
 * Tracks a single pointer and reports its horizontal movement between events; it reports no scale.
 */
package ccc71.utils.android;

import android.view.MotionEvent;

public class SingleTouchTracker
        extends TouchTracker
{
    int lastX;

    public final int getDeltaX(MotionEvent event)
    {
        // Both positions are truncated to ints. For example, X moving from 10.9 to 12.2 gives
        // (int)(12.2 - 10) = 2.
        final int dx = (int) (event.getX() - lastX);
        lastX = (int) event.getX();
        return dx;
    }

    public float getScale(MotionEvent event)
    {
        // Zero means no scale; callers treat it as nothing to apply.
        return 0;
    }

    public final void onTouchDown(MotionEvent event)
    {
        lastX = (int) event.getX();
    }

    public void onPointerDown(MotionEvent event)
    {
    }

}
