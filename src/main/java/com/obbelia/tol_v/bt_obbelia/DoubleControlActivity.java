/*
 * Two-channel device screen: a lamp toggle with a brightness slider sends "l" commands, and a horn
 * button sends "c" with the second slider's value, all through the BluetoothConnectionManager
 * singleton. No connection callback is registered here.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class DoubleControlActivity extends AppCompatActivity {

	BluetoothConnectionManager BCM;

	VerticalSeekBar vsbLED;
	VerticalSeekBar vsbBuzzer;

	Button btnLED;
	Button btnBuzzer;

	/**
	 * isLedON gates the lamp slider: while it is off, slider moves send nothing and the button
	 * sends "l 0". Turning it on sends the current slider value, e.g. "l 40".
	 */
	boolean isLedON = false;
	int curBuzzerValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_double_control);
		BCM = BluetoothConnectionManager.getInstance();

		btnLED = (Button) findViewById(R.id.btnFirstControl);
		btnBuzzer = (Button) findViewById(R.id.btnSecondControl);
		vsbLED = (VerticalSeekBar) findViewById(R.id.vsbFirstDevice);
		vsbBuzzer = (VerticalSeekBar) findViewById(R.id.vsbSecondDevice);

		updateUI();

		btnLED.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLedON = !isLedON;
				if(isLedON) {
					btnLED.setBackgroundResource(R.drawable.img_lighthouse_on);
					BCM.sendData("l "+String.valueOf(vsbLED.getProgress())+"\n");
				} else {
					btnLED.setBackgroundResource(R.drawable.img_lighthouse_off);
					BCM.sendData("l "+0+"\n");
				}
			}
		});

		vsbLED.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change while the lamp is on resends the full value, so a drag produces a
				// stream of "l" messages.
				if (isLedON) {

					BCM.sendData("l "+ String.valueOf(vsbLED.getProgress())+"\n");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		btnBuzzer.setBackgroundResource(R.drawable.img_klaxon_on);
		btnBuzzer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buzzer slider sends nothing when moved; its value only goes out with each
				// horn press.
				BCM.sendData("c " + String.valueOf(vsbBuzzer.getProgress())+"\n");
			}
		});

	}

	private void updateUI() {
		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
	}
}
