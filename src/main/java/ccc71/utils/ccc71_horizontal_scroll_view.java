package ccc71.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * When its single LinearLayout child is narrower than this view, stretches every child of that
 * layout by one ratio so the row fills the width; otherwise children go back to wrap_content and
 * the row scrolls.
 */
public class ccc71_horizontal_scroll_view extends HorizontalScrollView {
	private int lastChildWidth = 0;
	private int lastViewWidth = 0;
	
	public ccc71_horizontal_scroll_view(Context context) {
		super(context);
	}
	
	public ccc71_horizontal_scroll_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		/* Auto tune first child to fill scroll view if possible */
		if (this.getChildCount() == 1) {
			LinearLayout parent = (LinearLayout) getChildAt(0);
			int children = parent.getChildCount();
			
			/* OK. Now. First, check that our children width don't exceed our scroll view width
			 * If so, scroll like usual
			 * If not, distribute width
			 */
			if (lastChildWidth == parent.getWidth() && lastViewWidth == getWidth())
				return;
			
			// Later passes with unchanged sizes return early, so the updates below run only after
			// a size change.
			lastChildWidth = parent.getWidth();
			lastViewWidth = getWidth();
			
			if (parent.getWidth() > 0 && parent.getWidth() <= getWidth()) {
				// The ratio is at least 1: parent 200 px in a 300 px view gives 1.5, so an 80 px
				// child becomes 120 px.
				float delta = (getWidth()+.0f)/parent.getWidth();
				for (int i = 0; i < children; i++) {
					View c = parent.getChildAt(i);
					int w = (int)(c.getWidth() * delta);
					if (w >= 0) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, c.getHeight());
						parent.updateViewLayout(c, lp);
					}
				}
			} else { /* Scroll like usual */
				for (int i = 0; i < children; i++) {
					View c = parent.getChildAt(i);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					parent.updateViewLayout(c, lp);
				}				
			}
							
	        /* Apply the new layout on a later pass */
	        post(new ScrollLayoutRunnable(this));			
		}
	}	
}
