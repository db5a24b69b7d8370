/*
 * Lets the user steer a servo from a circular slider: each progress change of the arc is sent over
 * the shared Bluetooth connection as the line "s <progress>". The slider starts at, and snaps back
 * to, its centre value of 50.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.triggertrap.seekarc.SeekArc;

public class ServoControlActivity extends AppCompatActivity {

    private BluetoothConnectionManager BCM;
    private static final String TAG = MainActivity.class.toString();
    SeekArc mSeekArcServo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servo_control);
        BCM = BluetoothConnectionManager.getInstance();
        ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
        mSeekArcServo = (SeekArc) findViewById(R.id.arcServo);
        // This is set before the listener is attached, so the starting centre value is not sent.
        mSeekArcServo.setProgress(50);

        mSeekArcServo.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // snap back to the centre position when released close to it
                if (Math.abs(mSeekArcServo.getProgress() - 50) < 10) {
                    mSeekArcServo.setProgress(50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                BCM.sendData("s " + String.valueOf(progress) + "\n");
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
