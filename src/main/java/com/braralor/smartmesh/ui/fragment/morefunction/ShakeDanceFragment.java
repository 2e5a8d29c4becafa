/*
 * Lights a mesh device from the phone's accelerometer in one of two modes, switched by the buttons
 * or the mini images. In shake mode, a large change in acceleration magnitude vibrates the phone,
 * animates the centre image and sends a new random first colour component. In dance mode, each
 * sampled reading is turned straight into a colour from the absolute values of the three axes. The
 * listener is registered in onStart and removed in onStop and onDestroy. Readings pass only when
 * sampleTimer (built with 80) allows, and shakes only when shakeTimer (built with 500) allows.
 * Colour commands run on the TaskScheduler, off the sensor callback.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.AppUtils;
import unnamed.ColorUtils;
import unnamed.MeshCommands;
import unnamed.TaskScheduler;

public class ShakeDanceFragment extends BaseFragment implements View.OnClickListener {

    Button btnShake, btnDance;
    boolean isShake = true;
    ImageView centerImg;
    ImageView imgShakeMini, imgDanceMini;
    TextView centerText;
    SensorManager sensorManager;
    Vibrator vibrator;
    private int mDeviceAddress;
    protected static final String TAG = "ShakeDanceFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shake_dance, container, false);
        centerImg = (ImageView) rootView.findViewById(R.id.center_image);
        imgShakeMini = (ImageView) rootView.findViewById(R.id.img_shake_mini);
        imgShakeMini.setOnClickListener(this);
        imgDanceMini = (ImageView) rootView.findViewById(R.id.img_dance_mini);
        imgDanceMini.setOnClickListener(this);
        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        btnShake = (Button) rootView.findViewById(R.id.btn_shake);
        btnDance = (Button) rootView.findViewById(R.id.btn_dance);
        btnShake.setOnClickListener(this);
        btnDance.setOnClickListener(this);
        centerText = (TextView) rootView.findViewById(R.id.action_title);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Falls back to 65535 when the intent has no "mesh_address" extra.
        mDeviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 65535);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "Start shake...");
        if (sensorManager != null) {
            // Registers at SENSOR_DELAY_GAME. Every reading still goes through sampleTimer before
            // any processing.
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onStop() {
        // The accelerometer rests while the screen is hidden; onStart registers it again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters again and stops any vibration still running from a shake.
        Log.i(TAG, "Stop shake...");
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // The button and the mini image select the same mode. The isShake check makes repeated
            // taps leave the views as they are.
            if (id == R.id.btn_shake || id == R.id.img_shake_mini) {
                if (!isShake) {
                    imgShakeMini.setImageResource(R.drawable.shake_mini_pic_enable);
                    imgDanceMini.setImageResource(R.drawable.dance_mini_pic_disable);
                    btnDance.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                    btnShake.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                    btnShake.setTextColor(getResources().getColor(R.color.status_bar));
                    btnDance.setTextColor(getResources().getColor(R.color.white));
                    centerImg.setImageResource(R.drawable.shake_main_pic);
                    centerText.setText(getResources().getString(R.string.shake_string));
                    isShake = true;
                }
            } else if (id == R.id.btn_dance || id == R.id.img_dance_mini) {
                if (isShake) {
                    imgShakeMini.setImageResource(R.drawable.shake_mini_pic_disable);
                    imgDanceMini.setImageResource(R.drawable.dance_mini_pic_enable);
                    btnDance.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                    btnShake.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                    btnShake.setTextColor(getResources().getColor(R.color.white));
                    btnDance.setTextColor(getResources().getColor(R.color.status_bar));
                    centerImg.setImageResource(R.drawable.dance_main_pic);
                    centerText.setText(getResources().getString(R.string.dance_string));
                    isShake = false;
                }
            }
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        ColorUtils.MsGapTimer shakeTimer = new ColorUtils.MsGapTimer(500L);
        ColorUtils.MsGapTimer sampleTimer = new ColorUtils.MsGapTimer(80L);
        // -100.0 marks "no reading yet". The first reading becomes the baseline, and nothing later
        // updates it, so each reading is compared with that first magnitude.
        double lastMagnitude = -100.0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sampleTimer.tryTick()) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                if (isShake) {
                    double magnitude = Math.pow(x * x + y * y + z * z, 0.5);
                    final double MediumValue = 9.8 * 1.8;

                    if (lastMagnitude == -100.0) {
                        lastMagnitude = magnitude;
                    }

                    Log.i(TAG, "MedumValue / value / delta: " + MediumValue + " / " + magnitude + "/" + (lastMagnitude - magnitude));

                    // A change of 6 or more counts as a shake. For example, a baseline of 9.8 and
                    // a reading of 16.0 differ by 6.2, so Shake runs if shakeTimer allows.
                    if (Math.abs(lastMagnitude - magnitude) >= 6.0) {
                        if (shakeTimer.tryTick()) {
                            Shake();
                        }

                    }
                } else {
                    // Dance mode sends a colour for every reading that passes the sample gate.
                    UpdateAcceleration(event.values);

                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Last first colour component sent by Shake; it starts at 0 and steers the next pick.
     */
    private double lastShakeColor = 0;

    public void Shake() {
        Log.i(TAG, "Shaked!");

        if (vibrator != null) {
            // Vibrates for 200 ms.
            vibrator.vibrate(200);
        }

        AppUtils.ViewAnimator.AnimParams params = new AppUtils.ViewAnimator.AnimParams().setDurationFactor(0.382f);
        AppUtils.ViewAnimator.buildAnimatorSet(centerImg, 35, params).start();

        double next = Math.random();
        // Redraws until the new value differs from the last by 0.3 to 0.7. For example, after 0.2
        // only values from 0.5 to 0.9 are kept; the first shake, starting from 0, takes 0.3 to
        // 0.7.
        while (Math.abs(lastShakeColor - next) < 0.3 || Math.abs(lastShakeColor - next) > 0.7) {
            next = Math.random();
        }
        lastShakeColor = next;

        // The task reads lastShakeColor when it runs, not when it is queued.
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ColorUtils.HsvColor hsv = new ColorUtils.HsvColor(lastShakeColor, 1.0, 1.0);
                MeshCommands.sendRgbCommand(mDeviceAddress, (byte) 0xE2, hsv);
            }
        });

    }

    /**
     * Absolute axis values become colour components scaled against the largest one. The divisor is
     * at least 3, and each result is cut to an int.
     */
    public void UpdateAcceleration(final float[] values) {
        final float absX = Math.abs(values[0]);
        final float absY = Math.abs(values[1]);
        final float absZ = Math.abs(values[2]);

        Log.i(TAG, "Acceleration of Gravity, X = " + absX + " Y = " + absY + " Z = " + absZ);
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                float max = absX;

                if (max < absY) {
                    max = absY;
                }
                if (max < absZ) {
                    max = absZ;
                }

                // keep the divisor at least 3 so weak readings do not scale up to full color
                if (max < 3) {
                    max = 3;
                }
                // Example: (2, 1, 9.8) gives max 9.8 and values (52, 26, 255). A weak (1, 0.5, 2)
                // uses divisor 3 and gives (85, 42, 170).
                ColorUtils.HsvColor hsv = new ColorUtils.HsvColor((int) (absX / max * 255.0f), (int) (absY / max * 255.0f), (int) (absZ / max * 255.0f));

                MeshCommands.sendRgbCommand(mDeviceAddress, (byte) 0xE2, hsv);
            }
        });
    }
}
