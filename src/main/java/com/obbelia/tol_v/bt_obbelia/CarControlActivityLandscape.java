/*
 * Landscape remote-control screen that turns touch input into short newline-terminated text
 * commands and sends them through the shared BluetoothConnectionManager singleton. Two arcs drive
 * the left and right channels ("l" and "r", 0 to 100, with 50 as rest). A three-position vertical
 * slider toggles turn signals ("t"), and buttons send alarm ("a"), horn ("b") or headlamp ("h")
 * commands. The integer extra "type" picks which of these controls are visible, and incoming
 * numeric messages are shown as a distance. Views are looked up once in onCreate and every
 * listener is attached there.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

public class CarControlActivityLandscape extends AppCompatActivity {
	private static final String TAG = MainActivity.class.toString();
	SeekArc mSeekArcLeft;
	SeekArc mSeekArcRight;
	VerticalSeekBar vsbTurn;
	Button btnAlarmLights;
	Button btnDevice;
	TextView tvDistance;

	/**
	 * Toggle states for the alarm and headlamp buttons; each click flips one and sends its new
	 * value as 1 or 0.
	 */
	boolean isAlarmON = false;
	boolean isLightON = false;

	/**
	 * Current turn signal; its ordinal is sent as the "t" value, so the constant order fixes the
	 * wire values: TURN_OFF 0, TURN_LEFT 1, TURN_RIGHT 2.
	 */
	TurnState turnState = TurnState.TURN_OFF;
	enum TurnState{
		TURN_OFF,
		TURN_LEFT,
		TURN_RIGHT
	}
	private BluetoothConnectionManager BCM;
	private TextView connectionTextView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_control_landscape);
		// Must follow setContentView, because it sets the background on the inflated content view.
		updateUI();

		BCM = BluetoothConnectionManager.getInstance();

		// mCallback is a field initializer, so it already exists when onCreate registers it here.
		BluetoothConnectionManager.getInstance().setConnectionCallback(mCallback);


		mSeekArcLeft =(SeekArc) findViewById(R.id.arcLeft);
		mSeekArcRight = (SeekArc) findViewById(R.id.arcRight);
		// Both arcs start at the midpoint 50; their listeners are attached further down, so these
		// initial values send nothing.
		mSeekArcLeft.setProgress(50);
		mSeekArcRight.setProgress(50);
		vsbTurn = (VerticalSeekBar) findViewById(R.id.vsbTurn);
		// Progress 1 is the slider's middle, meaning no turn request; 0 and 2 are the ends the
		// listener below acts on.
		vsbTurn.setProgress(1);
		btnAlarmLights = (Button) findViewById(R.id.btnAlarmLights);
		btnDevice = (Button) findViewById(R.id.btnDeviceControl);
		tvDistance = (TextView) findViewById(R.id.tvDistanceVert1);

		btnAlarmLights.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAlarmON = !isAlarmON;
				// Toggling the alarm also returns the turn slider to its middle position.
				vsbTurn.setProgress(1);
				if(isAlarmON)
					BCM.sendData("a "+"1\n");
				else
					BCM.sendData("a "+"0\n");
			}
		});

		// Both -1 and 0, which getInt returns when the key is absent, match no branch below, so
		// the layout's default visibility stays.
		int type = -1;
		Bundle extras = getIntent().getExtras();

		if(extras!=null)
			type = extras.getInt("type");


		//type 2 - buzzer
		if(type==1) {
			// Type 1 leaves only the two arcs on screen.
			vsbTurn.setVisibility(View.GONE);
			btnDevice.setVisibility(View.GONE);
			btnAlarmLights.setVisibility(View.GONE);
			tvDistance.setVisibility(View.GONE);
		}
		else if(type==2) {
			vsbTurn.setVisibility(View.VISIBLE);
			btnAlarmLights.setVisibility(View.VISIBLE);
			btnDevice.setVisibility(View.VISIBLE);
			tvDistance.setVisibility(View.GONE);


			// Type 2 turns the device button into a horn that sends "b" on every press, with no on
			// or off state.
			btnDevice.setBackgroundResource(R.drawable.img_klaxon_on);
			btnDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						BCM.sendData("b\n");
				}
			});
		}
		else if(type==3){
			vsbTurn.setVisibility(View.VISIBLE);
			btnAlarmLights.setVisibility(View.VISIBLE);
			btnDevice.setVisibility(View.VISIBLE);
			tvDistance.setVisibility(View.GONE);

			// The headlamp starts drawn as off to match isLightON false; each click flips it,
			// sends "h 1" or "h 0" and swaps the icon.
			btnDevice.setBackgroundResource(R.drawable.img_headlamp_off);
			btnDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isLightON = !isLightON;
					if(isLightON)
					{
						BCM.sendData("h "+"1\n");
						btnDevice.setBackgroundResource(R.drawable.img_headlamp_on);
					}
					else
					{
						BCM.sendData("h "+"0\n");
						btnDevice.setBackgroundResource(R.drawable.img_headlamp_off);
					}
				}
			});
		}else if(type==4){//distance
			vsbTurn.setVisibility(View.GONE);
			btnDevice.setVisibility(View.GONE);
			btnAlarmLights.setVisibility(View.GONE);
			tvDistance.setVisibility(View.VISIBLE);
			// Cleared so nothing shows until the first numeric message arrives.
			tvDistance.setText("");
		}

		vsbTurn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reaching the same end again turns the signal off, and reaching an end from any
				// other state selects that side. Example: from TURN_LEFT, progress 0 gives
				// TURN_OFF and progress 2 gives TURN_RIGHT. Progress 1 leaves the state as it is.
				if (turnState == TurnState.TURN_LEFT && progress == 0){
					turnState = TurnState.TURN_OFF;
				}
				else if (turnState == TurnState.TURN_RIGHT && progress == 2){
					turnState = TurnState.TURN_OFF;
				}
				else if(progress == 2 ){
					turnState = TurnState.TURN_RIGHT;
				}
				else if(progress == 0 ){
					turnState = TurnState.TURN_LEFT;
				}


				// Sends the state's ordinal, e.g. "t 1\n" for TURN_LEFT.
				BCM.sendData("t "+turnState.ordinal()+"\n");

				// After 300 ms the slider springs back to the middle, so the next push to either
				// end is a new progress change; its background then shows the active signal.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						vsbTurn.setProgress(1);
						if (turnState == TurnState.TURN_OFF) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_default);
						}
						else
						if(turnState== TurnState.TURN_RIGHT) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_right);
						}else if(turnState== TurnState.TURN_LEFT) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_left);
						}
					}
				}, 300);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		mSeekArcLeft.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				// On release, any position within 9 of the centre (41 to 59) snaps back to 50;
				// e.g. 57 becomes 50 while 60 stays.
				if (Math.abs(mSeekArcLeft.getProgress() - 50) < 10)
					mSeekArcLeft.setProgress(50);
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
										  boolean fromUser) {
				// The left arc sends its raw 0 to 100 position, e.g. "l 75\n".
				BCM.sendData("l "+String.valueOf(progress)+"\n");
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}
		});
		mSeekArcRight.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				if (Math.abs(mSeekArcRight.getProgress() - 50) < 10)
					mSeekArcRight.setProgress(50);
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
										  boolean fromUser) {
                // Right-arc values are reshaped logarithmically on each side of 50 before sending:
                // 10 becomes (int)(ln 10 × 13) = 29, 49 becomes 50, and 90 becomes 100 − (int)(ln
                // 11 × 13) = 69. 0 and 50 are sent unchanged, and 100 maps to 100.
                if(progress<50 && progress>0) {
                    progress=(int)(Math.log(progress)*13);
                }
                else if (progress>50){
                    progress=100-(int)(Math.log(101-progress)*13);
                }
				BCM.sendData("r "+String.valueOf(progress)+"\n");
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * onScanned is left empty; this screen only reacts to received messages.
	 */
	private BluetoothConnectionManager.ManageConection mCallback = new BluetoothConnectionManager.ManageConection() {
		@Override
		public void onScanned() {
		}

		@Override
		public void onReceivedMessage(final String message) {
			// Only plain numbers such as "12" or "12.5" are shown, with "CM" appended; other
			// messages are ignored. GATT callbacks do not arrive on the main thread, so the text is
			// set on the UI thread.
			if(message.matches("\\d+(?:\\.\\d+)?")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvDistance.setText(message + "CM");
					}
				});
			}
		}
	};

	private void updateUI() {
		// Hides the action bar and stretches the landscape background over the content view.
		getSupportActionBar().hide();
		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_landscape_full);
	}
}
