/*
 * Tab host that loads four slide animations and passes every touch event to a gesture detector
 * backed by TabFlingListener. The detector's threshold is ten times the platform's minimum fling
 * velocity. Events that the detector claims are not dispatched to the tabs. A static helper
 * scrolls the tab strip so that the selected tab is in view.
 */
package ccc71.utils.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import ccc71.utils.AttrIds;

public class FlingableTabHost
        extends TabHost {

    public FlingableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        slideInLeft = AnimationUtils.loadAnimation(context, AttrIds.attrTwo);
        slideInRight = AnimationUtils.loadAnimation(context, AttrIds.attrFour);
        slideOutLeft = AnimationUtils.loadAnimation(context, AttrIds.attrThree);
        slideOutRight = AnimationUtils.loadAnimation(context, AttrIds.attrOne);

        // For example, a minimum fling velocity of 50 gives a threshold of 500.
        final int distance = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 10;

        gestureDetector = new GestureDetector(new TabFlingListener(this, distance));
    }

    Animation slideInLeft;
    Animation slideInRight;
    Animation slideOutLeft;
    Animation slideOutRight;
    
    private GestureDetector gestureDetector;
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        // When the detector consumes the event, it is not dispatched to the children and false is
        // returned. Otherwise the children get the event, and true is returned whatever they
        // report.
        if (gestureDetector.onTouchEvent(event)) {
        	return handled;
        }

        super.dispatchTouchEvent(event);
        handled = true;

        return handled;
    }

    /**
     * Scrolls the tab strip, when it sits in a HorizontalScrollView, so that the current tab is visible.
     */
    static void scrollToCurrentTab(FlingableTabHost host) {
        TabWidget tabWidget = host.getTabWidget();
        if (tabWidget != null) {
            ViewParent parent = tabWidget.getParent();
            if (parent instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                int scrollX = scrollView.getScrollX();
                // This assumes the current tab index has a child view in the widget.
                View tab = tabWidget.getChildAt(host.getCurrentTab());
                int left = tab.getLeft();
                int right = tab.getRight();
                // A tab left of the visible area is aligned with the left edge. A tab beyond the
                // right edge scrolls to its right minus the host width.
                if (left < scrollX) {
                    scrollView.scrollTo(left, 0);
                }
                // For example, with scrollX at 0, a host width of 300 and a tab right edge of 420,
                // the strip scrolls to 120. If both checks apply, the second scroll wins.
                if (right > scrollX + host.getWidth()) {
                    scrollView.scrollTo(right - host.getWidth(), 0);
                }
            }
        }
    }
}
