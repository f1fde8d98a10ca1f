/*
 * setValue clamps the value and setFillColor recolours the fill; both ask for a redraw. onDraw
 * rebuilds the whole gauge from the view's current size each time.
 */
package com.ralvidor.app.speedtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed gauge: a 270° track from lower left to lower right, filled in the fill colour up to the
 * value on the 0 to 120 scale of the labels around it.
 */
public class GaugeView extends View {
    private static final int MAX_VALUE = 120;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int value;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x40FFFFFF);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(0xFF00DDFF);
    }

    public void setValue(int value) {
        // Clamped to 0 to 120: 150 draws as 120, a full arc, and -5 draws as 0.
        this.value = Math.max(0, Math.min(value, MAX_VALUE));
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the smaller side, so a 240 by 300 view gets a 20 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        trackPaint.setStrokeWidth(stroke);
        fillPaint.setStrokeWidth(stroke);
        // Inset by a full stroke on every side, so the stroke, centred on the arc, stays inside
        // the view.
        arcBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Android measures angles clockwise from the right, so 135° is the lower left, and a 270°
        // sweep ends at 45°, the lower right.
        canvas.drawArc(arcBounds, 135, 270, false, trackPaint);
        // A value of 60 sweeps 270 × 60 / 120 = 135°, half the track; the float keeps fractional
        // degrees.
        canvas.drawArc(arcBounds, 135, 270f * value / MAX_VALUE, false, fillPaint);
    }
}
