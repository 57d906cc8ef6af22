/*
 * Image view that draws its own text: up to two lines split at the first CRLF, each wrapped to the
 * measured width, with a rule along the top and bottom edges. The paint, line height and ascent
 * are static and are set for every instance by setFontSize, which must run before any instance is
 * measured or drawn. setText drops the cached wrap, onMeasure rewraps and sizes the height to the
 * lines, and onDraw paints them.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ccc71_text_view extends ImageView {
	/**
	 * Shared by every instance; onDraw swaps in a per-view color and restores the old one
	 * afterwards.
	 */
	private static Paint textPaint;
	public static float lineHeight;
	private static float ascent;
	private int textColor = 0;
	private static Context appContext = null;

	private String firstLine = null;
	private String secondLine = null;
	private String[] wrappedLines = null;

	public ccc71_text_view(Context context) {
		super(context);
	}

	public void setTextSize(float fontEm) {
		// does nothing
	}
	
	public static void setFontSize(Context context, float fontEm) {
		appContext = context;
		if (appContext == null) {
			return;
		}

		textPaint = new Paint();
		textPaint.setTextSize(fontEm
				* appContext.getResources().getDisplayMetrics().density);
		textPaint.setColor(0xFFCCCCCC);
		textPaint.setAntiAlias(true);

		Paint.FontMetrics metrics = new Paint.FontMetrics();
		textPaint.getFontMetrics(metrics);
		// lineHeight is leading plus the full top-to-bottom extent. ascent = -top places the first
		// baseline so that glyph tops start at y 0.
		lineHeight = (metrics.leading + metrics.bottom - metrics.top);
		ascent = -metrics.top;
	}

	public final String getFullText() {
		// Rejoins the two parts with the same CRLF that setText split on.
		if (secondLine != null) {
			return firstLine + "\r\n" + secondLine;
		} else {
			return firstLine;
		}
	}

	public void setText(String text) {
		// text must be non-null. Only the first CRLF splits, so any later CRLF stays inside the
		// second line.
		int index = text.indexOf("\r\n");
		if (index != -1) {
			this.firstLine = text.substring(0, index);
			index += 2;
			this.secondLine = text.substring(index);
		} else {
			this.firstLine = text;
			this.secondLine = null;
		}
		// The new text is wrapped again at the next measure.
		this.wrappedLines = null;
		requestLayout();
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int oldColor = textPaint.getColor();

		// 0 means no override, so a fully transparent color cannot be chosen for one view.
		if (textColor != 0) {
			textPaint.setColor(textColor);
		}

		for (int i = 0; i < wrappedLines.length; i++) {
			canvas.drawText(wrappedLines[i], 0, ascent + lineHeight * i,
					textPaint);
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();
		canvas.drawLine(0, 0, width, 0, textPaint);
		canvas.drawLine(0, height, width, height, textPaint);
		
		if (textColor != 0) {
			textPaint.setColor(oldColor);
		}
	}

	private static ArrayList wrapText(String text, int maxWidth) {
		ArrayList wrapped = new ArrayList();

		if (text == null) {
			return wrapped;
		}

		// If breakText fits 12 of 30 characters per line, the pieces are 0-12, 12-24 and 24-30.
		if ((int) textPaint.measureText(text) > maxWidth) {
			for (int start = 0; start < text.length();) {
				int charCount = textPaint.breakText(text.substring(start),
						true, maxWidth, null);
				wrapped.add(text.substring(start, start + charCount));
				// Forcing at least one step keeps the loop finite when not even one character
				// fits.
				if (charCount == 0)
					charCount = 1;
				start += charCount;
			}
		} else {
			wrapped.add(text);
		}

		return wrapped;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec2, int heightMeasureSpec2) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec2);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec2);

		// The wrap is cached until setText clears it, so a later measure at another width keeps
		// the old line breaks.
		if (wrappedLines == null) {
			ArrayList lines = wrapText(firstLine, widthSize);
			if (secondLine != null) {
				lines.addAll(wrapText(secondLine, widthSize));
			}
			wrappedLines = (String[]) lines.toArray(new String[lines.size()]);
		}

		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec2);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec2);

		switch (heightMode) {
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
			// Wrap-content height is the line count times lineHeight; EXACTLY keeps the given
			// size.
			heightSize = (int) (wrappedLines.length * lineHeight);
			break;
		case View.MeasureSpec.EXACTLY:
			break;
		}

		setMeasuredDimension(widthSize, heightSize);
	}
}
