/*
 * Draws a fixed 64×200 vertical strip that blends from white at the top through initialColor to
 * black at the bottom. A touch maps its y position onto the same scale, computing each channel by
 * hand, and reports the colour to the OnColorChangeListener on down, move and up. setInitialColor
 * redraws only when the colour actually changes.
 */
package ccc71.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ccc71_color_gradient extends View {	
	private OnColorChangeListener colorUpdater;
	
	public void setOnColorChangeUpdater(OnColorChangeListener updater) {
		colorUpdater=updater;
	}
	private int initialColor;
	public void setInitialColor(int InitialColor) {
		if(initialColor!=InitialColor) {			
			initialColor=InitialColor;
			invalidate();
		}					
	}

	public ccc71_color_gradient(Context context) {
		super(context);	
	}

	public ccc71_color_gradient(Context context, AttributeSet attrs) {
		super(context,attrs);			
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);							
						
		int dx=this.getWidth(), dy=this.getHeight();
						
		// The gradient runs vertically from (0,0) to (0,dy).
		LinearGradient r1=new LinearGradient(0, 0, 0, dy, new int[]{0xFFFFFFFF,initialColor,0xFF000000},
													null, Shader.TileMode.CLAMP);
		Paint rp1=new Paint(Paint.ANTI_ALIAS_FLAG);
		rp1.setShader(r1);
		rp1.setStyle(Paint.Style.STROKE);
		// With the stroke style, the stroke width equal to the view width makes the rectangle
		// outline cover the whole strip.
		rp1.setStrokeWidth(dx/1);

		canvas.drawRect(new Rect(0,0,dx,dy), rp1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size ignores the measure specs; the touch math below assumes exactly this 200 px
		// height.
		setMeasuredDimension(64, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float yVal=event.getY();

		// Touches above or below the strip clamp to its ends, so a drag outside still yields white
		// or black.
		if(yVal>200) yVal=200;
		else if(yVal<0) yVal=0;

		float x=yVal;
		// Weight for the lower half: 100 at the middle falling to 0 at the bottom.
		float _255_percent_x=(200-x);

		int finalColor;

		if(x>100){ // 200-100 mapped on initialColor-black					
			// Each channel is scaled by (200-y)/100 inside its own mask, and alpha is forced
			// opaque. For pure red at y 150, 50 × 0xFF0000 / 100 masks to 0x7F0000, a half-dark
			// red; products stay within int range.
			int c1=((int)( _255_percent_x*((initialColor&0xff0000)))/100&0xff0000)+0xFF000000;
			int c2=((int)( _255_percent_x*((initialColor&0xff00)))/100&0xff00);
			int c3=((int)( _255_percent_x*((initialColor&0xff)))/100&0xff);
			finalColor=(c1|c2|c3);
		}
		else{ //0-100 mapped on white-initialColor
			// A linear blend from white at y 0 to initialColor at y 100. For pure red at y 50, red
			// stays 0xFF while green and blue each become 0x7F, giving 0xFFFF7F7F.
			int c1=((int)(((100-x)*0xff0000+(initialColor&0xff0000)*x)/100)&0xff0000)+0xFF000000;
			int c2=((int)(((100-x)*0xff00+(initialColor&0xff00)*x)/100)&0xff00);
			int c3=((int)((x*(initialColor&0xff)+(100-x)*255)/100)&0xff);					
			finalColor=(c1|c2|c3);
		}						

		// Down, move and up report the same colour; other actions, such as cancel, report nothing.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:					
		case MotionEvent.ACTION_MOVE:
			if(colorUpdater!=null)
				colorUpdater.onColorChanged(finalColor);
			break;
		case MotionEvent.ACTION_UP:					
			if(colorUpdater!=null)
				colorUpdater.onColorChanged(finalColor);									
						
			break;
		}

		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}
}
