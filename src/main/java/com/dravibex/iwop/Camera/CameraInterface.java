/*
 * Shared wrapper around the legacy android.hardware.Camera API that owns one open camera, its
 * preview, one MediaRecorder and an accelerometer listener. Callers first open the camera, then
 * start a preview on a SurfaceHolder. That step picks preview and picture sizes close to the
 * screen ratio and keeps the newest preview frame. Capture, recording, zoom, focus and flash then
 * work on that camera, and doStopCamera or doDestroyCamera release it. The accelerometer angle in
 * mAngle rotates photos, first video frames and the recorder's orientation hint when up-rotation
 * is on. Most results are posted to the main thread.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.utils.FileHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera1 引擎(单例)：打开/预览/拍照/录像/对焦/闪光灯/缩放，供 CameraView 与 CameraViewV2 使用
 */
public class CameraInterface implements Camera.PreviewCallback {

    /**
     * Type code for setZoom meaning a drag while recording. Any other value takes the pinch
     * branch.
     */
    private static final int TYPE_RECORDER = 144;

    /**
     * Created in the synchronized getInstance on first call, then shared by every caller.
     */
    private static CameraInterface mCameraInterface;

    private Camera mCamera;
    /**
     * Starts on the back camera. switchCamera toggles it, and each later open uses the stored id.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * True from startPreview until doStopCamera, so doStartPreview stops a running preview before
     * it changes parameters.
     */
    private boolean mIsPreviewing;
    /**
     * Holder and ratio remembered by doStartPreview, so switchCamera can restart the preview on
     * the other camera with the same surface.
     */
    private SurfaceHolder mHolder;
    private float mScreenProp;
    /**
     * Newest preview frame, the fallback source for a photo and the first video frame. It is
     * decoded as NV21, the Camera1 default preview format, which is never changed here.
     */
    private byte[] mPreviewFrame;
    private int mPreviewWidth, mPreviewHeight;

    private MediaRecorder mMediaRecorder;
    private boolean mIsRecording;
    private String mSaveVideoPath;
    private String mVideoPath;
    private Bitmap mVideoFirstFrame;
    /**
     * Bit rate handed to setVideoEncodingBitRate when recording starts.
     */
    private int mMediaQuality = CameraView.MEDIA_QUALITY_MIDDLE;

    private boolean mUpRotation;
    private boolean mBarTrans;
    /**
     * Last device orientation from the accelerometer: 0, 90, 180 or 270. It stays 0 when no sensor
     * service is available.
     */
    private int mAngle;
    /**
     * Last zoom level set by the recording drag, so setZoom writes parameters only when the level
     * changes.
     */
    private int mRecordZoom;

    private ErrorListener mErrorListener;
    private CamSensorChangedCallback mSensorCallback;
    private SensorManager mSensorManager;
    /**
     * Camera callbacks are not on the UI thread, so results are posted through this main-looper
     * handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface CamOpenOverCallback {
        void cameraHasOpened();

        void cameraSwitchSuccess(boolean isFront);
    }

    public interface CamSensorChangedCallback {
        void cameraSensorChanged(SensorEvent event);
    }

    public interface PreviewSizeCallback {
        void onPreviewSizeGet(int width, int height);
    }

    public interface TakePictureCallback {
        void captureResult(Bitmap bitmap, Matrix matrix, boolean isVertical);
    }

    public interface StopRecordCallback {
        void recordResult(String videoPath, Bitmap firstFrame);
    }

    public interface ErrorCallback {
        void onError();
    }

    public interface FocusCallback {
        void focusSuccess();
    }

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            // Only the x and y axes decide the angle. Example: x = 9.5 and y = 0.5 give 90.
            mAngle = AngleUtil.getSensorAngle(event.values[0], event.values[1]);
            if (mSensorCallback != null) mSensorCallback.cameraSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // 拍出的照片是否随手机方向转正
    public void setUpRotation(boolean upRotation) {
        mUpRotation = upRotation;
    }

    public void setSensorChangedCallbackListener(CamSensorChangedCallback callback) {
        mSensorCallback = callback;
    }

    public void setMediaQuality(int bitrate) {
        mMediaQuality = bitrate;
    }

    public void setBarTrans(boolean barTrans) {
        mBarTrans = barTrans;
    }

    public void setSaveVideoPath(String dir) {
        mSaveVideoPath = dir;
        File file = new File(dir);
        // Creates the directory, so the recorder's output file can be written there.
        if (!file.exists()) file.mkdirs();
    }

    public void setErrorLinsenter(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    // 回到拍摄界面(恢复、录像结束)时复位录像缩放级别
    public void setSwitchView(Context context) {
        mRecordZoom = 0;
    }

    public void registerSensorManager(Context context) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager == null) return;
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensorManager(Context context) {
        if (mSensorManager != null) mSensorManager.unregisterListener(mSensorListener);
    }

    public synchronized void doOpenCamera(CamOpenOverCallback callback) {
        // Opens only when no camera is held, so repeated calls reuse the open camera. On failure
        // the error listener is notified on the main thread and the open callback is skipped.
        if (mCamera == null && !openCamera(mCameraId)) {
            if (mErrorListener != null) mHandler.post(() -> mErrorListener.onError());
            return;
        }
        callback.cameraHasOpened();
    }

    private boolean openCamera(int id) {
        try {
            mCamera = Camera.open(id);
            return mCamera != null;
        } catch (RuntimeException e) {
            Logger.i(1, "open camera failed", e.getMessage());
            mCamera = null;
            return false;
        }
    }

    public synchronized void switchCamera(CamOpenOverCallback callback, PreviewSizeCallback sizeCallback) {
        // With a single camera nothing switches. The callback just reports the current facing.
        if (Camera.getNumberOfCameras() < 2) {
            callback.cameraSwitchSuccess(isFront());
            return;
        }
        // The id is toggled before opening. If that open fails, mCameraId keeps the new facing
        // while mCamera stays null.
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        doStopCamera();
        if (!openCamera(mCameraId)) {
            if (mErrorListener != null) mHandler.post(() -> mErrorListener.onError());
            return;
        }
        // The preview restarts only if doStartPreview has supplied a holder before. Otherwise the
        // caller must start it.
        if (mHolder != null) doStartPreview(mHolder, mScreenProp, sizeCallback);
        callback.cameraSwitchSuccess(isFront());
    }

    private boolean isFront() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public synchronized void doStartPreview(SurfaceHolder holder, float screenProp, PreviewSizeCallback callback) {
        // Without a camera or surface nothing changes, not even the remembered holder.
        if (mCamera == null || holder == null) return;
        mHolder = holder;
        mScreenProp = screenProp;
        try {
            // The preview must be stopped before the preview size can be changed.
            if (mIsPreviewing) mCamera.stopPreview();
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size preview = pickSize(params.getSupportedPreviewSizes(), screenProp);
            if (preview != null) params.setPreviewSize(preview.width, preview.height);
            Camera.Size picture = pickSize(params.getSupportedPictureSizes(), screenProp);
            if (picture != null) params.setPictureSize(picture.width, picture.height);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(100);
            mCamera.setParameters(params);
            // The sizes are read back from params because pickSize can return null, which leaves
            // the camera's current size.
            mPreviewWidth = params.getPreviewSize().width;
            mPreviewHeight = params.getPreviewSize().height;
            mCamera.setPreviewDisplay(holder);
            // A fixed 90° rotation fits a portrait-locked screen, as CameraActivity sets.
            mCamera.setDisplayOrientation(90);
            // Every preview frame is delivered to onPreviewFrame and stored for capture fallback
            // and the video first frame.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mIsPreviewing = true;
            if (callback != null) callback.onPreviewSizeGet(mPreviewWidth, mPreviewHeight);
        } catch (Exception e) {
            // Any failure is only logged. mIsPreviewing stays as it was, and the size callback is
            // not called.
            Logger.i(1, "start preview failed", e.getMessage());
        }
    }

    // 选出宽高比(长边/短边)最接近 screenProp 的尺寸，同比时取较大者
    private Camera.Size pickSize(List<Camera.Size> sizes, float screenProp) {
        if (sizes == null || sizes.isEmpty()) return null;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Ratio is width/height of the landscape camera size. Example: screenProp 1.78 makes
            // 1920x1080 and 1280x720 tie, both within 0.01, so the wider 1920 wins, while
            // 1440x1080 (diff 0.447) loses.
            float diff = Math.abs((float) size.width / size.height - screenProp);
            // A size wins if it is closer by more than 0.01, or within 0.01 of the best and wider.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the newest frame is kept. Each call overwrites the last.
        mPreviewFrame = data;
    }

    public synchronized void doStopCamera() {
        if (mCamera == null) return;
        try {
            // The frame callback is cleared first, so no frame arrives after the camera is
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(null);
        } catch (Exception e) {
            Logger.i(1, "stop preview failed", e.getMessage());
        }
        // release runs even when the stop steps threw, so the device is always given back.
        mCamera.release();
        mCamera = null;
        mIsPreviewing = false;
    }

    public synchronized void doDestroyCamera() {
        doStopCamera();
        // Forgetting the holder means a later switchCamera will not restart the preview until
        // doStartPreview is called again.
        mHolder = null;
        mPreviewFrame = null;
    }

    public void cancelAutoFocus() {
        try {
            if (mCamera != null) mCamera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Logger.i(1, "cancelAutoFocus", e.getMessage());
        }
    }

    /**
     * 144: 录像中上滑的距离(px)，每 40px 一级；145: 双指间距的变化(px)，每 50px 一级
     */
    public void setZoom(float zoom, int type) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported()) return;
        int max = params.getMaxZoom();
        int target;
        if (type == TYPE_RECORDER) {
            if (!mIsRecording || zoom < 0) return;
            // The drag distance becomes a zoom level, one level per 40 px. Example: 130 px gives
            // level 3, and a second 130 px call changes nothing. Negative distances and calls
            // while not recording are ignored.
            target = (int) (zoom / 40);
            if (target == mRecordZoom) return;
            mRecordZoom = target;
        } else {
            // Pinch zoom is relative to the current level. Example: +120 px adds 2 and -60 px
            // subtracts 1, since the cast truncates toward zero.
            target = params.getZoom() + (int) (zoom / 50);
        }
        // Clamped to 0..getMaxZoom, so large gestures stop at the limits.
        params.setZoom(Math.max(0, Math.min(max, target)));
        mCamera.setParameters(params);
    }

    /**
     * 1 关闭, 2 自动, 3 打开, 4 常亮
     */
    public void turnLight(int type) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        String mode;
        switch (type) {
            case CameraView.LIGHT_AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case CameraView.LIGHT_OPEN:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case CameraView.LIGHT_ALWAYS:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        // A mode the camera does not support leaves the flash setting unchanged.
        if (modes == null || !modes.contains(mode)) return;
        params.setFlashMode(mode);
        mCamera.setParameters(params);
    }

    public void autoFocus(FocusCallback callback) {
        if (mCamera == null) return;
        try {
            // focusSuccess is posted to the main thread whatever the success flag is.
            mCamera.autoFocus((success, camera) -> mHandler.post(callback::focusSuccess));
        } catch (RuntimeException e) {
            Logger.i(1, "autoFocus", e.getMessage());
        }
    }

    /**
     * 点击对焦：把视图坐标换算到相机的 -1000..1000 坐标系
     */
    public void handleFocus(Context context, float x, float y, FocusCallback callback) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        if (params.getMaxNumFocusAreas() > 0 && w > 0 && h > 0) {
            // 预览旋转了 90°：屏幕 y 对应相机 x，屏幕 x 对应相机 -y
            int cx = (int) (y / h * 2000 - 1000);
            int cy = (int) (1000 - x / w * 2000);
            int r = 100;
            // A square 200 units wide around the tap, clamped so every edge stays within
            // -1000..1000. The area weight is 800.
            Rect rect = new Rect(clamp(cx - r), clamp(cy - r), clamp(cx + r), clamp(cy + r));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(rect, 800));
            params.setFocusAreas(areas);
            if (params.getMaxNumMeteringAreas() > 0) params.setMeteringAreas(areas);
        }
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Switches to single-shot auto focus, so the autoFocus call below takes effect. The
            // continuous mode from doStartPreview is replaced until the preview is set up again.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            // If the camera rejects the parameters, the error is logged and focus is still
            // requested.
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.i(1, "handleFocus", e.getMessage());
        }
        autoFocus(callback);
    }

    private int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * 拍照：图片转正后只保留上部 prop 比例(拍照栏之上的部分)
     */
    public void takePicture(float prop, TakePictureCallback callback) {
        if (mCamera == null) {
            callback.captureResult(null, null, false);
            return;
        }
        // The angle is fixed when the shutter is pressed, not when the JPEG arrives.
        final int angle = mAngle;
        try {
            mCamera.takePicture(null, null, (data, camera) -> {
                Bitmap raw = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // Falls back to the newest preview frame when the JPEG data is missing or cannot
                // be decoded.
                if (raw == null) raw = frameToBitmap(mPreviewFrame);
                Matrix matrix = new Matrix();
                Bitmap bitmap = raw == null ? null : turnUpright(raw, angle, prop, matrix);
                // Vertical means the device was upright or upside down (0 or 180).
                boolean vertical = angle == 0 || angle == 180;
                try {
                    // Camera1 stops the preview after a picture, so it is restarted here to keep
                    // the view live.
                    camera.startPreview();
                } catch (RuntimeException e) {
                    Logger.i(1, "restart preview", e.getMessage());
                }
                mHandler.post(() -> callback.captureResult(bitmap, matrix, vertical));
            });
        } catch (RuntimeException e) {
            Logger.i(1, "takePicture", e.getMessage());
            // If takePicture throws, the callback gets null results synchronously on the calling
            // thread.
            callback.captureResult(null, null, false);
        }
    }

    private Bitmap turnUpright(Bitmap raw, int angle, float prop, Matrix matrix) {
        // Example: a back camera with orientation 90, up-rotation on and a device angle of 90
        // gives 0. A front camera with orientation 270 and angle 90 gives 360, then the image is
        // mirrored.
        int rotate = cameraOrientation();
        if (mUpRotation) rotate = rotate + (isFront() ? angle : -angle);
        matrix.setRotate(rotate);
        // Front-camera images are flipped horizontally after rotation, so the result matches the
        // mirrored preview.
        if (isFront()) matrix.postScale(-1, 1);
        Bitmap bitmap = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
        // Crops only when the bar flag is set, prop is strictly between 0 and 1, and the image is
        // upright. Example: height 4000 with prop 0.8 keeps the top 3200 rows.
        if (mBarTrans && prop > 0 && prop < 1 && (!mUpRotation || angle == 0)) {
            int h = (int) (bitmap.getHeight() * prop);
            if (h > 0) bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), h);
        }
        return bitmap;
    }

    private int cameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraId, info);
        } catch (RuntimeException e) {
            return 90;
        }
        // A reported 0 on a back camera is treated as 90. A failed lookup also gives 90.
        return info.orientation == 0 && !isFront() ? 90 : info.orientation;
    }

    private Bitmap frameToBitmap(byte[] frame) {
        // Needs a frame and a known preview size. Otherwise it returns null.
        if (frame == null || mPreviewWidth <= 0 || mPreviewHeight <= 0) return null;
        try {
            YuvImage image = new YuvImage(frame, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // YuvImage cannot produce a Bitmap directly, so the frame goes through a JPEG at
            // quality 90 and is decoded back.
            image.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 90, out);
            byte[] jpeg = out.toByteArray();
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (RuntimeException e) {
            Logger.i(1, "frameToBitmap", e.getMessage());
            return null;
        }
    }

    /**
     * 录像：视频与声音写入 saveVideoPath 下的新文件，码率为 setMediaQuality 的值
     */
    public void startRecord(Surface surface, ErrorCallback callback) {
        if (mIsRecording) return;
        if (mCamera == null) {
            callback.onError();
            return;
        }
        // The first frame comes from the newest preview frame before the recorder takes the
        // camera. prop 1 means no crop.
        Bitmap frame = frameToBitmap(mPreviewFrame);
        if (frame != null) {
            Matrix matrix = new Matrix();
            mVideoFirstFrame = turnUpright(frame, mAngle, 1, matrix);
        } else {
            mVideoFirstFrame = null;
        }
        // Each recording gets a new file name under the directory set by setSaveVideoPath.
        mVideoPath = mSaveVideoPath + File.separator + FileHandler.createFileName(FileHandler.TYPE_VIDEO);
        mRecordZoom = 0;
        try {
            // The camera must be unlocked before setCamera so the recorder can use it.
            // releaseRecorder locks it again.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The video size follows the preview size and is skipped when no preview size is
            // known.
            if (mPreviewWidth > 0) mMediaRecorder.setVideoSize(mPreviewWidth, mPreviewHeight);
            mMediaRecorder.setVideoEncodingBitRate(mMediaQuality);
            int hint = cameraOrientation() + (mUpRotation ? (isFront() ? mAngle : -mAngle) : 0);
            // Normalised into 0..359. Example: 90 - 180 = -90 becomes 270.
            mMediaRecorder.setOrientationHint((hint % 360 + 360) % 360);
            mMediaRecorder.setPreviewDisplay(surface);
            mMediaRecorder.setOutputFile(mVideoPath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mIsRecording = true;
        } catch (Exception e) {
            Logger.i(1, "startRecord", e.getMessage());
            releaseRecorder();
            // The partial file is removed. Every failure, whatever its cause, is also reported to
            // the listener as an audio permission error.
            new File(mVideoPath).delete();
            callback.onError();
            if (mErrorListener != null) mErrorListener.AudioPermissionError();
        }
    }

    /**
     * 停止录像，isShort 为 true 时丢弃；回调在调用线程上同步执行
     */
    public void stopRecord(boolean isShort, StopRecordCallback callback) {
        // Counts as recorded only if recording started and stop did not throw. MediaRecorder.stop
        // throws when no valid data was captured.
        boolean ok = mIsRecording;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                ok = false;
            }
        }
        releaseRecorder();
        if (isShort || !ok) {
            if (mVideoPath != null) new File(mVideoPath).delete();
            // 没有录成时，只有丢弃(isShort)的调用方需要回调来复位状态
            if (isShort) callback.recordResult(null, null);
        } else {
            callback.recordResult(mVideoPath, mVideoFirstFrame);
            // The path is cleared after delivery, so a later discarding stop does not delete the
            // file already handed over.
            mVideoPath = null;
        }
    }

    private void releaseRecorder() {
        // reset then release frees the recorder. Locking the camera again lets preview and capture
        // use it in this process.
        mIsRecording = false;
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                Logger.i(1, "camera lock", e.getMessage());
            }
        }
    }
}
