/*
 * Draws a stacked bar chart with one column per sample index and one stacked segment per series.
 * setTimes turns per-series lists of long[] entries into one long[] per index, holding element [1]
 * of each series' entry, minus the matching procs entry when there is one. onDraw scales every
 * column against the largest column sum. setSingleTimes wraps a single series and switches on
 * single-series colouring. Nothing is drawn until setTimes has run.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ccc71_histogram_view extends View {
	/**
	 * In single-series mode a column's colour is baseColor + (i+1)*colorStep/l; with l=2, column 0
	 * adds 0x00444400.
	 */
	public static int baseColor = 0xff5555ff;
	public static int colorStep = 0x00888800;
	
    private Paint fillPaint = new Paint();//paint
    private Paint strokePaint = new Paint();//stroke paint
	  
    private ArrayList samples = null;
    private boolean singleSeries = false;
    
	public ccc71_histogram_view(Context context) {
		super(context);
	}

	public ccc71_histogram_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec); 
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec); 
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); 
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); 

        // The full spec size is used in every mode, so a wrap_content view takes all the space the
        // parent offers.
        setMeasuredDimension(parentWidth, parentHeight); 
    }

    @Override
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas); 
        
        if (this.samples == null)
        	return;
        
        int width = getWidth(), height = getHeight();

        int bg = getDrawingCacheBackgroundColor() ;
        if (bg != 0)
        	canvas.drawColor(bg);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x88ffffff);
        fillPaint.setStrokeWidth(0.5f);
         
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff000000);
        strokePaint.setStrokeWidth(0.5f);
        
        /* Find max */
        long max = 0;
        // The tallest column sets the vertical scale: samples {3,5} and {2,2} give sums 8 and 4,
        // so max is 8.
        int l = this.samples.size();
        for (int i = 0; i < l; i++) {
        	long m[] = (long[])samples.get(i);
        	long sum = 0;
        	for (long val : m) {
        		sum += val;
        	}
        	max = sum > max ? sum : max;
        }
        // An all-zero or empty data set returns here, so the divisions by max and l below are
        // never reached with zero.
        if (max == 0) return; /* Nothing to draw */
        
        /* Ok, draw that */
        int step = width / l;
        
        
        // The step above is integer division, so a 100 px view with 3 columns draws 33 px columns
        // and leaves 1 px unused.
        for (int i = 0; i < l; i++) {
        	long m[] = (long[])samples.get(i);
        	int s = m.length;
        	long last = 0;
        	long val0 = 0;
        	for (int j = 0; j < s; j++) {
        		val0 += m[j];
	        	// The segment runs from the previous running total down to the new one. With
	        	// height 100, max 10 and values {3,5}, the segments span y 70..100 and then
	        	// 20..70.
	        	RectF ovalRect = new RectF(
        				i*step,
	        			height-height*val0/max, 
	    				(i+1)*step, 
	    				height-last*height/max);
	        	// In multi-series mode the colour depends on the segment index j, so a series
	        	// keeps its colour in every column.
	        	if (singleSeries)
	        		fillPaint.setColor(baseColor+((i+1)*colorStep/l));
	        	else fillPaint.setColor(0xff0000ff+0x00008000*j);
	        	canvas.drawRect(ovalRect, fillPaint);
        		last = val0;
        	}
        }
    }
     
    /* Init with single series data times */
	public void setSingleTimes(ArrayList times, ArrayList procs) {
		ArrayList time = new ArrayList();
		ArrayList proc = new ArrayList();
		time.add(times);
		// With procs null, proc stays empty, so setTimes uses the raw m1[1] values.
		if (procs != null)
			proc.add(procs);
		singleSeries = true;
		setTimes(time, proc);
	}
	
    /* Init with times. We have several series data: 0, 1 for each proc
     * If so, we should compute deltas
     */
	public void setTimes(ArrayList times, ArrayList procs) {
		samples = new ArrayList();
		int count = times.size();
		if (count == 0)
			return;
		// The sample count comes from the first series, so every other series needs at least that
		// many entries.
		int times_count = ((ArrayList)times.get(0)).size();
		for (int i = 0; i < times_count; i++) {
			long[] sum_i = new long[count];
			for (int j = 0; j < count; j++) {
				long[] m1 = (long[])((ArrayList)times.get(j)).get(i);
				if (procs != null && procs.size() > j) {
					ArrayList proc_j = (ArrayList)procs.get(j);
					// This stores the delta against the second list: 500 here and 420 there gives
					// 80. A missing entry falls back to the raw value.
					if (proc_j.size() > i)
						sum_i[j] = m1[1] - ((long[])proc_j.get(i))[1];
					else sum_i[j] = m1[1];
				} else {
					sum_i[j] = m1[1];
				}
			}
			samples.add(sum_i);
		}
		invalidate();
	}
}
