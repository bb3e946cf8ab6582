/*
 * A TextView that paints a rounded key shape with a line across its middle, in colours taken from
 * DrawView, and after setTexts a title centred in the upper half and a subtitle in the lower half.
 * An OnTouchListener can take over touch handling entirely, while an OnClickListener fires on
 * release. Hover events become touch events when DisplayInfo says hover acts as touch.
 */
package com.elvator.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.DisplayInfo;
import com.elvator.common.EventUtil;

public class DrawTextView extends TextView {
	private String title;
	private String subtitle;
	private OnTouchListener touchListener = null;
	private OnClickListener clickListener = null;
	private boolean hasTexts = false;
	private Paint paint = new Paint();
	/**
	 * Left and top stay at a fixed 10 px inset; right and bottom are recomputed in onDraw from the
	 * canvas size.
	 */
	RectF textRect = new RectF(10, 10, 10, 10);
	
	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setListener(OnTouchListener listener) {
		this.touchListener = listener;
	}

	public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DrawTextView(Context context) {
		super(context);
	}
	
	/**
	 * onDraw measures both strings once this is called, so neither should be null; nothing here
	 * invalidates the view, so new text shows on the next redraw.
	 */
	public void setTexts(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		hasTexts = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		paint.setColor(DrawView.getColorKey());
		int height = canvas.getHeight();
		int width = canvas.getWidth();
		textRect.right = width - 10;
		textRect.bottom = height - 10;
		// Key shape with 10 px corner radii, then a divider at half height in the key-text colour.
		canvas.drawRoundRect(textRect, 10, 10, paint);
        paint.setColor(DrawView.getColorKeyText());
        canvas.drawLine(10, height / 2, textRect.right, height / 2, paint);
        if (hasTexts) {
        	paint.setStrokeWidth(2);
        	paint.setTextSize(35);
        	float titleWidth = paint.measureText(this.title);
        	float subtitleWidth = paint.measureText(this.subtitle);
        	// Centred horizontally by measured width, with baselines at a quarter and three
        	// quarters of the height, e.g. height 200 gives baselines 50 and 150.
        	canvas.drawText(this.title, (width - titleWidth) / 2, height / 4, paint);
        	canvas.drawText(this.subtitle, (width - subtitleWidth) / 2, height * 3 /4, paint);
        }
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent ev) {
		// The converted event is recycled after dispatch; when hover is not treated as touch,
		// hover events are consumed without default handling.
		if(DisplayInfo.getInstance().isHoverAsTouch()) {
			MotionEvent event = EventUtil.toTouchEvent(ev);
			boolean ret = onTouchEvent(event);
			event.recycle();				
			return ret;
		}
		return true; 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch listener replaces all other handling; otherwise the click listener fires on
		// ACTION_UP and the superclass still processes the event.
		if(touchListener != null) {return touchListener.onTouch(this, event);}
		if(clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {clickListener.onClick(this);}
		return super.onTouchEvent(event);
	}
}
