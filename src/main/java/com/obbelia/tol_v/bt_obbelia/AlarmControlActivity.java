/*
 * Shows and controls an alarm device over BLE. The alarm toggle sends "a 1" or "a 0", the
 * parameter toggle sends "p 1" or "p 0", and the status image shows idle, armed or ringing. The
 * screen registers its own message callback on the shared BluetoothConnectionManager. While armed,
 * any incoming text containing "!" counts as the alarm going off. Tapping the image while ringing
 * unchecks the alarm toggle, and that toggle's listener does the disarming.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class AlarmControlActivity extends AppCompatActivity {

    ToggleButton swAlarm;
    ToggleButton swParam;
    ImageView imgStatus;
    /**
     * isDay mirrors swParam's checked state after each change and isAlarmOn follows swAlarm.
     * isRinging is set only by a "!" message while armed, and is cleared when swAlarm is
     * unchecked.
     */
    boolean isDay = true;
    boolean isAlarmOn = false;
    boolean isRinging = false;
    private BluetoothConnectionManager.ManageConection mCallback = new BluetoothConnectionManager.ManageConection() {
        @Override
        public void onReceivedMessage(String message) {
            // Matching is by substring, so "!" anywhere in a message counts, and messages that
            // arrive while disarmed are ignored. The message comes from the GATT callback, off the
            // UI thread, so the image change is posted to the UI thread.
            if (message.contains("!")){
                if (isAlarmOn){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgStatus.setImageResource(R.drawable.img_alarm_bg_bell);
                            isRinging = true;
                        }
                    });
                }
            }
        }
        @Override
        public void onScanned() {
        }
    };
    private BluetoothConnectionManager BCM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_control);
        updateUI();
        BCM = BluetoothConnectionManager.getInstance();
        // The manager holds one listener, so from here on messages reach this screen and no
        // earlier one.
        BluetoothConnectionManager.getInstance().setConnectionCallback(mCallback);
        swAlarm = (ToggleButton) findViewById(R.id.swAlarm);
        swParam = (ToggleButton) findViewById(R.id.swAlarmParam);
        imgStatus = (ImageView) findViewById(R.id.imgAlarmStatus);
        Bundle extras = getIntent().getExtras();
        int type = -1;
        if(extras !=null) {
            type = extras.getInt("type");
        }
        // The "type" extra is set by the manager's readCharacteristic: 1 hides the parameter
        // toggle and 2 shows it. With no extras, type stays -1 and the layout's own visibility
        // applies.
        if( type == 1){
            swParam.setVisibility(View.GONE);
        }
        else if( type == 2){
            swParam.setVisibility(View.VISIBLE);
        }
        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAlarmOn = true;
                    imgStatus.setImageResource(R.drawable.img_alarm_bg_ok);
                    BCM.sendData("a 1\n");
                }
                else {
                    isAlarmOn = false;
                    isRinging = false;
                    imgStatus.setImageResource(R.drawable.img_alarm_bg_default);
                    BCM.sendData("a 0\n");
                }
            }
        });
        swParam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While the alarm is armed the change is reverted at once. isDay is then read back
                // from the button, so the command sent always matches what the button shows. The
                // label becomes, for example, "daytrue".
                if (isAlarmOn){
                    swParam.setChecked(!isChecked);
                }
                isDay = swParam.isChecked();
                swParam.setText ("day" + isDay);
                if (isDay) {
                    BCM.sendData("p 1\n");
                }
                else {
                    BCM.sendData("p 0\n");
                }
            }
        });
        // Unchecking swAlarm while ringing fires its listener, which sends "a 0\n" and clears
        // isAlarmOn and isRinging.
        imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAlarmOn) {
                    imgStatus.setImageResource(R.drawable.img_alarm_bg_default);
                }
                if (isRinging){
                    imgStatus.setImageResource(R.drawable.img_alarm_bg_default);
                    swAlarm.setChecked(false);

                }
            }
        });

    }

    private void updateUI() {
        ImageUtils.setBackground(AlarmControlActivity.this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
    }
}
