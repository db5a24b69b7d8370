/*
 * Drives a single device element chosen by the integer extra "type" of the starting intent. The
 * vertical slider always sends its level as "v <progress>", while the button's images and
 * behaviour depend on the type. Type 1 makes the button a toggle that sends "a 1" or "a 0". Type 2
 * makes it send the slider's current level as "c <value>". Any other type leaves the button
 * without a click handler.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class SingleControlActivity extends AppCompatActivity {
    private BluetoothConnectionManager BCM;

    /**
     * Only type 1 uses this flag; it starts off, so the first click turns it on and sends "a 1".
     */
    boolean isSwitchOn = false;
    int curValue = 0;
    VerticalSeekBar vsbParam;
    Button btnControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_control);
        BCM = BluetoothConnectionManager.getInstance();
        vsbParam = (VerticalSeekBar) findViewById(R.id.vsbLevelParam);
        btnControl = (Button) findViewById(R.id.btnSingleControl);
        updateUI();

        vsbParam.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BCM.sendData("v " + String.valueOf(progress) + "\n");
            }
        });

        // Missing extras keep -1, and a bundle without "type" yields 0 from getInt, so both cases
        // match neither branch and the button gets no handler.
        Bundle extras = getIntent().getExtras();
        int elemType = -1;
        if (extras != null) {
            elemType = extras.getInt("type");
        }

        if (elemType == 1) {
            isSwitchOn = false;
            vsbParam.setBackgroundResource(R.drawable.scroll_light_vert);

            btnControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSwitchOn = !isSwitchOn;
                    if (isSwitchOn) {
                        btnControl.setBackgroundResource(R.drawable.img_lighthouse_on);
                        BCM.sendData("a 1\n");
                    } else {
                        btnControl.setBackgroundResource(R.drawable.img_lighthouse_off);
                        BCM.sendData("a 0\n");
                    }
                }
            });
        } else if (elemType == 2) {
            btnControl.setBackgroundResource(R.drawable.img_klaxon_on);
            vsbParam.setBackgroundResource(R.drawable.img_scroll_klaxon_vert);

            btnControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the level at click time, so a slider resting at 30 sends "c 30\n".
                    curValue = vsbParam.getProgress();
                    BCM.sendData("c " + String.valueOf(curValue) + "\n");
                }
            });
        }
    }

    /**
     * Only sets the portrait background image, and is called once from onCreate.
     */
    private void updateUI() {
        ImageUtils.setBackground(this, findViewById(android.R.id.content), R.drawable.background_portrait_full);
    }
}
