package com.dravibex.iwop.host;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The host's camera: as a device's, it takes a picture as JPEG data, here the grey levels of the last
 * preview frame fed to a camera, the scene in front of it (Robolectric's own camera hands over no data).
 */
@Implements(Camera.class)
public class HostCameraShadow extends ShadowCamera {

    @RealObject
    private Camera mReal;
    private static byte[] sFrame;

    @Override
    public void invokePreviewCallback(byte[] data) {
        sFrame = data;
        super.invokePreviewCallback(data);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPreviewSize();
        if (sFrame == null || jpeg == null || sFrame.length < size.width * size.height) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length; i++) {
            int y = sFrame[i] & 0xFF;
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(out.toByteArray(), mReal);
    }
}
