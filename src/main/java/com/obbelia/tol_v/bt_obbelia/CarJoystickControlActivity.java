/*
 * Joystick remote-control screen: each joystick move becomes a rotation value and a speed value,
 * both on a 0 to 100 scale with 50 as rest, sent as "l" and "r" commands through the
 * BluetoothConnectionManager singleton. The "type" extra shows or hides the turn slider, the alarm
 * button, the horn or headlamp button and the distance label, using the same cases as the
 * landscape screen. Numeric messages from the connection are shown as a distance in centimetres.
 * The turn slider cycles a CarControlActivity.TurnState value and sends its ordinal as "t".
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import io.github.controlwear.virtual.joystick.android.JoystickView;

public class CarJoystickControlActivity extends AppCompatActivity {
	private static final String TAG = MainActivity.class.toString();
	VerticalSeekBar vsbTurn;
	Button btnAlarmLights;
	Button btnDevice;
	TextView tvDistance;

	boolean isAlarmON = false;
	boolean isLightON = false;

	/**
	 * Holds CarControlActivity's TurnState, so the ordinals sent as "t" follow that enum's
	 * constant order.
	 */
	CarControlActivity.TurnState turnState = CarControlActivity.TurnState.TURN_OFF;

	enum TurnState{
		TURN_OFF,
		TURN_LEFT,
		TURN_RIGHT
	}

	private BluetoothConnectionManager BCM = BluetoothConnectionManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_joystick);
		updateUI();

		BCM = BluetoothConnectionManager.getInstance();
		// Registers the field-initialized mCallback so distance messages reach this screen.
		BluetoothConnectionManager.getInstance().setConnectionCallback(mCallback);

		vsbTurn = (VerticalSeekBar) findViewById(R.id.vsbTurn);
		vsbTurn.setProgress(1);
		btnAlarmLights = (Button) findViewById(R.id.btnAlarmLights);
		btnDevice = (Button) findViewById(R.id.btnDeviceControl);
		tvDistance = (TextView) findViewById(R.id.tvDistanceVert1);

		btnAlarmLights.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAlarmON = !isAlarmON;
				if(isAlarmON)
					BCM.sendData("a "+"1\n");
				else
					BCM.sendData("a "+"0\n");
			}
		});

		// Both -1 and an absent key (getInt returns 0) match no branch, so the layout's default
		// visibility stays.
		int type = -1;
		Bundle extras = getIntent().getExtras();

		if(extras!=null)
			type = extras.getInt("type");

		//type 2 - buzzer
		if(type==1) {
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
			// Unlike the landscape screen, the label text is not cleared here, so the layout's own
			// text stays until a number arrives.
			tvDistance.setVisibility(View.VISIBLE);
		}

		JoystickView joystick = (JoystickView) findViewById(R.id.joystickView);

		joystick.setOnMoveListener(new JoystickView.OnMoveListener() {
			@Override
			public void onMove(int angle, int strength) {
				//Math.cos(Math.PI / 4) = Math.sin(Math.PI / 4)
				double cos_sin = Math.sqrt(2)/2;

				// The code treats angle as degrees and strength as 0 to 100; x and y are the
				// Cartesian components truncated to int. Example: angle 90 and strength 100 give x
				// 0 and y 100.
				int x = (int) (Math.cos(Math.toRadians(angle)) * strength);
				int y = (int) (Math.sin(Math.toRadians(angle)) * strength);

				Log.i("x:",String.valueOf(x));
				Log.i("y:",String.valueOf(y));
				int rot, speed;
				// Near-vertical sectors take speed from the strength signed by y and rotation from
				// x. Here |x| is at most strength × cos 45°, about 70.7 at full deflection, so
				// that range is stretched to 0..100. Example: angle 90 and strength 100 give rot
				// 50 and speed 100; angle 270 and strength 50 give speed 25.
				if((angle > 45 && angle <= 135) || (angle > 225 && angle <= 315))
				{
					rot = (int)MathUtils.mapRange(x, -100*cos_sin, 100*cos_sin, 0, 100);
					speed = (int)MathUtils.mapRange(strength * Math.signum(y), -100, 100, 0, 100);
				}
				else
				{
					// Near-horizontal sectors swap the roles. Example: angle 0 and strength 100
					// give rot 100 and speed 50. Angle 45 falls here, with x = y = 70, giving rot
					// 100 and speed (70 + 70.7) × 100 / 141.4 ≈ 99.
					rot = (int)MathUtils.mapRange(strength * Math.signum(x), -100, 100, 0, 100);
					speed = (int) MathUtils.mapRange(y, -100 * cos_sin, 100 * cos_sin, 0, 100);
				}

				// Below strength 10 both values are forced to 50, a dead zone around centre that
				// sends the rest value.
				if(strength < 10){
					rot = 50;
					speed = 50;
				}

				Log.i("rot:",String.valueOf(rot));
				Log.i("speed:",String.valueOf(speed));

				// Speed goes out as "r" and rotation as "l", one message each per move event.
				BCM.sendData("r "+String.valueOf(speed)+"\n");
				BCM.sendData("l "+String.valueOf(rot)+"\n");
			}

		});

		vsbTurn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same toggle rules as the landscape screen: repeating an end turns the signal
				// off, and the other end selects that side.
				if (turnState == CarControlActivity.TurnState.TURN_LEFT && progress == 0){
					turnState = CarControlActivity.TurnState.TURN_OFF;
				}
				else if (turnState == CarControlActivity.TurnState.TURN_RIGHT && progress == 2){
					turnState = CarControlActivity.TurnState.TURN_OFF;
				}
				else if(progress == 2 ){
					turnState = CarControlActivity.TurnState.TURN_RIGHT;
				}
				else if(progress == 0 ){
					turnState = CarControlActivity.TurnState.TURN_LEFT;
				}


				BCM.sendData("t "+turnState.ordinal()+"\n");

				// The slider returns to the middle after 200 ms, and its background shows the
				// active signal.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						vsbTurn.setProgress(1);
						if (turnState == CarControlActivity.TurnState.TURN_OFF) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_default);
						}
						else
						if(turnState== CarControlActivity.TurnState.TURN_RIGHT) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_right);
						}else if(turnState== CarControlActivity.TurnState.TURN_LEFT) {
							vsbTurn.setBackgroundResource(R.drawable.img_turn_lights_left);
						}
					}
				}, 200);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private BluetoothConnectionManager.ManageConection mCallback = new BluetoothConnectionManager.ManageConection() {
		@Override
		public void onScanned() {

		}

		@Override
		public void onReceivedMessage(final String message) {
			// The numeric check runs inside the posted Runnable, so every message is posted to the
			// UI thread and non-matching ones are dropped there.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					if (message.matches("\\d+(?:\\.\\d+)?")) {
						tvDistance.setText(message + "CM");
					}
				}
			});
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void updateUI() {
		// Keeps the action bar and stretches the portrait background over the content view.
		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
	}
}
