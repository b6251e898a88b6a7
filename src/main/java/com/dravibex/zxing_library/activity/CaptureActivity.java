/*
 * Reads a barcode from the camera preview and returns its text to the caller. The screen is built
 * in code: a full-size SurfaceView with a square frame drawable centred on top. The camera opens
 * in surfaceCreated, or in onResume when a surface is already held, and closes on pause or surface
 * loss; openCamera ignores repeat calls. Frames go to one MultiFormatReader until a decode
 * succeeds, then the camera is released and the activity finishes with RESULT_OK.
 */
package com.dravibex.zxing_library.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dravibex.zxing_library.utils.ScanBoxDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * 扫码：解码相机预览帧中的二维码/条码，结果以 extra "scanResult" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String SCAN_RESULT = "scanResult";

    /**
     * Non-null only while a surface exists; onResume checks it before reopening the camera.
     */
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mPreviewWidth, mPreviewHeight;
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        View box = new View(this);
        box.setBackground(new ScanBoxDrawable());
        // The frame is 3/5 of the screen width, for example 648 pixels on a 1080-pixel screen.
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 5;
        root.addView(box, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHolder != null) openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null) return;
        try {
            // With no argument, open picks the first back-facing camera and returns null if there
            // is none.
            mCamera = Camera.open();
            if (mCamera == null) throw new RuntimeException("no camera");
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            mCamera.setPreviewDisplay(mHolder);
            // Rotation affects only the display; frames given to onPreviewFrame keep the sensor
            // orientation.
            mCamera.setDisplayOrientation(90);
            // Frames arrive on the thread that opened the camera, here the main thread, so
            // decoding runs there.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure, a null camera included, releases the camera and finishes without
            // setting a result, so the caller gets RESULT_CANCELED.
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames use the default NV21 format, whose luminance plane comes first; a 640x480 frame
        // needs at least 307,200 bytes.
        if (data == null || data.length < mPreviewWidth * mPreviewHeight) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
                0, 0, mPreviewWidth, mPreviewHeight, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            mReader.reset();
        }
        // Closing first stops further frames, so no second result is decoded before finish takes
        // effect.
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        closeCamera();
    }
}
