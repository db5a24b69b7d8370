package com.obbelia.tol_v.bt_obbelia;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The kit's GATT layout: its BLE serial module offers one service with one command characteristic
 * that carries the text lines both ways.
 */
public class BluetoothUtils {

	public static final UUID UUID_DKDK_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_DKDK_COMMAND = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	// Command characteristics of the kit's service; empty when the gatt does not offer the service.
	public static List<BluetoothGattCharacteristic> findBLECharacteristics(BluetoothGatt gatt) {
		List<BluetoothGattCharacteristic> found = new ArrayList<>();
		BluetoothGattService service = gatt.getService(UUID_DKDK_SERVICE);
		if (service == null) {
			return found;
		}
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			if (UUID_DKDK_COMMAND.equals(characteristic.getUuid())) {
				found.add(characteristic);
			}
		}
		return found;
	}

	// The command characteristic, or null when there is no gatt or it lacks one.
	public static BluetoothGattCharacteristic findCommandCharacteristic(BluetoothGatt gatt) {
		if (gatt == null) {
			return null;
		}
		List<BluetoothGattCharacteristic> found = findBLECharacteristics(gatt);
		return found.isEmpty() ? null : found.get(0);
	}
}
