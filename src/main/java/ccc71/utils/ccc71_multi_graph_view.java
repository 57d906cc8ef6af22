/*
 * Plots line graphs of integer samples from several ProcessSettings objects kept in a HashMap,
 * with a grid, scale labels, a title and start and end times. setData stores the series and timing
 * and calls recalcScale. onSizeChanged fixes the graph bounds. onDraw picks the visible window
 * from scrollOffset, xScale and zoomFactor, finds the value range and draws every series that
 * passes the filters. showTime selects whether knownList or excludedList is plotted. Touches go to
 * a TouchScrollController shared by all instances, which zooms and scrolls through the
 * TouchScrollTarget methods setScale and setOffset.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ccc71.pmw.process.ProcessSettings;
import ccc71.utils.android.PlatformCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ccc71_multi_graph_view extends View implements TouchScrollTarget {
	/* Static data */
	static int marginDp = 40;
	static int labelSizeDp = 13;
	static int paddingDp = 12;
	/**
	 * Static, so every instance of this view shares one controller.
	 */
	private static TouchScrollController touchHandler = new TouchScrollController();
	
	private Paint paint = new Paint();
	
	/**
	 * These bounds are computed in onSizeChanged and stay zero until the first size change.
	 */
	private int graphTop;
	private int graphBottom;
	private int graphRight;
	private int graphWidth;
	private int textSize;
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * onDraw rewrites these for each drawn series, so they hold the window of the last series
	 * drawn.
	 */
	private int firstIndex;
	private int lastIndex;
	
	/**
	 * Pixels per sample at zoom 1, set by recalcScale.
	 */
	private float xScale = 1.f;
	private float zoomFactor = 1.0f;
	/**
	 * A count of samples scrolled back from the newest end, not a pixel distance.
	 */
	private float scrollOffset = 0.0f;
	/**
	 * The total span in seconds. It sets xScale, the grid spacing and the time shown at the right
	 * edge.
	 */
	private int timeOffset;
	private int secondsPerSample;
	private boolean autoMaxEnabled = true; /* Auto scale to visible */
	private boolean showTotal = true, showTime = true; /* Show total procss data */
	
	private HashMap series = null;
	private String label;
	private Date startDate = null; /* May be null */
	
	private ViewValueListener eventListener = null;
	private int selectedProcess = 0;
	/**
	 * When the reference mode is above 0, a series whose order is below timeOffset*hideLevel is
	 * not drawn.
	 */
	private float hideLevel = 0;
	private int marginPx;
	private ArrayList hiddenProcessIds = new ArrayList();
	
	public final int getSeriesCount() {
		return this.series.size();
	}
	
	public final int getSecondsPerSample() {
		return secondsPerSample;
	}
	
	public final int getFirstIndex() {
		return firstIndex;
	}
	
	public final int getLastIndex() {
		return lastIndex;
	}
	

	public ccc71_multi_graph_view(Context context) {
		super(context);
		float scale = context.getResources().getDisplayMetrics().density;
		// textSize is paddingDp converted to pixels; at density 2 that is 24 px.
		textSize = (int) (paddingDp * scale);
		marginPx = (int) (marginDp * scale);
	}

	public ccc71_multi_graph_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scale = context.getResources().getDisplayMetrics().density;
		textSize = (int) (paddingDp * scale);
		marginPx = (int) (marginDp * scale);
	}

	/* Format seconds as [days d ][hh:]mm:ss */
	static private String formatDuration(int timeBetweenValues) {
		// Trace for 3725 seconds: "05", then minutes 62 gives "02:05", then hours 1 gives
		// "01:02:05". The length checks add a leading zero to one-digit fields.
		String secs = "" + timeBetweenValues % 60;
		if (secs.length() == 1) {
			secs = "0"+secs;
		}
		int minutes = timeBetweenValues / 60;
		if (minutes > 0) {
			secs = "" + (minutes % 60) + ":" + secs;
			if (secs.length() == 4)
				secs = "0"+secs;
			
			int hours = minutes / 60;
			if (hours > 0) { /* Use hrs:min:sec */
				secs = "" + (hours % 24) + ":" + secs;
				if (secs.length() == 7)
					secs = "0" + secs;
				
				int days = hours / 24;
				if (days > 0) {
					secs = "" + (days % 30) + "d " + secs;
				}
			}
		}
		return secs;
	}

	
	/* Tick interval in seconds based on the sample rate */
	private int getTickInterval() {
		int n = 0;
		// A sample every 60 s or less gives 300 s ticks, up to 300 s gives 1800 s ticks, and
		// anything above gives 3600 s ticks.
		if (secondsPerSample > 60) {
			if (secondsPerSample <= 300)
				n = 1800;
			else n = 3600;
		} else n = 300;
		return n; 
	}

	public final String getTickText() {
		int interval = getTickInterval();
		return formatDuration(interval); 
	}
		
	/* Calculate current scale and time interval */
	public final String getCurrentLabel() {
		// The visible duration is visible samples times seconds per sample. With graphWidth 600, 5
		// s per sample, xScale 1 and zoom 2, that is 1500 s, shown as "25:00".
		int interval_secs = (int) (graphWidth * secondsPerSample / (xScale*zoomFactor));
		return formatDuration(interval_secs);
	}
  
	/* Zoom at center of screen */
	/* Factor to map into 1..10 range */
	public void setZoomFactor(float v) {
		// Clamped to 1..10; half the change in visible width, in pixels at the new zoom, goes to
		// setOffset so the view stays about centred. The comparison uses the unclamped value.
		if (this.zoomFactor != v) {
			int oldVisible = (int)(graphWidth / this.zoomFactor); 
			this.zoomFactor = v;
			if (this.zoomFactor < 1)
				this.zoomFactor = 1;
			else if (this.zoomFactor > 10) this.zoomFactor = 10;
			int newVisible = (int)(graphWidth / this.zoomFactor);
			int delta = (oldVisible - newVisible)/2;
			// setOffset divides by xScale*zoomFactor, so multiplying by zoomFactor here leaves
			// delta/xScale samples. Zooming 600 px from 1 to 2 gives delta 150, so the view
			// scrolls by 150/xScale samples.
			setOffset(delta * this.zoomFactor);
			invalidate();
		}
	}
	
	/* Zoom by multiplying zoomFactor on each 'pinch' application */
	@Override
	public final void setScale(float v) {
		setZoomFactor(this.zoomFactor * v);
	}
	
	@Override
	public final float getScale() {
		return zoomFactor;
	}

	/* Scroll by a pixel distance, converted into a number of values */
	@Override
	public final float setOffset(float v) {
		// The pixel distance becomes a sample count, is added to the current offset, and is then
		// clamped. The clamped offset is returned.
		return clampScrollOffset(scrollOffset+v/(xScale*zoomFactor)); 
	}
	
	@Override
	public final float getOffset() {
		return scrollOffset;
	}

	/* Set the offset of view, limited to the available values.
	 * The number of values filling the screen width is graphWidth / (xScale * zoomFactor) */
	public final float clampScrollOffset(float newOffset) {
		// The offset is stored first and then clamped in place. The sample count comes from
		// whichever series the HashMap iterator yields first.
		this.scrollOffset = newOffset; 
	int count = 0;
		if (series != null && series.size() != 0) {
			if (showTime)
				count = ((ProcessSettings)series.values().iterator().next()).knownList.size();
			else count = ((ProcessSettings)series.values().iterator().next()).excludedList.size();
			if (count == 0)
				count = ((ProcessSettings)series.values().iterator().next()).knownList.size();
		}
		// The largest offset leaves one full screen of samples: 1000 samples with 600 visible
		// allow 400. If there are fewer samples than the screen holds, the result is negative and
		// the next check sets it to 0.
		if (scrollOffset > count - (int) (graphWidth / (xScale*zoomFactor))) {
			scrollOffset = count - (int) (graphWidth / (xScale*zoomFactor));
		}
		if (scrollOffset < 0)
			scrollOffset = 0;
		invalidate();
		return scrollOffset; 
	}
 
	/* Autofit to screen */
	public void setAutoMax(boolean autoMax) {
		if (autoMaxEnabled != autoMax) {
			autoMaxEnabled = autoMax;
			invalidate(); 
		}
	}
	
	/* Hide series below this fraction of the total offset */
	public void setHideLevel(float hideLevel_) {
		if (hideLevel != hideLevel_) {
			hideLevel = hideLevel_;
			invalidate(); 
		}
	}
	
	public final boolean toggleAutoMax() {
		autoMaxEnabled = !autoMaxEnabled; 
		invalidate();
		return autoMaxEnabled; 
	}

	/* Set a whole set of data for existing processes */
	public void setData(ProcessSettings proc, boolean show_total, int seconds_per_sample, int total_offset, String caption, Date date_start) {
		// A null proc leaves an empty map, and onDraw then still draws the frame and grid.
		series = new HashMap();
		if (proc != null)
			series.put(proc.mode, proc);
		setData(series, show_total, seconds_per_sample, total_offset, caption, date_start); 
	}
	
	public final void clearData() {
		// No invalidate is made here, so the old picture stays until the next redraw, which then
		// returns early.
		series = null; 
		scrollOffset = 0;
	}
	
	public void setData(HashMap series_, boolean show_total, int seconds_per_sample, int total_offset, String caption, Date date_start) {
		series = series_;
		secondsPerSample = seconds_per_sample;
		timeOffset = total_offset;
		label = caption;
		startDate = date_start; 
		showTotal = show_total; 
		// recalcScale needs graphWidth from onSizeChanged. Both paths call it, so either order
		// ends with a current scale.
		recalcScale();
		invalidate(); 
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (series == null)
			return;
		
		boolean is_large_screen = PlatformCompat.getInstance().isLargeScreen(this.getContext());
		
		int l0 = marginPx;
		int r = graphRight;
		int t = graphTop;
		int b = graphBottom;
		int w = viewWidth;
		int h = viewHeight;
		
		int mode = 0;
		if (series.size() > 0) {
			// The reference mode comes from an arbitrary first series. With more than one series,
			// a non-negative mode collapses to 0, while a negative one is kept.
			mode = ((ProcessSettings)series.values().iterator().next()).mode; 
		}
		if (series.size() != 1 && mode >= 0)
			mode = 0;
		
		/* Fill background */
		int bg = getDrawingCacheBackgroundColor() ;
		if (bg != 0)
			canvas.drawColor(bg);

		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);
        // The style is left at its default fill, so three rectangles each inset by 1 px and darker
        // than the last form a bevelled border.
        RectF ovalRect = new RectF(0, 0, w-1, h-1);
        paint.setColor(0xff808080);
		canvas.drawRoundRect(ovalRect, 5, 5, paint); 

		paint.setColor(0xff404040);
        ovalRect = new RectF(1, 1, w-2, h-2);
		canvas.drawRoundRect(ovalRect, 5, 5, paint); 

		paint.setColor(0xff101010);
        ovalRect = new RectF(2, 2, w-3, h-3);
		canvas.drawRoundRect(ovalRect, 5, 5, paint); 

		paint.setColor(0x60ffffff);
		canvas.drawLine(l0, t, l0, b, paint);
		canvas.drawLine(r, t, r, b, paint);
		canvas.drawLine(l0, b, r, b, paint);
		canvas.drawLine(l0, t, r, t, paint);
		
		/* Draw grid 
		 * Basically, each 1/n seconds should be taken per grid line.
		 * Measure width / grid_seconds => number of lines */
		float grid_line_ts = this.zoomFactor * this.getTickInterval()*(r-l0)/this.timeOffset;
		
		paint.setColor(0x40ffffff);
	    if (grid_line_ts >= 0 && this.timeOffset != 0) {
	    	for (float p = r; p > l0; p -= grid_line_ts) {
	    		canvas.drawLine(p, t, p, b, paint);
	    	}
	    }
	    
	    // The height is split into ten equal bands.
	    grid_line_ts = (b - t)/10.f;
	    if (grid_line_ts > 0) {
	    	for (float p = t; p < b; p += grid_line_ts) {
	    		canvas.drawLine(l0, p, r, p, paint);
	    	}
	    }
	    
		/* Write title */
	    if (label == null) label="";
	    paint.setTextSize(is_large_screen ? textSize: 0.75f*textSize);
	    float x = paint.measureText(label);
		paint.setColor(0xffffffff);
		// The title is centred under the graph area, on the same line as the time labels.
		canvas.drawText(label, 0, label.length(), (l0+r-x)/2.f, t+textSize+(b-t)+2, paint); 
	    paint.setTextSize(textSize);
		
		// This is the number of samples that fit across the graph at the current scale and zoom.
		int view_width = (int) (graphWidth / (xScale*zoomFactor));
		
		boolean is_ram = ((mode == -64));
		
		/* Find min, max IF this is our reference mode */
		int min = Integer.MAX_VALUE, max = 0;
		// The fixed range is 0 to 10*secondsPerSample. Autoscale below replaces it when
		// autoMaxEnabled is set or the mode is negative.
		if (!is_ram && showTime == true)
			min = 0;
		max = 10 * secondsPerSample;
		
		if ((autoMaxEnabled) ||
			(mode < 0)) {
			max = 0;
			// Autoscale applies the same filters as drawing and scans only the visible window of
			// each series.
			for (Object o : series.values()) {
				ProcessSettings proc = (ProcessSettings) o;
				if (hiddenProcessIds != null && hiddenProcessIds.contains(proc.mode))
					continue;
				if (proc.order < (timeOffset*hideLevel) && mode > 0)
					continue;
				if (!showTotal && proc.mode == 0)
					continue;
				
				if (proc.mode < 0 && series.size() != 1 && mode >= 0)
					continue;
				
				int count = 0;
				if (showTime)
					count = proc.knownList.size();
				else count = proc.excludedList.size();
				
				// The window counts back from the newest sample and takes one extra older sample:
				// 1000 samples, 600 visible and offset 100 give indices 299 to 899.
				int start = (int) (count - view_width - this.scrollOffset - 1);
				if (start < 0)
					start = 0;
				int max_local = start+view_width+1;
				if (max_local > count)
					max_local = count;
			
			
				for (int i = start; i < max_local; i++) {
					Integer val = null;
					if (showTime)
						val = proc.knownList.get(i);
					else val = proc.excludedList.get(i);
					int n = val;
					if (n > max) 
						max = n;
					if (min > n) 
						min = n;
				}
			}

			if (is_ram == false) {/* Scale min, max according to widget rules */
				// Outside RAM mode the range is kept in tenths, with max rounded up: max 456
				// becomes 46 and min 123 becomes 12. Plotting multiplies min by 10 and divides the
				// height by 10 to match.
				max = (max+1) / 10 + 1;
				min = min / 10;
			}
			
			/* Round max down to a multiple of 10 */
			if (mode == -16) {
				// For example, max 47 becomes 40.
				max = 10 * (max/10);
			}
		} else min = 0;
			
		/* Draw scale labels */
		String max_text = showTime ? String.valueOf(max/10.f) : null;
		boolean has_mbs = false;
		if (!showTime) {
			if (max > 100) {
				max_text = String.valueOf(max/10/10.f);
				has_mbs = true;
			} else max_text = String.valueOf(max*10.f); 
		}
		
		String min_text = showTime ? String.valueOf(min/10.f) : null;
		boolean has_mbs_min = false;
		if (!showTime) {
			if (min > 100) {
				has_mbs_min = true;
				min_text = String.valueOf(min/10/10.f);
			} else min_text = String.valueOf(min*10.f); 
		}
		
		
		paint.setColor(0xffffffff);
		x = paint.measureText(max_text);
		// The scale labels are right-aligned 2 px left of the graph's left edge.
		canvas.drawText(max_text, 0, max_text.length(), l0-x-2, t+5, paint); 
		if (showTime == false)
			canvas.drawText(has_mbs ? "MB" : "KB", 0, 2, l0-paint.measureText(has_mbs ? "MB" : "KB")-2, t+5+textSize, paint);
		
		x = paint.measureText(min_text); 
		canvas.drawText(min_text, 0, min_text.length(), l0-x-2, b+5, paint); 
		if (showTime == false)
			canvas.drawText(has_mbs_min ? "MB" : "KB", 0, 2, l0-paint.measureText(has_mbs_min ? "MB" : "KB")-2, b+5+textSize, paint);
		
		for (Object o : series.values()) {
			ProcessSettings proc = (ProcessSettings) o;
			if (proc.order < (timeOffset*hideLevel) && mode > 0)
				continue;
			
			if (hiddenProcessIds.contains(proc.mode))
				continue;
			
			if (proc.mode < 0 && series.size() != 1 && mode >= 0)
				continue;
			
			if (!showTotal && proc.mode == 0)
				continue;
			
			/* Draw lines */
			int count = 0; 
			
			if (showTime)
				count = proc.knownList.size();
			else count = proc.excludedList.size();
	        // A line needs at least two points, so a series with fewer samples is skipped.
	        if (count < 2)
	        	continue;
	        
	        /* Calc viewable screen */
			int start = (int) (count - view_width - this.scrollOffset);
			if (start <= 0)
				start = 1;
			int max_local = start + view_width;
			if (max_local > count)
				max_local = count;
			
			this.firstIndex = start-1;
			this.lastIndex = max_local;
			
			// This counts the empty sample slots on the left, which pushes a short series to the
			// right edge. With 200 samples and 600 slots, start is 1 and migrator is 401.
			int migrator = view_width - (max_local - start);
						
	    	Integer prev = null;
	        if (showTime)
	        	prev = proc.knownList.get(start-1);
	        else prev = proc.excludedList.get(start-1);
	        int prev_n;
        	// The value is turned into pixels above the bottom edge. Min 12, max 46, height 340
        	// and value 290 give (290-120)*340/34/10 = 170.
        	prev_n = (int) ((float) (prev - (is_ram ? min : 10*min)) * (b - t) / (max - min));
        	/* Is it visible? */
        	prev_n /= (is_ram ? 1 : 10);
        	// The first point is clamped into range, while later points outside the range are
        	// logged and skipped.
        	if (prev_n > b) prev_n = b;
        	else if (prev_n < 0) prev_n = 0;
        	
	        /* Plot viewable screen */
			for (int i = start; i < max_local; i++) {
				Integer val = null;
				if (showTime)
					val = proc.knownList.get(i);
				else val = proc.excludedList.get(i);
				int n;
				n = (int) ((float) (val - (is_ram ? min : 10*min)) * (b - t) / (max - min));
				n /= (is_ram ? 1 : 10);
				
				if (n > b || n < 0) {  
					Log.e("process_monitor_widget", "Data error for id "+proc.mode+", pos "+i+" :"+n+" / "+val+" / "+b+" / "+t+" /  / "+max+" / "+min);
					// A skipped point still becomes prev_n, so the next segment starts from that
					// height.
					prev_n = n;
					continue;
				}
				
					/* Highlight selected process */
					if (selectedProcess == proc.mode) {
						paint.setStrokeWidth(2.f);
						paint.setColor(0xffffffff);
					} else {
						paint.setStrokeWidth(1.5f);
						// n counts up from the bottom, so a rising segment subtracts 0x4000 from
						// the series colour and a falling one adds it.
						if (n < prev_n)
							paint.setColor(proc.count+0x4000);
						else if (n > prev_n)
							paint.setColor(proc.count-0x4000);
						else paint.setColor(proc.count);
					}
		        	// Each sample step spans xScale*zoomFactor pixels, starting migrator slots in
		        	// from the left margin.
		        	canvas.drawLine(
		        				l0 + this.xScale*(migrator + i-start)*this.zoomFactor,
		        				b - prev_n, 
		    					l0 + this.xScale*(migrator + i-start+1)*this.zoomFactor, 
		    					b - n,
		    					paint);
	        	prev_n = n;
			}
		}
		
		/* Show start, end time at bottom */
		String starttime = null, endtime = null;
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd|HH:mm:ss");
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		// The right-hand time is the data end, startDate plus timeOffset, or the current time if
		// startDate is null, moved back by scrollOffset*secondsPerSample. With timeOffset 3600,
		// offset 60 and 5 s per sample, it is 3300 s after startDate.
		if (startDate != null) {
			c.setTime(startDate);
			/* Add timeOffset */
			c.add(Calendar.SECOND, timeOffset);
		}
		c.add(Calendar.SECOND, (int) (-scrollOffset*secondsPerSample));
		
		date = c.getTime();
		starttime = datetimeFormat.format(date);

		c.setTime(date);
		// The left-hand time is view_width samples earlier; 600 samples at 5 s each is 3000 s
		// before the right-hand time.
		int seconds_in_delta = -view_width * secondsPerSample;
		c.add(Calendar.SECOND, seconds_in_delta);

		date = c.getTime();
		endtime = datetimeFormat.format(date);
		
		paint.setColor(0xffffffff);
		paint.setTextSize(is_large_screen ? textSize: 0.75f*textSize);
		float starttime_len = paint.measureText(starttime);
		canvas.drawText(starttime, 0, starttime.length(), r-starttime_len, t+textSize+(b-t)+2, paint); 
		canvas.drawText(endtime, 0, endtime.length(), l0, t+textSize+(b-t)+2, paint); 
	}
	
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
    	// The controller gets the first chance at the event. Anything it does not handle falls
    	// through to the normal View handling.
    	boolean handled = touchHandler.handleTouch(this, event, this); 
    	if (handled == true) {
            return true;
        }
    	
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	viewWidth = w; 
    	viewHeight = h;
    	// Half a text height is left above and to the right, and one and a half below for the
    	// labels. Text 24 px at 800x400 with an 80 px margin gives top 12, bottom 364, right 788
    	// and graphWidth 708.
    	graphTop = textSize >> 1;
    	graphRight = viewWidth - (textSize >> 1);
    	graphBottom = viewHeight - textSize - (textSize >> 1);
    	graphWidth = graphRight - marginPx;
    	recalcScale();
    	
    	// The listener is told the current zoom after each resize.
    	if (eventListener != null)
    		eventListener.setFloatValue(this, this.zoomFactor); 
    	
    	super.onSizeChanged(w, h, oldw, oldh); 
    }

    /* Pixels per value over the whole time range */
	public final void recalcScale() {
		// Pixels per sample when the whole timeOffset span fills the graph: 600 px, 5 s per sample
		// and 3600 s give 720 samples, so about 0.83 px each. A zero result falls back to 1.
		xScale = (graphWidth*(float)secondsPerSample/timeOffset); 
		if (xScale == 0.f)
			xScale = 1.f;
	}

	public void setOnEvent(ViewValueListener l) {
	    eventListener = l;
	}
   
	@Override
	public final ViewValueListener getListener() {
		return eventListener;
	}

	public void setShowTime(boolean showtime) {
		this.showTime = showtime;
		invalidate();
	}

	public void setSelectedProcess(int proc) {
		if (selectedProcess != proc) {
			selectedProcess = proc;
			invalidate();
		}
	}

	public void setHiddenProcesses(ArrayList hidden) {
		this.hiddenProcessIds = hidden;
		invalidate();
	}

}
