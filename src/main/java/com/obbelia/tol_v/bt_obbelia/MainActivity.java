/*
 * Sets the portrait background and immediately opens BluetoothSettingsActivity, and the settings
 * button opens it again. Because the launch is in onCreate, it repeats whenever this activity is
 * created anew.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

	private TextView mHelloTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);

		Intent intent = new Intent(this, BluetoothSettingsActivity.class);

		startActivity(intent);
	}

	public void onClickSettings(View view) {
		Intent intent = new Intent(this, BluetoothSettingsActivity.class);
		startActivity(intent);
	}
}
