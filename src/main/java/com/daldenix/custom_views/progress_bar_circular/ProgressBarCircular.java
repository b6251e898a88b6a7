/*
 * An indeterminate spinner that redraws itself about every 30 ms. It draws a fixed 270-degree arc
 * whose start angle follows the uptime clock, so the arc turns once per second.
 */
package com.daldenix.custom_views.progress_bar_circular;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** 圆形转圈的加载进度条，颜色由 setBackgroundColor 设置 **/
public class ProgressBarCircular extends View {
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mRect = new RectF();

  public ProgressBarCircular(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setColor(Color.parseColor("#1E88E5"));
  }

  /** 设置圆弧颜色 **/
  @Override public void setBackgroundColor(int color) {
    // Does not call super, so the view's own background stays unchanged and only the arc color
    // changes.
    mPaint.setColor(color);
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    // The stroke is a tenth of the shorter side, and the arc rect is inset by that much; a 100x60
    // view gets stroke 6 and rect 6,6 to 94,54.
    float stroke = Math.min(getWidth(), getHeight()) / 10f;
    mPaint.setStrokeWidth(stroke);
    mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
    // 一圈 1 秒
    float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
    canvas.drawArc(mRect, start, 270, false, mPaint);
    // Scheduling the next frame from inside onDraw is what keeps the spinner moving.
    postInvalidateDelayed(30);
  }
}
