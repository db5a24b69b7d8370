package com.obbelia.tol_v.bt_obbelia;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for the kit's devices and connects to the one picked; the manager then pings it and opens
 * the control screen that its answer names.
 */
public class BluetoothSettingsActivity extends AppCompatActivity {

	private BluetoothConnectionManager BCM;
	private ArrayAdapter<String> devicesAdapter;
	private final List<BluetoothDevice> devices = new ArrayList<>();

	private BluetoothConnectionManager.ManageConection mCallback = new BluetoothConnectionManager.ManageConection() {
		@Override
		public void onScanned() {
			devices.clear();
			devicesAdapter.clear();
			for (BluetoothDevice device : BCM.getDeviceList_()) {
				devices.add(device);
				devicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}

		@Override
		public void onReceivedMessage(String msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_settings);
		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
		BCM = BluetoothConnectionManager.getInstance();

		devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView lvDevices = (ListView) findViewById(R.id.lvDevices);
		lvDevices.setAdapter(devicesAdapter);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BCM.connectDevice(devices.get(position).getAddress());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager holds one listener; the control screens take it over while they are shown.
		BCM.setConnectionCallback(mCallback);
	}

	public void onClickScan(View view) {
		BCM.startScan();
	}
}
