/*
 * Bitmap helpers that snapshot a view into a bitmap, turn SVG into drawables, stamp an SVG, a view
 * snapshot or a second bitmap onto a corner of a base image, and detect an image type from its
 * header bytes. Each compositing method draws onto a new ARGB_8888 bitmap the size of the base
 * image. Once a compositing method succeeds, it recycles the bitmaps it was given, so callers must
 * use only the returned bitmap afterwards. When a method returns early, it hands back the input
 * untouched. StreamReader supplies the big-endian reads for the header check.
 */
package com.dravibex.iwop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap getBitmapFromView(View v) {
        // The cache is enabled and built so that getDrawingCache returns the view's current
        // pixels. It returns null when the view cannot be drawn.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();

        Bitmap bitmap = v.getDrawingCache();
        if (bitmap == null) {
            v.setDrawingCacheEnabled(false);
            return null;
        }
        // The new bitmap is made before the cache is switched off, because switching the cache off
        // discards the cached bitmap.
        Bitmap myBitmap = Bitmap.createBitmap(bitmap);
        v.setDrawingCacheEnabled(false);

        return myBitmap;
    }

    public static Drawable svgToDrawable(SVG svg){
        if(svg == null){
            return null;
        }
        // Renders at the document's own size into a Picture, which the drawable replays whenever
        // it is drawn.
        Picture picture = svg.renderToPicture();
        Drawable pictureDrawable = new PictureDrawable(picture);
        return pictureDrawable;
    }

    public static Drawable svgToDrawable(String svgStr) {
         try {
             // A parse failure returns null after the stack trace is printed.
             SVG svg = SVG.getFromString(svgStr);
             Picture picture = svg.renderToPicture();
             Drawable pictureDrawable = new PictureDrawable(picture);
             return pictureDrawable;
         } catch (SVGParseException e) {
             e.printStackTrace();
             return null;
         }
     }

    public static Bitmap compositeSVGToImg(String svgStr, Bitmap input, int offset) {
        // Empty SVG text returns the input as it is, without recycling it, and the parse-error
        // path below does the same.
        if(TextUtils.isEmpty(svgStr))
            return input;
        try {
            SVG svg = SVG.getFromString(svgStr);
            int width = input.getWidth();
            int height = input.getHeight();

            int minSize = width < height ? width : height;

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            RectF rect = new RectF();
            rect.bottom = height - offset;
            rect.left =  offset;
            float ratio = 0.47f;
            // The SVG box is 0.47 of the shorter side wide, with its height taken from the
            // document's aspect ratio, and it is anchored bottom-left with an inset of offset.
            // Example: a 1000x800 input with offset 10 and aspect ratio 2 gives width 376, left
            // 10, right 386, top 602 and bottom 790.
            rect.right = minSize * ratio + offset;
            rect.top = height - minSize * ratio / svg.getDocumentAspectRatio() - offset;
            // The input is drawn first so that the SVG lands on top of it.
            canvas.drawBitmap(input, 0, 0, null);
            svg.renderToCanvas(canvas, rect);
            // The input is recycled only on success, after its pixels have been drawn into result.
            input.recycle();
            return result;
        } catch (SVGParseException e) {
             e.printStackTrace();
            return input;
        }
    }

    /**
     * Pastes a snapshot of the view 20 px from the bottom-left. Recycles both bitmaps; returns
     * input unchanged if the view is missing, not visible or cannot be drawn.
     */
    public static Bitmap compositeBitmapWithView(Bitmap input, View v){
        if( v == null || v.getVisibility() != View.VISIBLE)
            return input;

        Bitmap screenView = getBitmapFromView(v);
        if (screenView == null)
            return input;

        int backWidth = input.getWidth();
        int backHeight = input.getHeight();
        int greenWidth = screenView.getWidth();
        int greenHeigt = screenView.getHeight();
        int offset = 20;
        Bitmap result = Bitmap.createBitmap(backWidth, backHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(input, 0, 0, null);
        // The snapshot's bottom-left corner sits 20 px in from the base's bottom-left corner. For
        // example, a 100 px tall snapshot on a 1920 px tall base is drawn at x 20, y 1800.
        canvas.drawBitmap(screenView, offset , backHeight - greenHeigt - offset, null);
        canvas.save();
        canvas.restore();

        input.recycle();
        screenView.recycle();
        return result;
    }
    /**
     * Draws inputFore 20 px in from the bottom-right corner of inputBack, so a 200x100 overlay on
     * a 1080x1920 base lands at (860, 1800). Both inputs are recycled, so neither may be used
     * afterwards.
     */
    public static Bitmap compositeBitmaps(Bitmap inputBack, Bitmap inputFore) {
        int width = inputBack.getWidth();
        int height = inputBack.getHeight();
        int offset = 20;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(inputBack, 0, 0, null);
        canvas.drawBitmap(inputFore, width - inputFore.getWidth() - offset , height - inputFore.getHeight() - offset, null);
        canvas.save();
        canvas.restore();

        inputBack.recycle();
        inputFore.recycle();
        return result;
    }

    /**
     * Detects the image type from the header bytes of the stream.
     * @param is
     * @return
     * @throws IOException
     */
    public static ImageHeaderParser.ImageType getType(InputStream is) throws IOException {
        // Reads from the caller's stream without resetting it, so the stream is left past the
        // bytes read here.
        final StreamReader reader = new StreamReader(is);
        final int firstTwoBytes = reader.getUInt16();

        // Two bytes are enough to decide JPEG, while the other types need four.
        if (firstTwoBytes == 0xFFD8) {
            return ImageHeaderParser.ImageType.JPEG;
        }

        // The two 16-bit reads are joined big-endian into one int.
        final int firstFourBytes = (firstTwoBytes << 16) & 0xFFFF0000 | (reader.getUInt16() & 0xFFFF);
        // PNG file signature
        if (firstFourBytes == 0x89504E47) {
            reader.skip(21);
            reader.getByte();
            return ImageHeaderParser.ImageType.PNG;
        }
        // Only the upper three of the four bytes are compared for GIF, so the fourth byte does not
        // matter.
        if (firstFourBytes >> 8 == 0x474946) {
            return ImageHeaderParser.ImageType.GIF;
        }
        // An empty stream also ends here, because each read returns -1 and the masks turn it into
        // 0xFF, giving 0xFFFF and then an int with all bits set.
        return ImageHeaderParser.ImageType.UNKNOWN;
    }


    private static class StreamReader {
        private final InputStream is;

        public StreamReader(InputStream is) {
            this.is = is;
        }

        public int getUInt16() throws IOException {
            // Java evaluates the left read first, so the first byte becomes the high byte: bytes
            // 0x12 and then 0x34 give 0x1234.
            return (is.read() << 8 & 0xFF00) | (is.read() & 0xFF);
        }

        public short getUInt8() throws IOException {
            // At end of stream this gives 255, not -1.
            return (short) (is.read() & 0xFF);
        }

        public long skip(long total) throws IOException {
            if (total < 0) {
                return 0;
            }

            long toSkip = total;
            while (toSkip > 0) {
                // InputStream.skip may skip fewer bytes, or none, without being at the end. A
                // single read then tells a stall apart from end of stream and counts as one
                // skipped byte. The returned count falls below total only when the stream ends.
                long skipped = is.skip(toSkip);
                if (skipped <= 0) {
                    if (is.read() == -1) {
                        break; // EOF
                    } else {
                        skipped = 1;
                    }
                }
                toSkip -= skipped;
            }
            return total - toSkip;
        }

        public int read(byte[] buffer) throws IOException {
            int toRead = buffer.length;
            while (toRead > 0) {
                // Each read fills from the position already reached, and the loop runs until the
                // buffer is full or the stream ends. The return value is the number of bytes
                // filled.
                int read = is.read(buffer, buffer.length - toRead, toRead);
                if (read == -1) {
                    break; // EOF
                }
                toRead -= read;
            }
            return buffer.length - toRead;
        }

        public int getByte() throws IOException {
            // Returns the raw read, which is -1 at end of stream rather than a byte value.
            return is.read();
        }
    }
}
