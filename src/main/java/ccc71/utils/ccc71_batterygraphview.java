/*
 * Draws one or more ProcessSettings series as a zoomable, scrollable line graph with a grid,
 * min/max value labels, a title and a time range. setData stores the series map, the sample
 * interval, the sample count, the title and the end time. onSizeChanged derives the plot rectangle
 * and pixelsPerUnit, and onDraw reads all of these. Touches go to one static
 * TouchScrollController, which is handed this view as its TouchScrollTarget. scrollOffset counts
 * samples back from the newest one, and clampScroll bounds it by the length of a series. Any
 * exception inside the data-drawing part is caught and ignored, leaving that frame partly drawn.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import ccc71.pmw.process.ProcessSettings;
import ccc71.utils.android.PlatformCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ccc71_batterygraphview extends View implements TouchScrollTarget {
    /**
     * Static, so every instance of this view shares one controller; each call passes the view in
     * as its target.
     */
    private static TouchScrollController touchHandler = new TouchScrollController();
    /**
     * Kept in dp; both constructors convert this and the label size to pixels with the display
     * density, truncating to int. At density 1.5 this gives a 60 px left margin and 18 px labels.
     */
    static int leftPaddingDp = 40;

    /**
     * Pixels per sample at zoom 1; it stays 1 until onSizeChanged or updateScale computes
     * graphWidth*secondsPerSample/sampleCount.
     */
    private float pixelsPerUnit;
    private float zoomFactor;
    /**
     * Number of samples the view is moved back from the newest one; clampScroll keeps it between 0
     * and the series length minus the visible count.
     */
    private float scrollOffset;
    static int labelOffsetDp = 13;
    static int labelSizeDp = 12;
    private int labelSizePx;

    private int viewWidth;
    private int viewHeight;
    private int topY;
    private int bottomY;
    private int rightX;
    private int leftX;
    private int graphWidth;

    /**
     * A sampleCount of 0 turns the pixelsPerUnit formula into a float division by zero, which
     * gives infinity or NaN rather than an exception.
     */
    private int secondsPerSample;
    private int sampleCount;
    private String title;
    private Date startDate;
    private Paint paint;
    /**
     * Values must be ProcessSettings, since every read casts them. It stays null until setData
     * runs, so clampScroll and therefore setOffset and setZoomFactor need setData to have run
     * first.
     */
    public HashMap seriesMap;
    private ViewValueListener eventListener;

    /**
     * Set while each series is drawn, so after a frame they hold the index range of the last
     * series in the map's iteration order.
     */
    private int lastFirstIndex;
    private int lastEndIndex;
    private float hideLevel;

    public ccc71_batterygraphview(Context ctx) {
        super(ctx);

        pixelsPerUnit = 1.0f;
        zoomFactor = 1.0f;
        scrollOffset=0.0f;
        startDate = null;
        paint = new Paint();
        seriesMap = null;
        eventListener = null;
        hideLevel = 0.0f;

        labelSizePx = (int)(labelSizeDp*ctx.getResources().getDisplayMetrics().density);
        leftX = (int)(leftPaddingDp*ctx.getResources().getDisplayMetrics().density);

    }

    public ccc71_batterygraphview(Context ctx, AttributeSet attrs) {
        super(ctx,attrs);

        pixelsPerUnit = 1.0f;
        zoomFactor = 1.0f;
        scrollOffset=0.0f;
        startDate = null;
        paint = new Paint();
        seriesMap = null;
        eventListener = null;
        hideLevel = 0.0f;

        labelSizePx = (int)(labelSizeDp*ctx.getResources().getDisplayMetrics().density);
        leftX = (int)(leftPaddingDp*ctx.getResources().getDisplayMetrics().density);

    }

    /**
     * Zoom is clamped to 1..10. The offset moves by half the change in visible width to keep the
     * centre in place: width 300 going from zoom 1 to 2 shows 150 instead of 300, so the offset is
     * 75 pixels at zoom 1, 150 at zoom 2.
     */
    public void setZoomFactor(float newZoomFact) {
        if (zoomFactor != newZoomFact) {
            // The old visible width must be taken before zoomFactor is replaced.
            int iOldViewSize = (int)(graphWidth/zoomFactor);
            zoomFactor = newZoomFact;

            if (zoomFactor<1) zoomFactor = 1;
            else if (zoomFactor>10) zoomFactor = 10;
            int newOffset;
            newOffset = (iOldViewSize-(int)(graphWidth/zoomFactor))/2;

            // setOffset divides by pixelsPerUnit*zoomFactor, so multiplying by zoomFactor makes
            // the net shift newOffset/pixelsPerUnit samples; zooming in gives a positive shift and
            // zooming out a negative one.
            setOffset(newOffset*zoomFactor);

            invalidate();
        }
    }

    @Override
    public final void setScale(float newZoomFact)
    {
        // The factor is relative: 1.5 at zoom 2 requests zoom 3, which setZoomFactor then clamps.
        setZoomFactor(zoomFactor*newZoomFact);
    }
    @Override
    public final float getScale() {
        return zoomFactor;
    }

    @Override
    public final float setOffset(float newOffset)
    {
        // Turns a pixel delta into samples: with pixelsPerUnit 2 and zoom 2, a 40 px move shifts
        // 10 samples. The value returned is the clamped one.
        float newScrollOffset=scrollOffset+newOffset/(pixelsPerUnit*zoomFactor);
        return clampScroll(newScrollOffset);
    }
    @Override
    public final float getOffset() {
        return scrollOffset;
    }

    public final float clampScroll(float newScrollValue)
    {
        scrollOffset = newScrollValue;
        int maxNUnits=0;
        if(seriesMap.size()!=0) {
            // The upper bound comes from whichever series the HashMap iterator yields first, so
            // with several series of different lengths the choice is unspecified.
            maxNUnits = ((ProcessSettings)seriesMap.values().iterator().next()).knownList.size();
        }
        // With 500 samples, graphWidth 300, pixelsPerUnit 1 and zoom 2, 150 samples are visible
        // and the offset caps at 350. The lower bound is applied last, so a series shorter than
        // the visible count pins the offset to 0.
        if (scrollOffset>maxNUnits-(int)(graphWidth/(pixelsPerUnit*zoomFactor)))
            scrollOffset=maxNUnits-(int)(graphWidth/(pixelsPerUnit*zoomFactor));
        if (scrollOffset<0) scrollOffset=0;

        invalidate();

        return scrollOffset;
    }

    public void setHideLevel(float newHideLevel)
    {
        if (hideLevel!=newHideLevel) {
            hideLevel = newHideLevel;
            invalidate();
        }
    }

    public void setData( ProcessSettings process , int secsPerSample , int nSamples , String theTitle , Date mostRecentTime )
    {
        // Replaces any earlier map with a fresh one that holds only this process under its mode,
        // or stays empty when process is null.
        seriesMap = new HashMap();
        if (process!=null) seriesMap.put(process.mode,process);

        setData(seriesMap,secsPerSample,nSamples,theTitle,mostRecentTime);
    }

    public void setData( HashMap DataSeries , int secsPerSample , int nSamples , String theTitle , Date mostRecentTime )
    {
        // The map is kept by reference, so later changes to it show on the next redraw.
        // pixelsPerUnit is not recomputed here, so callers that change the interval or count after
        // layout need updateScale.
        this.seriesMap = DataSeries;
        secondsPerSample = secsPerSample;
        sampleCount = nSamples;
        title = theTitle;
        startDate = mostRecentTime;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( seriesMap==null ) return;

        int isLarge = PlatformCompat.getInstance().isLargeScreen(getContext()) ? 1 : 0;
        // Labels shrink to 75% on screens that are not large: 18 px becomes 13.5 px.
        float iFontSize = labelSizePx * (1-0.25f*(1-isLarge));


        final int left=leftX;
        final int right=rightX;
        final int top=topY;
        final int bottom=bottomY;
        final int width=viewWidth, height=viewHeight;
        // Mode of the only series, or 0 when the map holds zero or several series; it picks the
        // divided-by-10 label format below.
        final int id=(seriesMap.size()==1)?(((ProcessSettings)seriesMap.values().iterator().next()).mode):(0);

        // A cache background colour of 0 means none is set, and the fill is skipped.
        int col = getDrawingCacheBackgroundColor();
        if (col!=0) {
            canvas.drawColor(col);
        }

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.5f);

        // Three rounded rectangles, each inset one more pixel and painted in the default fill
        // style, give a light-to-dark bevel around the dark plot area.
        float roundRadius = 5.0f;
        paint.setColor(0xFF808080);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width-1, height-1), roundRadius, roundRadius, paint);
        paint.setColor(0xFF404040);
        canvas.drawRoundRect(new RectF(1.0f, 1.0f, width-2, height-2), roundRadius, roundRadius, paint);
        paint.setColor(0xFF101010);
        canvas.drawRoundRect(new RectF(2.0f, 2.0f, width-3,height-3), roundRadius, roundRadius, paint);


        paint.setColor(0x60FFFFFF);

        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, right, top, paint);

        // draw time partition marks (5, 30 or 60 minutes depending on the sample interval)
        int tick = secondsPerSample <= 60 ? 5 * 60 :  (secondsPerSample <= 5*60 ? 30 * 60 : 60 * 60);

        paint.setColor(0x40FFFFFF);
        // Pixel spacing between marks: with tick 300, zoom 1, a 300 px plot and sampleCount 3600,
        // marks are 25 px apart. They are drawn from the right edge leftward, so they align with
        // the newest end. The guard skips them when sampleCount is 0, where the float division
        // yields infinity or NaN.
        float tAdv = (tick * zoomFactor * (right - left))/sampleCount;
        if (tAdv!=0 && sampleCount!=0) {
            for (float iStep = right; iStep > left; iStep -= tAdv)
                canvas.drawLine(iStep, top, iStep, bottom, paint);
        }

        // draw gray 10%, 20%, 30%, 40%, 50%, 60%, .. lines
        float tScreenAdv = (bottom - top)/10.0f;
        // Ten equal bands from the top; the last line falls just above the bottom border.
        if (tScreenAdv>0) {
            for (float iStep = top; iStep < bottom; iStep += tScreenAdv)
                canvas.drawLine(left, iStep, right, iStep, paint);
        }

        // A null title is replaced with "" for good, so measureText and drawText get a string.
        if (title==null) title="";

        // draw bottom label (title)
        paint.setTextSize(iFontSize);
        float textWidth = paint.measureText(title);
        paint.setColor(Color.WHITE);
        // Centred between the plot edges, with its baseline one label height plus 2 px below the
        // bottom border.
        canvas.drawText(title, 0, title.length(), (left+right-textWidth)/2, bottom+labelSizePx+2, paint);

        paint.setTextSize(labelSizePx);

        // calculated max and min values of the dataseries
        int nValues = (int)(graphWidth/(pixelsPerUnit*zoomFactor));

        try{

            // Get maximum and minimum values for currently displayed data series.
            int maxVal=0;
            // minVal stays at MAX_VALUE only when no series has a sample in range, and the bottom
            // label is then empty. maxVal starts at 0, so the top label never shows less than 0.
            int minVal=Integer.MAX_VALUE;
            Iterator seriesIterator = seriesMap.values().iterator();
            while (seriesIterator.hasNext()) {
                ProcessSettings process = (ProcessSettings)seriesIterator.next();
                // The scan starts one sample before the drawn window so that the point the first
                // segment starts from counts in the range. With 500 samples, 150 visible and
                // offset 0, it covers indexes 349 to 499.
                int from=(int)(process.knownList.size()-nValues-scrollOffset-1.0f);
                if (from<0) from=0;

                int to=from+nValues+1;
                if (to>process.knownList.size()) to=process.knownList.size();
                for(int i=from;i<to;i++) {
                    int v=process.knownList.get(i);
                    if(v>maxVal) maxVal=v;
                    if(v<minVal) minVal=v;
                }
            }

            // Float division keeps one decimal, so 1234 is shown as 123.4.
            String strValue;
            float w3;
            // values of series -258 are shown divided by 10
            strValue = String.valueOf(id==-258 ? maxVal/10f : maxVal);
            paint.setColor(Color.WHITE);
            w3 = paint.measureText(strValue);
            canvas.drawText(strValue, 0, strValue.length(), left -w3-2, top +5, paint);

            strValue = minVal==Integer.MAX_VALUE ? "" : String.valueOf(id==-258 ? minVal/10f : minVal);
            w3 = paint.measureText(strValue);
            canvas.drawText(strValue, 0, strValue.length(), left -w3-2, bottom +5, paint);

            seriesIterator = seriesMap.values().iterator();
            while (seriesIterator.hasNext()) {
                ProcessSettings process = (ProcessSettings)seriesIterator.next();

                // A line needs two points, so shorter series are skipped.
                if (process.knownList.size()<2) continue;

                // Series -258 draws falling segments green and rising ones red; every other mode
                // uses the reverse. color1 is used when the new point is lower than the previous
                // one.
                int color1=(process.mode==-258) ? 0xFF20FF20 : 0xFFFF2020;
                int color2=(process.mode==-258) ? 0xFFFF2020 : 0xFF20FF20;
                // draw data series
                int from=(int)(process.knownList.size()-nValues-scrollOffset);

                // from is at least 1 because from-1 supplies each segment's start. With 100
                // samples and 150 visible, from is 1 and to is 100. The 51 hidden slots then push
                // the curve right, so the newest point still meets the right edge.
                if (from<=0) from=1;
                int to=from+nValues;
                if (to>process.knownList.size()) to=process.knownList.size();

                lastFirstIndex=from-1;
                lastEndIndex=to;

                int iHiddenItemCount=nValues-(to-from);
                int nPreHiddenItems=iHiddenItemCount;

                // Values map linearly onto the plot height. When maxVal equals minVal the float
                // division gives NaN, which casts to 0, so a flat series lies on the bottom line.
                int lastX=(int)((((float)process.knownList.get(from-1).intValue())-minVal)*(bottom-top)/(maxVal-minVal));
                if (lastX>bottom) lastX=bottom;
                else if (lastX<0) lastX=0;

                int k;

                for(int i=from;i<to;i++)
                {
                    k=process.knownList.get(i);

                    int coord=(int)((((float)k)-minVal)*(bottom-top)/(maxVal-minVal));

                    // A point outside the range is logged and not drawn, but it still becomes the
                    // start of the next segment.
                    if (coord<=bottom && coord >=0) {
                        paint.setStrokeWidth(1.5f);
                        if (coord<lastX) {
                            paint.setColor( color1 );
                        }
                        else if (coord>lastX) {
                            paint.setColor( color2 );
                        }
                        else {
                            paint.setColor(Color.WHITE);
                        }
                        // Segment i spans slots hidden+i-from to hidden+i-from+1, each
                        // pixelsPerUnit*zoomFactor wide. Heights are subtracted from bottom
                        // because canvas y grows downward.
                        canvas.drawLine(left+((float)(nPreHiddenItems+i-from)*pixelsPerUnit)*zoomFactor, bottom-lastX, left+ ((float)(nPreHiddenItems+i-from+1)*pixelsPerUnit)*zoomFactor, bottom-coord, paint);
                    } else {
                        Log.e("process_monitor_widget", "Data error for id " + process.mode+", pos "+i+" :"+coord+" / "+k+" / "+bottom+" / "+top+" / " +maxVal);
                    }
                    lastX=coord;

                }

            }

            // The pattern gives the day of month, a bar, then the time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd|HH:mm:ss");
            Calendar gc = Calendar.getInstance();
            gc.setTime(new Date());
            if(startDate!=null) {
                gc.setTime(startDate);
                // The right label is startDate plus sampleCount seconds, or now when no date is
                // set. Both are then moved back by scrollOffset*secondsPerSample: an offset of 10
                // at 60 s per sample is 600 s earlier. The left label is a further
                // nValues*secondsPerSample earlier.
                gc.add(Calendar.SECOND,sampleCount);
            }

            gc.add(Calendar.SECOND,(int)(-scrollOffset*secondsPerSample));
            Date thetime = gc.getTime();
            String strTime = sdf.format(thetime);

            gc.setTime(thetime);
            gc.add(Calendar.SECOND,-nValues*secondsPerSample);
            thetime=gc.getTime();
            String strTime2 = sdf.format(thetime);

            paint.setColor(Color.WHITE);
            paint.setTextSize(iFontSize);

            w3 = paint.measureText(strTime);
            canvas.drawText(strTime, 0, strTime.length(), right -w3, bottom+labelSizePx+2, paint);
            canvas.drawText(strTime2, 0, strTime2.length(), left, bottom+labelSizePx+2, paint);

        }
        catch (Exception e) {
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The shared controller gets the event first, and the normal View handling runs only when
        // it does not consume it.
        boolean eventResult=touchHandler.handleTouch(this, event , this);
        if(!eventResult) eventResult=super.onTouchEvent(event);
        return eventResult;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth=w;
        viewHeight=h;
        // Half a label of space above the plot and one and a half below it for the title and
        // times. With 18 px labels and a 200 px height, topY is 9, bottomY is 173 and rightX is
        // the width minus 9.
        topY = (labelSizePx >> 1);
        rightX = viewWidth - (labelSizePx >> 1);
        bottomY = viewHeight - labelSizePx - (labelSizePx >> 1);
        graphWidth = rightX - leftX;
        // Recomputed here because graphWidth has just changed.
        pixelsPerUnit = (float)graphWidth*secondsPerSample/sampleCount;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Call this after setData changes the interval or count once layout has run, since only this
     * and onSizeChanged refresh the scale.
     */
    public final void updateScale()
    {
        pixelsPerUnit = (float)graphWidth*secondsPerSample/sampleCount;
    }

    public void setOnEvent(ViewValueListener listener) {
        eventListener=listener;
    }

    @Override
    public final ViewValueListener getListener() {
        return eventListener;
    }

}
