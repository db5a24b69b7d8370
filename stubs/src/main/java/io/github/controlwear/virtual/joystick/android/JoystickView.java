/*
 * Stand-in for the virtual joystick library, which no reachable registry serves: a small working
 * joystick with only the members this app calls, written from its callers.
 */
package io.github.controlwear.virtual.joystick.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round base with a button that follows the touch. Each move reports the angle in degrees,
 * 0..359 counter-clockwise from the right (90 is up), and the strength 0..100, the distance from
 * the centre in percent of the base's radius. On release the button returns to the centre.
 */
public class JoystickView extends View {

	public interface OnMoveListener {
		void onMove(int angle, int strength);
	}

	private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnMoveListener listener;
	private float buttonX;
	private float buttonY;

	public JoystickView(Context context) {
		this(context, null);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		basePaint.setColor(Color.rgb(0x90, 0xA4, 0xAE));
		buttonPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
	}

	public void setOnMoveListener(OnMoveListener listener) {
		this.listener = listener;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = getHeight() / 2f - event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dx = 0;
			dy = 0;
		}
		double distance = Math.hypot(dx, dy);
		double limit = radius();
		// The button stays on the base: a touch beyond its edge is pulled back onto it.
		if (distance > limit) {
			dx = (float) (dx * limit / distance);
			dy = (float) (dy * limit / distance);
			distance = limit;
		}
		buttonX = dx;
		buttonY = dy;
		invalidate();
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
		if (angle < 0) {
			angle += 360;
		}
		int strength = (int) Math.round(distance * 100 / limit);
		if (listener != null) {
			listener.onMove(strength == 0 ? 0 : angle, strength);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		canvas.drawCircle(cx, cy, r, basePaint);
		canvas.drawCircle(cx + buttonX, cy - buttonY, r / 3, buttonPaint);
	}
}
