/*
 * Stand-in for the kit's Bluetooth LE device, played through Robolectric's Bluetooth shadows (the
 * host's stand-in for the radio): it advertises the kit's service, accepts the app's GATT
 * connection, offers the command characteristic, answers "ping" with its "pong N", notifies other
 * messages on demand once the app has enabled notifications, and records every command line that
 * the app writes, in order.
 */
package com.obbelia.tol_v.bt_obbelia;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class KitDevice {

	private static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final String pong;
	private final List<String> received = new ArrayList<>();
	private final Handler stack = new Handler(Looper.getMainLooper());
	private final BluetoothManager manager =
			(BluetoothManager) MyApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic command;
	private boolean notifying;

	/** A device that advertises under name and address and answers "ping" with pong. */
	public KitDevice(String name, String address, String pong) {
		this.pong = pong;
		// A phone has one adapter. Robolectric makes a new one for each test, while the manager
		// singleton keeps the one it was made with, so the host hands it this test's adapter.
		BluetoothAdapter adapter = manager.getAdapter();
		ReflectionHelpers.setField(BluetoothConnectionManager.getInstance(), "bleAdapter_", adapter);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(device, ScanRecord.parseFromBytes(advertisement(name)), -50, 0));
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Every line the app wrote to the command characteristic, in order. */
	public List<String> received() {
		return received;
	}

	/** Sends a message to the app as a notification of the command characteristic, if enabled. */
	public void send(final String message) {
		deliver(new Runnable() {
			@Override
			public void run() {
				if (!notifying) {
					return;
				}
				byte[] value = message.getBytes(StandardCharsets.UTF_8);
				command.setValue(value);
				app.onCharacteristicChanged(gatt, command, value);
			}
		});
	}

	// Hands an event to the app later, from the main looper, as the stack does, and none once the
	// app has closed the gatt.
	private void deliver(final Runnable event) {
		stack.post(new Runnable() {
			@Override
			public void run() {
				if (!shadowOf(gatt).isClosed()) {
					event.run();
				}
			}
		});
	}

	// Flags, the complete list of 16-bit service UUIDs (the kit's service) and the complete name.
	private static byte[] advertisement(String name) {
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		int service = (int) (BluetoothUtils.UUID_DKDK_SERVICE.getMostSignificantBits() >>> 32) & 0xFFFF;
		byte[] data = new byte[3 + 4 + 2 + nameBytes.length];
		data[0] = 2;
		data[1] = 0x01;
		data[2] = 0x06;
		data[3] = 3;
		data[4] = 0x03;
		data[5] = (byte) (service & 0xFF);
		data[6] = (byte) (service >> 8);
		data[7] = (byte) (nameBytes.length + 1);
		data[8] = 0x09;
		System.arraycopy(nameBytes, 0, data, 9, nameBytes.length);
		return data;
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		notifying = false;
		BluetoothGattService service = new BluetoothGattService(BluetoothUtils.UUID_DKDK_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		command = new BluetoothGattCharacteristic(BluetoothUtils.UUID_DKDK_COMMAND,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		command.addDescriptor(new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
		command.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(command);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(command);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new Stack());
		shadowOf(gatt).notifyConnection(device.getAddress());
		shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
	}

	/** Stands between the gatt and the app's callback as the Bluetooth stack does. */
	private class Stack extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The link is down: writes fail and the host lists the device no more (it is the
				// only device the host knows).
				shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND);
				ShadowBluetoothManager.reset();
			}
			deliver(new Runnable() {
				@Override
				public void run() {
					app.onConnectionStateChange(g, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			deliver(new Runnable() {
				@Override
				public void run() {
					app.onServicesDiscovered(g, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			if (CLIENT_CONFIGURATION.equals(d.getUuid())) {
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			// The gatt refuses other writes until this one is answered.
			shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
			deliver(new Runnable() {
				@Override
				public void run() {
					shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
					app.onDescriptorWrite(g, d, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			String line = new String(c.getValue(), StandardCharsets.UTF_8);
			received.add(line);
			deliver(new Runnable() {
				@Override
				public void run() {
					app.onCharacteristicWrite(g, c, status);
				}
			});
			if (line.trim().equals("ping")) {
				send(pong);
			}
		}
	}
}
