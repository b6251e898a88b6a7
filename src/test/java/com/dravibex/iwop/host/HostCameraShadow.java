package com.dravibex.iwop.host;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The host's camera: as a device's, it takes a picture as JPEG data, here the grey levels of the last
 * preview frame fed to a camera, the scene in front of it (Robolectric's own camera hands over no data).
 * see() puts a scene in front of the camera that is previewing.
 */
@Implements(Camera.class)
public class HostCameraShadow extends ShadowCamera {

    @RealObject
    private Camera mReal;
    /**
     * Static: the last frame fed to any camera, used by every camera's takePicture.
     */
    private static byte[] sFrame;
    private static Camera sPreviewing;

    /** The previewing camera sees a grey scene, or a QR code of text in its middle (NV21 frames); false with none. */
    public static boolean see(String text) throws WriterException {
        if (sPreviewing == null) {
            return false;
        }
        Camera.Size size = sPreviewing.getParameters().getPreviewSize();
        // The code takes 5/8 of the shorter side: 640x480 gives 300.
        int w = size.width, h = size.height, q = Math.min(w, h) * 5 / 8;
        // NV21 is w*h luma bytes then w*h/2 chroma; 128 is neutral chroma, leaving the frame grey.
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 128);
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, q, q,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Offsets that centre the code in the frame.
                int qx = x - (w - q) / 2, qy = y - (h - q) / 2;
                boolean code = qr != null && qx >= 0 && qy >= 0 && qx < q && qy < q;
                // Luma 100 around the code, 0 for dark modules, 255 for light ones.
                f[y * w + x] = (byte) (!code ? 100 : qr.get(qx, qy) ? 0 : 255);
            }
        }
        // Through invokePreviewCallback so the frame is also kept for takePicture.
        Shadow.<HostCameraShadow>extract(sPreviewing).invokePreviewCallback(f);
        return true;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        // The camera that started preview last is the one see() feeds.
        sPreviewing = mReal;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        // Cleared only when this camera is the previewing one.
        sPreviewing = sPreviewing == mReal ? null : sPreviewing;
    }

    @Override
    public void invokePreviewCallback(byte[] data) {
        sFrame = data;
        super.invokePreviewCallback(data);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPreviewSize();
        // Robolectric's picture is taken when there is no frame, no JPEG callback, or a frame
        // smaller than the current preview size.
        if (sFrame == null || jpeg == null || sFrame.length < size.width * size.height) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length; i++) {
            // The first w*h bytes of NV21 are the luma, one per pixel.
            int y = sFrame[i] & 0xFF;
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The shutter fires before the JPEG arrives, as on a device.
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(out.toByteArray(), mReal);
    }
}
