/*
 * Makes a horizontal SeekBar work vertically, with 0 at the bottom. Width and height are swapped
 * when measuring and resizing, and the canvas is turned before drawing. Touches are turned into
 * progress by their height. The class keeps its own copy of the listener so that onTouchEvent,
 * which replaces the superclass's touch handling, can report the start and end of a drag.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar shown and dragged vertically: the bottom is 0 and the top is the maximum. The bar is
 * laid out and drawn as a horizontal SeekBar turned a quarter to the left.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped so the bar's length fits the height offered, then
		// reports the result swapped back: a bar measured 400 long and 48 thick becomes 48 wide
		// and 400 high.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing the size swapped makes the superclass lay out the track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Turning a quarter to the left puts the bar's start at the bottom, and shifting by the
		// height brings the turned drawing back into view.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(l);
		listener = l;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb is placed along the bar's length, which is the view's height.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false so the touch is not consumed.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				trackTouch(event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event.getY());
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
			// A cancelled drag ends without one more update from the touch position.
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void trackTouch(float y) {
		// The padding named left and right lies along the turned bar, so it is taken off the
		// height: height 500 with padding 25 on each side gives a length of 450.
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		float fromBottom = getHeight() - getPaddingLeft() - y;
		// With those numbers, a touch at y 125 is 350 from the bottom end, a scale of about 0.78
		// and progress 78 of a max of 100; touches past either end clamp to 0 or the max.
		float scale = Math.max(0f, Math.min(1f, fromBottom / length));
		setProgress(Math.round(scale * getMax()));
	}
}
