/*
 * Replaces the button's normal drawing with a ring while progress is strictly between 0 and 100.
 * At 100, or at any value outside that range, the plain button draws as well. The setters only
 * store state and invalidate, and onDraw chooses the look on each frame. In indeterminate mode the
 * view schedules its own next frame while busy, so the ring turns without further calls.
 */
package com.ralvomex.zhipao.core.widget.circularprogressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows a progress ring instead of its text while busy. Progress 0 is idle and shows
 * the text; a progress between 0 and 100 shows the ring: spinning in indeterminate mode, otherwise
 * an arc of that many percent.
 */
public class CircularProgressButton extends Button {

    private int progress;
    private boolean indeterminateProgressMode;
    /**
     * Stroke-only paint with round caps. Its width, 3 dp converted to pixels, is set in init.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private boolean isBusy() {
        // Example: 50 is busy. 0, 100, negative values and values above 100 are not.
        return progress > 0 && progress < 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outside the busy range, the Button draws itself in full, including its text.
        if (!isBusy()) {
            super.onDraw(canvas);
            return;
        }
        // The background is already drawn; the ring takes the text's place and colour.
        float radius = Math.min(getWidth(), getHeight()) * 0.3f;
        // The radius is 30% of the shorter side. Example: a 300×100 button gets a ring of radius
        // 30 centred at (150, 50).
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Using the current text colour makes the ring follow the button's state colours, such as
        // pressed or disabled.
        ringPaint.setColor(getCurrentTextColor());
        if (indeterminateProgressMode) {
            // One turn per second, drawn as a quarter ring.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            // Example: at an uptime of 12250 ms, 250 ms into the second gives a start angle of 250
            // × 360 / 1000 = 90 degrees, so the arc runs from 90 to 180 degrees.
            canvas.drawArc(ringRect, start, 90, false, ringPaint);
            // Requests the next frame. The loop stops once progress leaves the busy range, because
            // onDraw then returns before reaching this line.
            postInvalidateOnAnimation();
        } else {
            // A start angle of -90 puts the arc's beginning at the top, and it sweeps clockwise.
            // Example: progress 25 sweeps 90 degrees, a quarter ring.
            canvas.drawArc(ringRect, -90, progress * 360f / 100, false, ringPaint);
        }
    }
}
