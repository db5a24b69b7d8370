/*
 * End-to-end checks of the app's flow under Robolectric: the start screen forwards to the
 * Bluetooth settings, a scan lists devices when it ends, picking one connects and pings it, each
 * pong opens its screen with its type, and the manager connects, sends and disconnects. The
 * manager is a singleton, so each test sets up its own kit device and, where needed, its own
 * callback.
 */
package com.obbelia.tol_v.bt_obbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

	@Test
	public void startOpensTheBluetoothSettingsAndTheButtonOpensThemAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the settings screen by itself on creation, before any click.
		assertEquals(BluetoothSettingsActivity.class.getName(), Kit.nextStarted().getComponent().getClassName());
		assertTrue(main.findViewById(android.R.id.content).getBackground() instanceof BitmapDrawable);

		main.findViewById(R.id.btnSettings).performClick();
		assertEquals(BluetoothSettingsActivity.class.getName(), Kit.nextStarted().getComponent().getClassName());
	}

	@Test
	public void scanListsTheDevicesFoundWhenItEndsAfterSixSeconds() {
		new KitDevice("Kit light", Kit.ADDRESS, "pong 1");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothSettingsActivity settings = Robolectric.buildActivity(BluetoothSettingsActivity.class).setup().get();
		BluetoothConnectionManager bcm = BluetoothConnectionManager.getInstance();
		// With BLE scanning not always available and the adapter off, the scan cannot run.
		shadowOf(adapter).setBleScanAlwaysAvailable(false);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		settings.findViewById(R.id.btnScan).performClick();
		assertFalse("with Bluetooth off the scan ends at once", bcm.isScanning_());
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		settings.findViewById(R.id.btnScan).performClick();
		List<BluetoothDevice> found = bcm.getDeviceList_();
		// A second startScan while one runs must leave the same list object in place, which
		// assertSame checks by identity.
		bcm.startScan();
		assertSame("a second scan while one runs returns at once", found, bcm.getDeviceList_());
		ListView devices = (ListView) settings.findViewById(R.id.lvDevices);
		// The list stays empty until the scan ends, because onScanned fills it only then.
		assertEquals(0, devices.getCount());

		// Running the main looper six seconds ahead fires the scan's delayed end and the settings
		// screen's onScanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(bcm.isScanning_());
		assertEquals(1, devices.getCount());
		assertEquals("Kit light\n" + Kit.ADDRESS, devices.getItemAtPosition(0));
	}

	@Test
	public void pickingADeviceConnectsAndPingsIt() {
		KitDevice device = new KitDevice("Kit servo", Kit.ADDRESS, "pong 7");
		BluetoothSettingsActivity settings = Robolectric.buildActivity(BluetoothSettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnScan).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		((ListView) settings.findViewById(R.id.lvDevices)).performItemClick(null, 0, 0);
		// Idling runs the queued connection, the ping and the handling of the reply.
		Kit.idle();

		// The ping is the only line written on connecting.
		assertEquals(Collections.singletonList("ping\n"), device.received());
		assertEquals(ServoControlActivity.class.getName(), Kit.nextStarted().getComponent().getClassName());
	}

	@Test
	public void eachPongOpensItsScreenAndEveryMessageReachesTheListener() {
		KitDevice device = Kit.connect("pong 0");
		final List<String> heard = new ArrayList<>();
		// The manager holds one listener, so replacing it lets the test collect every message
		// passed on.
		BluetoothConnectionManager.getInstance().setConnectionCallback(new BluetoothConnectionManager.ManageConection() {
			@Override
			public void onScanned() {
			}

			@Override
			public void onReceivedMessage(String msg) {
				heard.add(msg);
			}
		});
		// Each pair gives a pong and the short class name and type extra it must open: pongs 4 and
		// 6 both give the alarm screen type 1, and 8 to 11 give the car chooser types 1 to 4.
		String[][] routes = {
				{"pong 1", "SingleControlActivity 1"}, {"pong 2", "SingleControlActivity 2"},
				{"pong 3", "DoubleControlActivity 1"}, {"pong 4", "AlarmControlActivity 1"},
				{"pong 5", "AlarmControlActivity 2"}, {"pong 6", "AlarmControlActivity 1"},
				{"pong 7", "ServoControlActivity 1"}, {"pong 8", "ChooseCarControlActivity 1"},
				{"pong 9", "ChooseCarControlActivity 2"}, {"pong 10", "ChooseCarControlActivity 3"},
				{"pong 11", "ChooseCarControlActivity 4"}};
		List<String> sent = new ArrayList<>();
		for (String[] route : routes) {
			device.send(route[0]);
			Kit.idle();
			sent.add(route[0]);
			Intent opened = Kit.nextStarted();
			// For classes in the app's package, getShortClassName starts with a dot, and
			// substring(1) drops it.
			String screen = opened.getComponent().getShortClassName().substring(1);
			// The pong is used as the failure message, so a wrong route names its pong.
			assertEquals(route[0], route[1], screen + " " + opened.getIntExtra("type", -1));
		}
		// Every pong, in order, also reaches the listener.
		assertEquals(sent, heard);
	}

	@Test
	public void connectionCallsReportSendAndDisconnect() {
		KitDevice device = Kit.connect("pong 7");
		BluetoothConnectionManager bcm = BluetoothConnectionManager.getInstance();
		// After connecting, the kit device is the only one the manager reports as connected.
		assertEquals(Collections.singletonList(device.getDevice()), bcm.getConnectedDevices());
		bcm.sendData("a 1\n");

		// After disconnecting, sendData writes nothing, so only the line sent before remains.
		bcm.disconnectGattServer();
		Kit.idle();
		assertTrue(bcm.getConnectedDevices().isEmpty());
		bcm.sendData("a 0\n");
		Kit.idle();
		assertEquals(Arrays.asList("a 1\n"), device.received());
	}
}
