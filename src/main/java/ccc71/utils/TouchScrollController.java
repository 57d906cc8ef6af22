/*
 * Turns raw touch events into horizontal offset changes or pinch scale changes on a
 * TouchScrollTarget, and pushes each new value to the target's listener. Movement and scale come
 * from the shared TouchTracker. Three fields carry state across the events of one gesture: the
 * summed horizontal movement, whether a second pointer is down, and whether the gesture counts as
 * a drag. The returned flag tells the caller whether the event was consumed.
 */
package ccc71.utils;

import android.view.MotionEvent;
import android.view.View;

import ccc71.utils.android.TouchTracker;

public final class TouchScrollController {
	/**
	 * One tracker is shared by every controller, because getInstance returns a cached instance.
	 */
	private static TouchTracker tracker = TouchTracker.getInstance();
	
	/**
	 * Horizontal distance moved since the last ACTION_DOWN.
	 */
	private int accumulatedDx;
	/**
	 * True while a second pointer is down.
	 */
	private boolean multiTouch = false;
	/**
	 * True once the gesture scrolled, scaled or a pointer went up.
	 */
	private boolean dragged = false;
	
    public final boolean handleTouch(View view, MotionEvent event, TouchScrollTarget target)
    {
    	boolean handled = false;
    	
        switch (event.getAction())
        {
            // Down resets the tracker's reference X and all gesture state, and returns false so
            // other handlers still see the press.
            case MotionEvent.ACTION_DOWN:
            	tracker.onTouchDown(event);
            	accumulatedDx = 0;
            	dragged = false;
            	multiTouch = false;
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
            case 0x105:
                tracker.onPointerDown(event);
                multiTouch = true;
                view.cancelLongPress();
                handled = true;
                break;
                
            case 0x106:
                dragged = true;
                break;

            case 6:
            	dragged = true;
            	break;
            // Up is consumed only after a drag or a two-pointer gesture, so a plain tap or long
            // press passes through.
            case MotionEvent.ACTION_UP:
            	if (dragged || multiTouch) {
	            	dragged = false;
	            	view.cancelLongPress();
	                multiTouch = false;
	                handled = true;
            	}
                break;
                
            case MotionEvent.ACTION_MOVE:
            	
                final float scale;
                
                if (multiTouch) {
                	scale = tracker.getScale(event);
                	// A zero scale, which SingleTouchTracker always returns, skips the target and
                	// listener updates but still consumes the event.
                	if (scale != 0) {
                        target.setScale(scale);
                		dragged = true;
                	} else {
                		handled = true;
                		break;
                	}
                } else {
                	final int dx = tracker.getDeltaX(event);
                	if (dx != 0) {
                		target.setOffset(dx);
                		accumulatedDx += dx;
                		// Long press is cancelled once the summed movement passes 5 pixels either
                		// way. For example, moves of 3 and then 3 give 6 and start a drag.
                		if (accumulatedDx > 5 || accumulatedDx < -5) {
                			view.cancelLongPress();
                			dragged = true;
                		}
                	} 
                	else {
                		handled = true;
                		break;
                	}
                }
            	
            	// In multi-touch mode the listener gets the target's scale; otherwise it gets the
            	// target's offset truncated to an int.
            	if (target.getListener() != null) {
            		if (multiTouch)
            			target.getListener().setFloatValue(view, target.getScale());
            		else
            			target.getListener().setIntValue(view, (int) target.getOffset());
            	}
                handled = true;
                break;
        }
        
        return handled;
    }
}
