/*
 * Checks the finer rules behind the screens: the linear mapRange, the turn bar's ends, the right
 * arc's curve, the joystick's sectors and neutral zone, the alarm's day-night lock, the distance
 * text, and the GATT lookup without the kit's service. Most tests connect a kit device with a
 * chosen pong, open a screen with a type extra and compare the lines received.
 */
package com.obbelia.tol_v.bt_obbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Returns the last line the device received; there must be at least one.
	 */
	private static String last(KitDevice device) {
		List<String> lines = device.received();
		return lines.get(lines.size() - 1);
	}

	@Test
	public void mapRangeMapsLinearlyWithoutClamping() {
		// 0 is the middle of -100..100 and maps to 50 of 0..100; 25, the middle of 0..50, maps to
		// 50 on the reversed 100..0; 200 lies past the range and maps to 150 unclamped.
		assertEquals(50, MathUtils.mapRange(0, -100, 100, 0, 100), 1e-9);
		assertEquals(50, MathUtils.mapRange(25, 0, 50, 100, 0), 1e-9);
		assertEquals(150, MathUtils.mapRange(200, -100, 100, 0, 100), 1e-9);
	}

	@Test
	public void turnBarEndTogglesItsSignalAndTheOtherEndSwitchesSides() {
		KitDevice device = Kit.connect("pong 10");
		CarControlActivityLandscape car = Kit.screen(CarControlActivityLandscape.class, 3);
		VerticalSeekBar turn = (VerticalSeekBar) car.findViewById(R.id.vsbTurn);
		float top = 0;
		float bottom = turn.getHeight();
		// Pushing the top end twice turns the t 2 signal on and then off, the bottom end turns on
		// t 1, and the top end then switches straight to t 2; each push also sets its picture.
		float[] pushes = {top, top, bottom, top};
		String[] signals = {"t 2\n", "t 0\n", "t 1\n", "t 2\n"};
		int[] pictures = {R.drawable.img_turn_lights_right, R.drawable.img_turn_lights_default,
				R.drawable.img_turn_lights_left, R.drawable.img_turn_lights_right};
		for (int i = 0; i < pushes.length; i++) {
			Kit.touch(turn, turn.getWidth() / 2f, pushes[i]);
			assertEquals(signals[i], last(device));
			// After 300 ms the bar has returned to progress 1, ready for the next push.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(1, turn.getProgress());
			assertEquals(pictures[i], ControlScreensTest.picture(turn.getBackground()));
		}
	}

	@Test
	public void rightArcFollowsALogCurveThatKeepsTheEnds() {
		KitDevice device = Kit.connect("pong 9");
		SeekArc right = (SeekArc) Kit.screen(CarControlActivityLandscape.class, 1).findViewById(R.id.arcRight);
		// 80 is sent as r 61, while 0 and 100 are sent unchanged.
		right.setProgress(80);
		right.setProgress(0);
		right.setProgress(100);

		assertEquals(Arrays.asList("r 61\n", "r 0\n", "r 100\n"), device.received());
	}

	@Test
	public void joystickSectorsSwapSpeedAndRotationAndSmallMovesStayNeutral() {
		KitDevice device = Kit.connect("pong 8");
		View joystick = Kit.screen(CarJoystickControlActivity.class, 1).findViewById(R.id.joystickView);
		float cx = joystick.getWidth() / 2f;
		float cy = joystick.getHeight() / 2f;
		// Full right sends l 100 and full left sends l 0 while r stays at 50; straight down sends
		// r 0 with l at 50. Each release sends the neutral r 50 and l 50.
		Kit.touch(joystick, joystick.getWidth(), cy);
		Kit.touch(joystick, 0, cy);
		Kit.touch(joystick, cx, joystick.getHeight());
		// A short move off the centre stays neutral at r 50 and l 50.
		Kit.touch(joystick, cx + cx / 20, cy);

		assertEquals(Arrays.asList("r 50\n", "l 100\n", "r 50\n", "l 50\n", "r 50\n", "l 0\n", "r 50\n", "l 50\n",
				"r 0\n", "l 50\n", "r 50\n", "l 50\n", "r 50\n", "l 50\n", "r 50\n", "l 50\n"), device.received());
	}

	@Test
	public void alarmLocksDayNightWhileArmedAndIgnoresRingsWhileDisarmed() {
		KitDevice device = Kit.connect("pong 5");
		AlarmControlActivity screen = Kit.screen(AlarmControlActivity.class, 2);
		// While disarmed, a ringing message leaves the default picture.
		device.send("ring!");
		Kit.idle();
		ImageView status = (ImageView) screen.findViewById(R.id.imgAlarmStatus);
		assertEquals(R.drawable.img_alarm_bg_default, ControlScreensTest.picture(status.getDrawable()));

		screen.findViewById(R.id.swAlarm).performClick();
		ToggleButton dayNight = (ToggleButton) screen.findViewById(R.id.swAlarmParam);
		// Once armed, a tap on the day-night switch sends p 0 and leaves the switch unchecked.
		dayNight.performClick();
		assertFalse(dayNight.isChecked());
		assertEquals(Arrays.asList("a 1\n", "p 0\n"), device.received());
		// Type 1 hides the day-night switch.
		assertEquals(View.GONE, Kit.screen(AlarmControlActivity.class, 1).findViewById(R.id.swAlarmParam).getVisibility());
	}

	@Test
	public void distanceShowsOnlyNumericMessages() {
		KitDevice device = Kit.connect("pong 11");
		TextView distance = (TextView) Kit.screen(CarControlActivityLandscape.class, 4).findViewById(R.id.tvDistanceVert1);
		// 12.5 is shown as 12.5CM, and the non-numeric line after it leaves the text unchanged.
		device.send("12.5");
		device.send("far away");
		Kit.idle();

		assertEquals("12.5CM", distance.getText().toString());
	}

	@Test
	public void bluetoothUtilsFindNothingWithoutTheKitService() {
		BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Kit.ADDRESS));
		// The gatt offers only another service, so neither the list nor the single lookup finds a
		// command characteristic.
		shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
				UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		gatt.discoverServices();

		assertTrue(BluetoothUtils.findBLECharacteristics(gatt).isEmpty());
		assertNull(BluetoothUtils.findCommandCharacteristic(gatt));
		// A null gatt gives null rather than an error.
		assertNull(BluetoothUtils.findCommandCharacteristic(null));
	}
}
