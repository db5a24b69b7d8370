/*
 * Checks the car screens. The chooser passes its type on to each of the three driving screens, and
 * the joystick, landscape and portrait screens send the expected lines for drives, turns and the
 * extras of each type. Each test connects a kit device, opens a screen with a type extra and
 * compares the lines the device received, in order.
 */
package com.obbelia.tol_v.bt_obbelia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

	@Test
	public void chooserOpensTheThreeDrivingScreensWithTheSameType() {
		ChooseCarControlActivity chooser = Kit.screen(ChooseCarControlActivity.class, 3);
		// Buttons and screens pair up by index.
		int[] buttons = {R.id.btnJoystick, R.id.btnVertCar, R.id.btnHorizCar};
		Class<?>[] screens = {CarJoystickControlActivity.class, CarControlActivity.class, CarControlActivityLandscape.class};
		for (int i = 0; i < buttons.length; i++) {
			chooser.findViewById(buttons[i]).performClick();
			Intent opened = Kit.nextStarted();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(3, opened.getIntExtra("type", -1));
		}
	}

	@Test
	public void joystickCarDrivesAndWorksTheExtrasOfEachType() {
		KitDevice device = Kit.connect("pong 10");
		CarJoystickControlActivity car = Kit.screen(CarJoystickControlActivity.class, 3);
		View joystick = car.findViewById(R.id.joystickView);
		// Touching the joystick's top middle pushes it fully forward, sent as r 100 and l 50, and
		// the release brings it back to r 50 and l 50.
		Kit.touch(joystick, joystick.getWidth() / 2f, 0);
		// With type 3, the device-control button sends h 1 and the alarm-lights button sends a 1.
		car.findViewById(R.id.btnDeviceControl).performClick();
		car.findViewById(R.id.btnAlarmLights).performClick();
		View turn = car.findViewById(R.id.vsbTurn);
		// A touch at the top of the turn bar sends t 2.
		Kit.touch(turn, turn.getWidth() / 2f, 0);
		// With type 2, the same device-control button sends b instead.
		Kit.screen(CarJoystickControlActivity.class, 2).findViewById(R.id.btnDeviceControl).performClick();

		assertEquals(Arrays.asList("r 100\n", "l 50\n", "r 50\n", "l 50\n", "h 1\n", "a 1\n", "t 2\n", "b\n"),
				device.received());

		// With type 4, a numeric message is shown with the CM suffix.
		CarJoystickControlActivity distance = Kit.screen(CarJoystickControlActivity.class, 4);
		device.send("42");
		Kit.idle();
		assertEquals("42CM", ((TextView) distance.findViewById(R.id.tvDistanceVert1)).getText().toString());
	}

	@Test
	public void horizontalCarDrivesWithTwoArcsAndTheTypeExtras() {
		KitDevice device = Kit.connect("pong 9");
		CarControlActivityLandscape car = Kit.screen(CarControlActivityLandscape.class, 2);
		// The left arc sends its progress: 80 stays, while 55 lies near the centre, so its release
		// snaps back and also sends l 50.
		Kit.touchArc(car.findViewById(R.id.arcLeft), 80);
		Kit.touchArc(car.findViewById(R.id.arcLeft), 55);
		// The right arc's 20 goes through the curve checked in RulesTest and is sent as r 38.
		Kit.touchArc(car.findViewById(R.id.arcRight), 20);
		car.findViewById(R.id.btnDeviceControl).performClick();
		car.findViewById(R.id.btnAlarmLights).performClick();

		assertEquals(Arrays.asList("l 80\n", "l 55\n", "l 50\n", "r 38\n", "b\n", "a 1\n"), device.received());
	}

	@Test
	public void verticalCarIsThePortraitTwinOfTheHorizontalOne() {
		KitDevice device = Kit.connect("pong 8");
		// The portrait screen sends the same lines as the landscape one for the same touches.
		CarControlActivity car = Kit.screen(CarControlActivity.class, 1);
		Kit.touchArc(car.findViewById(R.id.arcLeft), 45);

		// With type 1, the turn bar is hidden.
		assertEquals(View.GONE, car.findViewById(R.id.vsbTurn).getVisibility());
		assertEquals(Arrays.asList("l 45\n", "l 50\n"), device.received());
	}
}
