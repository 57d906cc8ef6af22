/*
 * Base for touch trackers. getInstance creates one shared tracker on first use, a multi-touch
 * tracker on SDK 5 and above and a single-touch tracker below that, and returns the same instance
 * afterwards.
 */
package ccc71.utils.android;

import android.view.MotionEvent;

import ccc71.utils.SdkVersion;

public abstract class TouchTracker
{

    private static TouchTracker instance = null;

    public static TouchTracker getInstance()
    {
        TouchTracker result;

        if(instance != null)
        {
            result = instance;
        } 
        else
        {
            if(SdkVersion.isSdkAtLeast(5))
            {
                instance = new MultiTouchTracker();
            } else
            {
                instance = new SingleTouchTracker();
            }

            result = instance;
        }

        return result;
    }

    public abstract float getScale(MotionEvent event);

    public abstract int getDeltaX(MotionEvent event);

    public abstract void onTouchDown(MotionEvent event);

    public abstract void onPointerDown(MotionEvent event);
}
