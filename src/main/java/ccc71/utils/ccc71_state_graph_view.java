/*
 * Draws one horizontal track per ProcessSettings in a map, with its label at the left, each
 * knownList sample colored by StatsHelper.getGraphColor, and vertical time lines. The newest
 * samples sit at the right edge, and zoomFactor with scrollOffset picks which window of samples
 * shows; a shared TouchScrollController changes both through the TouchScrollTarget methods.
 * onSizeChanged derives the pixel layout and calls updateScale, whose stepScale sets the width of
 * one sample. setStateData replaces the data but leaves stepScale unchanged until updateScale runs
 * again.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collection;
import java.util.HashMap;

import ccc71.pmw.process.ProcessSettings;
import ccc71.pmw.process.StatsHelper;
import ccc71.utils.android.PlatformCompat;

public class ccc71_state_graph_view extends View implements TouchScrollTarget {
	/**
	 * gridSpacing and textSizeDp are dp sizes, static and shared; the constructors turn them into
	 * columnWidth and padding.
	 */
	static int gridSpacing = 40;
	static int barWidth = 13;
	static int textSizeDp = 12;

	/**
	 * Static, so every graph view shares one controller.
	 */
	static private TouchScrollController touchHandler = new TouchScrollController();
	private int viewWidth;
	private int viewHeight;
	private int graphWidth;
	private int leftEdge;
	private int rightEdge;
	private int bottomEdge;

	private int timeSpan;
	private int sampleCount;
	/**
	 * Pixels per sample before zoom; the visible sample count is graphWidth / (stepScale *
	 * zoomFactor).
	 */
	private float stepScale = 1.0f;
	private float zoomFactor = 1.0f;
	private float scrollOffset = 0.0f;
	private int columnWidth;
	private int padding;

	private Paint paint = new Paint();
	private HashMap stateData = new HashMap();

	private ViewValueListener listener = null;

	public ccc71_state_graph_view(Context context) {
		super(context);
		// With density 1.5, padding is 18 px and columnWidth, the label column, is 60 px.
		float scale = context.getResources().getDisplayMetrics().density;
		padding = (int) (textSizeDp * scale);
		columnWidth = (int) (gridSpacing * scale);
	}

	public ccc71_state_graph_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scale = context.getResources().getDisplayMetrics().density;
		padding = (int) (textSizeDp * scale);
		columnWidth = (int) (gridSpacing * scale);
	}

	/**
	 * Zoom is clamped to 1..10. The offset moves by half the change in graphWidth/zoom, so the
	 * window shrinks or grows about its middle. With a width of 400 and zoom going from 1 to 2,
	 * setOffset gets (400-200)/2 = 100, times the new zoom: 200 pixels.
	 */
	public void setZoomFactor(float newZoom) {
		if (zoomFactor == newZoom) {
			return;
		}
		// Visible count at the old zoom, taken before clamping. If the clamp leaves the zoom
		// unchanged, for example 10 asked to go to 12, newCount equals oldCount and the offset
		// does not move.
		int oldCount = (int) (graphWidth / zoomFactor);

		zoomFactor = newZoom;
		if (zoomFactor < 1f) {
			zoomFactor = 1f;
		} else if (zoomFactor > 10f) {
			zoomFactor = 10f;
		}

		int newCount = (int) (graphWidth / zoomFactor);
		// setOffset turns this pixel shift into samples by dividing by stepScale * zoomFactor,
		// then scrollTo clamps the result.
		setOffset((oldCount - newCount) / 2 * zoomFactor);
		invalidate();
	}

	@Override
	public final void setScale(float factor) {
		setZoomFactor(zoomFactor * factor);
	}

	@Override
	public final float getScale() {
		return zoomFactor;
	}

	@Override
	public final float setOffset(float newOffset) {
		return scrollTo(scrollOffset + newOffset / (stepScale * zoomFactor));
	}

	@Override
	public final float getOffset() {
		return scrollOffset;
	}

	/**
	 * Returns the clamped offset. The available count comes from whichever entry the map iterates
	 * first. With 500 samples and 200 visible, the offset stays in 0..300. With 150 samples, the
	 * upper bound is negative, and the lower clamp, applied last, gives 0.
	 */
	public final float scrollTo(float newOffset) {
		scrollOffset = newOffset;

		int sampleCount = 0;
		if (stateData != null && stateData.size() != 0) {
			ProcessSettings settings = (ProcessSettings) stateData.values()
					.iterator().next();
			sampleCount = settings.knownList.size();
		}
		if (scrollOffset > sampleCount
				- (int) (graphWidth / (stepScale * zoomFactor))) {
			scrollOffset = sampleCount
					- (int) (graphWidth / (stepScale * zoomFactor));
		}
		if (scrollOffset < 0f) {
			scrollOffset = 0f;
		}
		invalidate();
		return scrollOffset;
	}

	/**
	 * Keeps the map by reference. The parent must be a View, since its layout is requested
	 * directly.
	 */
	public void setStateData(HashMap stateData, int timeSpan, int sampleCount) {
		this.stateData = stateData;
		this.sampleCount = sampleCount;
		this.timeSpan = timeSpan;

		// When both -128 and -136 are keys, the -128 entry is removed from the caller's own map.
		if (this.stateData.containsKey(-128)
				&& this.stateData.containsKey(-136)) {
			this.stateData.remove(-128);
		}

		((View) getParent()).requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		HashMap processData = stateData;
		if (processData == null)
			return;

		PlatformCompat platform = PlatformCompat.getInstance();
		boolean largeScreen = platform.isLargeScreen(getContext());

		// Each row is hSpacing tall: the full padding on large screens and three quarters of it
		// otherwise, so an 18 px padding gives 13.5 px rows on small screens.
		int height = processData.size();
		float hSpacing = (largeScreen ? (float) padding : (float) padding * .75f);
		int spacing = this.columnWidth;
		int right = this.rightEdge;
		int left = this.leftEdge;
		int bottom = this.bottomEdge;
		int width = viewWidth;
		int height2 = (int) (height * hSpacing);

		int bgColor = getDrawingCacheBackgroundColor();
		if (bgColor != 0) {
			canvas.drawColor(bgColor);
		}

		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);

		// Three filled rounded rectangles, each inset by one pixel, stack into a gray border
		// around a near-black background.
		RectF border = new RectF(0, 0, width - 1, height2 - 1);
		paint.setColor(0xFF808080);
		canvas.drawRoundRect(border, 5f, 5f, paint);
		border = new RectF(1, 1, width - 2, height2 - 2);
		paint.setColor(0xFF404040);
		canvas.drawRoundRect(border, 5f, 5f, paint);
		border = new RectF(2, 2, width - 3, height2 - 3);
		paint.setColor(0xFF101010);
		canvas.drawRoundRect(border, 5f, 5f, paint);

		int totalSamples = (int) (graphWidth / (stepScale * zoomFactor));

		paint.setColor(0xFFFFFFFF);
		// Rows stack upward from the bottom edge. Row i sits (i-1)*hSpacing above the first row,
		// which is half a padding above bottom.
		int textY = bottom + (largeScreen ? 3 : 7) - (padding >> 1);
		int y = bottom + (largeScreen ? 0 : 2) - (padding >> 1);

		int i = 1;
		for (ProcessSettings settings : (Collection<ProcessSettings>) processData
				.values()) {
			int base = (int) ((i - 1) * hSpacing);

			paint.setColor(0xFFFFFFFF);
			paint.setTextSize((float) padding * .75f);
			float textW = paint.measureText(settings.label);
			canvas.drawText(settings.label, 0, settings.label.length(),
					(float) spacing - textW - 2f, textY - base, paint);
			// A wide light line with a narrower black line over it leaves a light outline around
			// the track.
			paint.setStrokeWidth(2f + ((float) padding * .375f));
			paint.setColor(0xFFCCCCCC);
			canvas.drawLine(spacing, y - base, right, y - base, paint);
			paint.setStrokeWidth((float) padding * .375f);
			paint.setColor(0xFF000000);
			canvas.drawLine(spacing, y - base, right, y - base, paint);
			if (settings.knownList.size() < 2) {
				i++;
				continue;
			}

			// With 50 samples, 100 visible and offset 0, the start is -50, which is raised to 1,
			// and endIndex 101 is cut to 50. offset then becomes 100 - 49 = 51, so the 49 samples
			// fill the right end of the track.
			int startIndex = (int) (settings.knownList.size() - totalSamples - scrollOffset);
			if (startIndex <= 0)
				startIndex = 1;
			int endIndex = startIndex + totalSamples;
			if (endIndex > settings.knownList.size())
				endIndex = settings.knownList.size();

			int offset = totalSamples - (endIndex - startIndex);
			for (int k = startIndex; k < endIndex; k++) {
				int val = settings.knownList.get(k).intValue();
				int color = StatsHelper.getGraphColor(settings.mode, val);
				paint.setColor(color);
				// Each sample covers stepScale * zoomFactor pixels, counted from the label column.
				canvas.drawLine(spacing + (offset + k - startIndex)
						* stepScale * zoomFactor, y - base, spacing
						+ (offset + k - startIndex + 1) * stepScale
						* zoomFactor, y - base, paint);
			}
			i++;
		}

		paint.setStrokeWidth(1.5f);
		getContext();
		int timeIncrement = 1;
		// Grid interval: 300 when timeSpan is at most 60, 1800 when it is at most 300, and 3600
		// otherwise.
		if (timeSpan <= 60)
			timeIncrement = 5 * 60;
		else if (timeSpan <= 300)
			timeIncrement = 30 * 60;
		else
			timeIncrement = 60 * 60;

		// With zoom 1, a 400 px track, 3600 samples and an interval of 300, this gives a 33.3 px
		// gap. Lines are drawn from the right edge leftward.
		float step = timeIncrement * zoomFactor * (right - spacing)
				/ sampleCount;
		paint.setColor(0x40FFFFFF);
		if (step >= 0f && sampleCount != 0) {
			for (float xpos = right; xpos > spacing; xpos -= step) {
				canvas.drawLine(xpos, left, xpos, bottom, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The shared controller sees each event first; events it does not consume go to the
		// default View handling.
		if (touchHandler.handleTouch(this, event, this)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewWidth = w;
		this.viewHeight = h;
		this.leftEdge = 0;
		this.rightEdge = viewWidth - (padding >> 1);
		this.bottomEdge = viewHeight;
		// The track excludes the label column and half a padding at the right: width 480, padding
		// 18 and columnWidth 60 give rightEdge 471 and graphWidth 411.
		this.graphWidth = rightEdge - columnWidth;

		updateScale();

		if (listener != null) {
			listener.setFloatValue(this, zoomFactor);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		HashMap processData;
		// For AT_MOST and UNSPECIFIED specs the height is one row per map entry; EXACTLY keeps the
		// given height.
		switch (heightMode) {
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
			processData = stateData;
			if (processData != null) {
				PlatformCompat platform = PlatformCompat.getInstance();
				boolean largeScreen = platform.isLargeScreen(getContext());
				int count = processData.size();
				heightSize = (int) (count * (largeScreen ? (float) padding
						: (float) padding * .75f));
			}
			break;
		default:
			break;
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	public final void updateScale() {
		// Example: graphWidth 411, timeSpan 60 and sampleCount 3600 give 6.85. Float division
		// means a sampleCount of 0 yields infinity or NaN rather than an exception; only an exact
		// zero is replaced by 1.
		stepScale = ((float) graphWidth * (float) timeSpan) / (float) sampleCount;
		if (stepScale == 0f)
			stepScale = 1f;
	}
	
	public void setOnEvent(ViewValueListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final ViewValueListener getListener() {
		return listener;
	}
}
