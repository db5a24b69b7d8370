/*
 * Checks the single, double, alarm and servo screens. Each test connects a kit device, opens a
 * screen with a type extra, works its controls, and checks the lines the device received and,
 * through Robolectric's shadows, which drawable a view shows. Messages from the device are
 * delivered by idling the main looper.
 */
package com.obbelia.tol_v.bt_obbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

	/**
	 * Robolectric records the resource a drawable was loaded from, so pictures can be compared by
	 * id; RulesTest uses this too.
	 */
	static int picture(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void singleControlTogglesTheLighthouseOrSoundsTheKlaxonAndSendsTheLevel() {
		KitDevice device = Kit.connect("pong 1");
		SingleControlActivity light = Kit.screen(SingleControlActivity.class, 1);
		Button lighthouse = (Button) light.findViewById(R.id.btnSingleControl);
		// With type 1, the button toggles the lighthouse picture and sends a 1, then a 0.
		lighthouse.performClick();
		assertEquals(R.drawable.img_lighthouse_on, picture(lighthouse.getBackground()));
		lighthouse.performClick();
		assertEquals(R.drawable.img_lighthouse_off, picture(lighthouse.getBackground()));
		View level = light.findViewById(R.id.vsbLevelParam);
		// A touch at the very top sets the bar to its maximum, sent as v 100.
		Kit.touch(level, level.getWidth() / 2f, 0);

		SingleControlActivity klaxon = Kit.screen(SingleControlActivity.class, 2);
		((VerticalSeekBar) klaxon.findViewById(R.id.vsbLevelParam)).setProgress(37);
		// With type 2, the button sounds the klaxon at the level set, sent as c 37.
		klaxon.findViewById(R.id.btnSingleControl).performClick();

		assertEquals(Arrays.asList("a 1\n", "a 0\n", "v 100\n", "v 37\n", "c 37\n"), device.received());
	}

	@Test
	public void doubleControlSendsTheLightLevelOnlyWhileOnAndTheKlaxonLevel() {
		KitDevice device = Kit.connect("pong 3");
		DoubleControlActivity screen = Kit.screen(DoubleControlActivity.class, 1);
		VerticalSeekBar lightLevel = (VerticalSeekBar) screen.findViewById(R.id.vsbFirstDevice);
		View light = screen.findViewById(R.id.btnFirstControl);
		// The light level is sent only while the light is on: 30 is sent when it is switched on,
		// 60 as it changes, switching off sends l 0, and 70 sends nothing.
		lightLevel.setProgress(30);
		light.performClick();
		lightLevel.setProgress(60);
		light.performClick();
		lightLevel.setProgress(70);
		((VerticalSeekBar) screen.findViewById(R.id.vsbSecondDevice)).setProgress(80);
		screen.findViewById(R.id.btnSecondControl).performClick();

		assertEquals(Arrays.asList("l 30\n", "l 60\n", "l 0\n", "c 80\n"), device.received());
	}

	@Test
	public void alarmArmsRingsAndTheBellDisarms() {
		KitDevice device = Kit.connect("pong 5");
		AlarmControlActivity screen = Kit.screen(AlarmControlActivity.class, 2);
		ToggleButton arm = (ToggleButton) screen.findViewById(R.id.swAlarm);
		ImageView status = (ImageView) screen.findViewById(R.id.imgAlarmStatus);
		// Clicking the day-night switch before arming sends p 1.
		screen.findViewById(R.id.swAlarmParam).performClick();
		arm.performClick();
		assertEquals(R.drawable.img_alarm_bg_ok, picture(status.getDrawable()));
		// The device's ! message shows the bell while the alarm is armed.
		device.send("!");
		Kit.idle();
		assertEquals(R.drawable.img_alarm_bg_bell, picture(status.getDrawable()));
		// Tapping the ringing status disarms the alarm, sends a 0 and shows the default picture.
		status.performClick();

		assertFalse(arm.isChecked());
		assertEquals(R.drawable.img_alarm_bg_default, picture(status.getDrawable()));
		arm.performClick();
		status.performClick();
		assertTrue("a tap with nothing ringing leaves the alarm armed", arm.isChecked());
		assertEquals(Arrays.asList("p 1\n", "a 1\n", "a 0\n", "a 1\n"), device.received());
	}

	@Test
	public void servoArcSendsItsPositionAndSnapsBackNearTheCentre() {
		KitDevice device = Kit.connect("pong 7");
		ServoControlActivity screen = Kit.screen(ServoControlActivity.class, 1);
		SeekArc arc = (SeekArc) screen.findViewById(R.id.arcServo);
		// 45 lies near the centre and snaps back to 50 on release; 30 does not, so it stays.
		Kit.touchArc(arc, 45);
		Kit.touchArc(arc, 30);

		assertEquals(Arrays.asList("s 45\n", "s 50\n", "s 30\n"), device.received());
	}
}
