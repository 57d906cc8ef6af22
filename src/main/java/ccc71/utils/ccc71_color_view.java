/*
 * Shows a colour wheel: a hue ring drawn with a sweep gradient in a fixed 200×200 view around a
 * disc filled with the current colour. Dragging on the ring interpolates a colour from the angle,
 * paints the disc with it and reports it to the OnColorChangeListener. A press that starts and
 * ends inside the disc reports the colour through IndexListener.onIndexSelected, and a halo around
 * the disc shows the press. touchingCenter and insideCenter carry that press state from touch
 * handling to drawing.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class ccc71_color_view extends View {

	private static final int CENTER_X = 100;
	private static final int CENTER_Y = 100;
	/**
	 * Both the radius of the centre disc and the stroke width of the ring.
	 */
	private static final int CENTER_RADIUS = 32;

	private IndexListener selectedListener;
	private OnColorChangeListener colorUpdater;
	public void setOnColorSelectedListener(IndexListener listener) {
		selectedListener=listener;
	}

	public void setOnColorChangeUpdater(OnColorChangeListener updater) {
		colorUpdater=updater;
	}

	/**
	 * touchingCenter marks a gesture that began on the disc; insideCenter says whether the finger
	 * is still on it, which sets the halo's alpha.
	 */
	private boolean touchingCenter;
	private boolean insideCenter;

	/**
	 * Seven stops with red at both ends, so the sweep closes without a seam and the touch math can
	 * index between neighbours.
	 */
	private final int[] ringColors={Color.RED,Color.MAGENTA,Color.BLUE,0xFF00ffff,Color.GREEN,Color.YELLOW,Color.RED};

	private Paint ringPaint, indicatorPaint;

	public void setInitialColor(int InitialColor) {
		// A new Paint replaces any colour set earlier by ring touches.
		indicatorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setColor(InitialColor);
		indicatorPaint.setStrokeWidth(5);		
		invalidate();
	}

	public ccc71_color_view(Context context) {
		super(context);

		// The gradient is centred at the origin; onDraw translates the canvas to the view centre
		// so the two line up.
		Shader colorsShader = new SweepGradient(0,0,ringColors,null);
		ringPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

		ringPaint.setShader(colorsShader);

		ringPaint.setStyle(Paint.Style.STROKE);		
		ringPaint.setStrokeWidth(CENTER_RADIUS);
	}

	public ccc71_color_view(Context context, AttributeSet attrs) {
		super(context,attrs);

		Shader colorsShader = new SweepGradient(0,0,ringColors,null);
		ringPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

		ringPaint.setShader(colorsShader);

		ringPaint.setStyle(Paint.Style.STROKE);		
		ringPaint.setStrokeWidth(CENTER_RADIUS);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r = 100 - 16 = 84, so the 32 px stroke covers radii 68 to 100 and reaches the view edge.
		float r=CENTER_X - ringPaint.getStrokeWidth()*0.5f;

		canvas.translate(CENTER_X,CENTER_Y);
		canvas.drawOval(new RectF(-r,-r, r, r), ringPaint);
		
		// Until setInitialColor runs, the disc is drawn with the ring's paint.
		if (indicatorPaint==null) indicatorPaint=ringPaint;

		canvas.drawCircle(0, 0, CENTER_RADIUS, indicatorPaint);

		if (touchingCenter) {			
			// The colour is saved because setAlpha changes it; it and the style are restored so
			// the disc keeps its fill on the next draw.
			int c=indicatorPaint.getColor();
			Paint.Style s=indicatorPaint.getStyle();
			indicatorPaint.setStyle(Paint.Style.STROKE);
			if (insideCenter)
				indicatorPaint.setAlpha(0xFF);
			else
				indicatorPaint.setAlpha(0x80);
			// The halo sits just outside the disc: full alpha while the finger is on it, half
			// alpha once it has slid off.
			canvas.drawCircle(0, 0, CENTER_RADIUS + indicatorPaint.getStrokeWidth(), indicatorPaint);
			indicatorPaint.setStyle(s);
			indicatorPaint.setColor(c);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
	}

	/**
	 * Rounds a linear blend; from 0 to 255 at 0.5 it gives 0 + round(127.5) = 128.
	 */
	private static int interpolate(int src, int dst, float unit) {
		return src + Math.round(unit * (dst - src));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x=event.getX() - CENTER_X;
		float y=event.getY() - CENTER_Y;

		// Hit test against the disc's 32 px radius around the view centre at (100,100).
		boolean inCenter=FloatMath.sqrt(x*x+y*y) <= CENTER_RADIUS;		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:			
			touchingCenter=inCenter;
			// Force a redraw with a pressed center 
			if (touchingCenter) {
				insideCenter=true;
				invalidate();				
				break;
			}
			// a touch on the ring selects its color right away
		case MotionEvent.ACTION_MOVE:			
			if (touchingCenter) {
				if (insideCenter!=inCenter) {
					insideCenter=inCenter;
					invalidate();
				}
			} else {
				// atan2 returns -π to π, so dividing by 2π gives -0.5 to 0.5, and negatives are
				// shifted up by 1 into 0 to 1.
				float angle=(float)Math.atan2(y, x);
				float unit=angle/6.283185f; // 2*PI
				if (unit<0) unit+=1;

				float p=unit;
				int[] colors = ringColors;
				int c;
				if (p<=0)
					c=colors[0];
				else if (p>=1)
					c=colors[colors.length - 1];
				else {
					// Scales onto the six gaps between stops. For unit 0.25, p becomes 1.5, so i
					// is 1 and the fraction is 0.5 between magenta and blue, giving red 128, green
					// 0 and blue 255.
					p*=(colors.length - 1);
					int i=(int)p;
					p-=i;

					int c0=colors[i];
					int c1=colors[i+1];
					// i + 1 stays inside the array because p is below 1 here, so i is at most 5.
					int a=interpolate(Color.alpha(c0), Color.alpha(c1), p);
					int r=interpolate(Color.red(c0), Color.red(c1),    p);
					int g=interpolate(Color.green(c0), Color.green(c1), p);
					int b=interpolate(Color.blue(c0), Color.blue(c1),  p);

					c=Color.argb(a, r, g, b);
				}

				indicatorPaint.setColor(c);
				if (colorUpdater!=null)
					colorUpdater.onColorChanged(indicatorPaint.getColor());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The selection fires only if the gesture began on the disc and is released there;
			// sliding off before release cancels it.
			if (touchingCenter) {
				if (inCenter) {
					if (selectedListener!=null)
						selectedListener.onIndexSelected(indicatorPaint.getColor());
				}
				touchingCenter=false;
				invalidate();
			}
			break;
		}
		// Every event is consumed, so the view keeps getting the whole gesture.
		return true;
	}
}
