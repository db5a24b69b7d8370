/*
 * Stand-in for the SeekArc library, which no reachable registry serves: a small working circular
 * slider with only the members this app calls, written from its callers.
 */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Progress 0..100 along a full circle that starts at the bottom and runs clockwise, so that 50 is
 * at the top. A touch sets the progress from its angle around the centre.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private static final int MAX = 100;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private OnSeekArcChangeListener listener;
	private int progress;

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		thumbPaint.setColor(Color.rgb(0xFF, 0x6F, 0x00));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	private void updateProgress(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(MAX, value));
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				updateProgress(progressAt(event.getX(), event.getY()), true);
				break;
			case MotionEvent.ACTION_MOVE:
				updateProgress(progressAt(event.getX(), event.getY()), true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	// Angle clockwise from the bottom of the circle, as a share of the whole turn.
	private int progressAt(float x, float y) {
		double dx = x - getWidth() / 2f;
		double dy = y - getHeight() / 2f;
		double degrees = Math.toDegrees(Math.atan2(-dx, dy));
		if (degrees < 0) {
			degrees += 360;
		}
		return (int) Math.round(degrees / 360 * MAX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		float stroke = r / 8;
		trackPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		arcBounds.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, trackPaint);
		// Canvas angles start at the right and run clockwise, so the bottom is 90 degrees.
		float sweep = progress * 360f / MAX;
		canvas.drawArc(arcBounds, 90, sweep, false, progressPaint);
		double angle = Math.toRadians(90 + sweep);
		canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), stroke, thumbPaint);
	}
}
