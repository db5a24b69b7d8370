package com.obbelia.tol_v.bt_obbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: a connected kit device, screens built from the app's intents, and touches. */
final class Kit {

	static final String ADDRESS = "00:11:22:33:44:55";

	private Kit() {
	}

	/** A kit device that the manager has found, connected and pinged; its lines start empty. */
	static KitDevice connect(String pong) {
		KitDevice device = new KitDevice("Kit", ADDRESS, pong);
		BluetoothConnectionManager bcm = BluetoothConnectionManager.getInstance();
		bcm.startScan();
		bcm.stopScan();
		bcm.connectDevice(ADDRESS);
		idle();
		device.received().clear();
		return device;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T screen(Class<T> screen, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Presses the view at (x, y) and lets go there. */
	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches a SeekArc where the arc shows progress. */
	static void touchArc(View arc, int progress) {
		double angle = Math.toRadians(progress * 3.6);
		float r = Math.min(arc.getWidth(), arc.getHeight()) / 3f;
		touch(arc, arc.getWidth() / 2f - (float) (Math.sin(angle) * r), arc.getHeight() / 2f + (float) (Math.cos(angle) * r));
	}
}
