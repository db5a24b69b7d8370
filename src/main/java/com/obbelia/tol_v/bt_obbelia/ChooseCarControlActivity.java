/*
 * Opens one of three car-control screens: joystick, portrait or landscape. Each handler copies the
 * extras of the intent that started this screen, so the "type" value that decides which controls
 * appear reaches the chosen screen.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ChooseCarControlActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_car_control);

		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
	}

	public void onClickJoystick(View view){
		Intent intent = new Intent(this, CarJoystickControlActivity.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}

	public void onClickVertCar(View view) {
		Intent intent = new Intent(this, CarControlActivity.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}

	public void onClickHorizCar(View view) {
		Intent intent = new Intent(this, CarControlActivityLandscape.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}
}
