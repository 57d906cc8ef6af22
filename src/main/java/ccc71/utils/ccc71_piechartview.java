/*
 * Draws a pie chart of TimedCount slices, each sized by its time as a share of the total that
 * setData sums. Each slice is filled with the colour in its count field and then outlined in
 * black. setData must run before anything is drawn; with newColor it writes random opaque colours
 * into the callers' slice objects. onMeasure squares the view on any side the parent does not fix
 * exactly.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Random;

public class ccc71_piechartview extends View {   
    private Paint fillPaint = new Paint();//paint
    private Paint strokePaint = new Paint();//stroke paint
  
    private List slices = null;
    
    private int total;
    private float startAngle;
    private float sweepAngle;
    
    public ccc71_piechartview(Context context) {
		super(context);
	}
	
	public ccc71_piechartview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        // For example, a 400 px AT_MOST width with a 300 px EXACTLY height measures 300x300.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec); 
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec); 
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); 
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); 

        switch (widthMode) {
        case MeasureSpec.AT_MOST:
        case MeasureSpec.UNSPECIFIED:    
            if (parentWidth > parentHeight)
            	parentWidth = parentHeight;
            break;
        }
        
        switch (heightMode) {
        case MeasureSpec.AT_MOST:
        case MeasureSpec.UNSPECIFIED:    
            if (parentWidth < parentHeight)
            	parentHeight = parentWidth;
            break;
        }
        
        setMeasuredDimension(parentWidth, parentHeight); 
    }

    @Override
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas); 
        
        if (this.slices == null)
        	return;

        int x0 = getPaddingLeft(), y0 = getPaddingTop(), 
        	x1 = getPaddingRight(), y1 = getPaddingBottom();
        int width = getWidth(), height = getHeight();
		
        /* Make square */
        if (width > height) {
        	// Half the excess is added to the start and taken off the far edge. For 400x300 with
        	// no padding, the oval spans x 50..350, a 300 px square.
        	x0 += (width - height)/2;
        	width -= (width-height)/2;
        } else {
        	y0 += (height - width)/2;
        	height -= (height - width)/2;
        }

        int bg = getDrawingCacheBackgroundColor() ;
        if (bg != 0)
        	canvas.drawColor(bg);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x88ff0000);
        fillPaint.setStrokeWidth(0.5f);
         
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff000000);
        strokePaint.setStrokeWidth(0.5f);
        
        /* Draw one arc per slice, proportional to the total */
        RectF ovalRect = new RectF(x0, y0, width-x1, height-y1);
        // Slices start 30 degrees clockwise from the 3 o'clock direction, the zero point used by
        // Canvas.drawArc.
        startAngle = 30;
        int l = slices.size();
        for (int i = 0; i < l; i++) {
        	TimedCount pos = (TimedCount)slices.get(i);
        	fillPaint.setColor(pos.count);
        	// Each slice's share of 360 degrees: times 1 and 3 give 90 and 270 degrees.
        	sweepAngle = (float)pos.time/total*360f;
        	canvas.drawArc(ovalRect, startAngle, sweepAngle, true, fillPaint);
            canvas.drawArc(ovalRect, startAngle, sweepAngle, true, strokePaint);
        	startAngle += sweepAngle;
        }
    }
     
	public void setData(List procs, boolean newColor) {
		Random random = new Random();
		slices = procs;
		total = 0;
		int l = slices.size();
		for (int i = 0; i < l; i++) {
			TimedCount slice = (TimedCount)slices.get(i);
			total += slice.time;
			if (newColor)
				slice.count = 0xff000000 + 0x00010000*random.nextInt(256) + random.nextInt(256)*0x00000100 + random.nextInt(256);
		}
		invalidate();
	}
}
