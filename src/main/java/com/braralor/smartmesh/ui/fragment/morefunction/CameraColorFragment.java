package com.braralor.smartmesh.ui.fragment.morefunction;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.io.IOException;

import unnamed.ColorUtils;
import unnamed.MeshCommands;
import unnamed.TaskScheduler;

/**
 * Camera colour: the back camera's preview; the colour at the centre of each preview frame is shown
 * in the swatch and sent to the light or group whenever it changes.
 */
public class CameraColorFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected static final String TAG = "CameraColorFragment";

    private int mMeshAddress;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private View swatch;
    private Camera camera;
    private int previewWidth, previewHeight;
    // 0 (transparent) is no colour a frame gives, so the first frame's colour is always sent.
    private int lastColor = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera_color, container, false);

        // Falls back to 0xFFFF when the activity was started without a mesh address.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);

        v.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        swatch = v.findViewById(R.id.swatch);
        holder = ((SurfaceView) v.findViewById(R.id.preview)).getHolder();
        holder.addCallback(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    /** The preview needs the surface, so the camera opens once the page has it. */
    private void openCamera() {
        if (camera != null || !hasSurface) {
            return;
        }
        camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "Preview display failed", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * An NV21 frame: a full-size Y plane, then V and U interleaved for each 2x2 block. The centre
     * pixel is turned to RGB with the BT.601 formulas.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int x = previewWidth / 2, y = previewHeight / 2;
        int uv = previewWidth * previewHeight + (y / 2) * previewWidth + (x & ~1);
        float lum = 1.164f * ((data[y * previewWidth + x] & 0xFF) - 16);
        int v = (data[uv] & 0xFF) - 128;
        int u = (data[uv + 1] & 0xFF) - 128;
        int color = Color.rgb(channel(lum + 1.596f * v), channel(lum - 0.813f * v - 0.391f * u), channel(lum + 2.018f * u));
        if (color == lastColor) {
            return;
        }
        lastColor = color;
        swatch.setBackgroundColor(color);
        final ColorUtils.HsvColor hsv = new ColorUtils.HsvColor(Color.red(color), Color.green(color), Color.blue(color));
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MeshCommands.sendRgbCommand(mMeshAddress, (byte) 0xE2, hsv);
            }
        });
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }
}
