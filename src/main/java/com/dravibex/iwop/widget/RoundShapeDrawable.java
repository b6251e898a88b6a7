/*
 * Draws a single-colour rounded rectangle that fills the whole canvas, with a corner radius in
 * pixels fixed at construction. setColor changes the fill and asks the host to redraw.
 */
package com.dravibex.iwop.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundShapeDrawable extends Drawable {
    private int mColor = Color.TRANSPARENT;
    private int mRadius=1;
    private Paint p;

    public RoundShapeDrawable(int radius, int color) {
        super();
        mRadius = radius;
        mColor = color;
        p = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(mColor);
        p.setAntiAlias(true);
        // The rectangle uses the canvas size rather than getBounds(); for example, radius 8 on a
        // 100 by 40 canvas gives 8 px corners on a 100 by 40 fill.
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, mRadius, mRadius, p);
    }

    public void setColor(int color) {
        mColor = color;
        p.setColor(mColor);
        // invalidateSelf asks the attached callback, usually the host view, to redraw with the new
        // colour.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
