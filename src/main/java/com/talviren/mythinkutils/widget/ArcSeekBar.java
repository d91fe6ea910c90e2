/*
 * Draws a seek bar shaped as the upper part of a circle, with a filled thumb, end dots and a
 * leader line that runs to a two-line label. The bar moves by touch drags, by left and right D-pad
 * keys or by code. onMeasure derives the radius, center and arc bounds from the width and
 * startAngle. The state is shared: progress is the logical value, angle is the thumb's position in
 * degrees along the arc, and currentProgress is the value being shown and animated. Touch input
 * goes through calculateAngle and then setAngle (angle to progress). Code input goes through
 * setProgress, then updateProgress and the animation (progress to angle). Geometry is valid only
 * after a measure pass; before it, center is (0,0) and radius is 10.
 */
package com.talviren.mythinkutils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talviren.mythinkutils.demo.R;

import java.text.DecimalFormat;

public class ArcSeekBar extends View {

    //外圆的样式
    Paint backgroundPaint = null;
    /**
     * Read from the adjust XML attribute in init; defaults to 1 when the attribute is absent.
     */
    int adjust = 1;
    Paint progressPaint = null;
    Paint thumbPaint, thumbPressedPaint, thumbDisabledPaint;
    /**
     * Canvas.drawArc measures angles clockwise from 3 o'clock, so 180 puts the arc's zero at 9
     * o'clock, on the left of the circle.
     */
    float baseAngle = 180;
    /**
     * Angular trim in degrees applied to both ends of the drawn arcs so they stop short of the end
     * dots; computed in computeStartAngleOffset.
     */
    float startAngleOffset = 0;
    //缺口范围大小
    float startAngle = 30;
    /**
     * Thumb position in degrees measured from the left arc end, kept within [minAngle, sweepRange]
     * by setAngle.
     */
    float angle = 120;
    /**
     * Usable span of the arc, always 180 - 2 * startAngle after setStartAngle; the default 120
     * matches startAngle 30.
     */
    float sweepRange = 120;
    PointF center;
    float radius = 10;
    /**
     * Vertical space above the circle's top that is left for the leader line and label text.
     */
    int topOffset = 100;
    int trackWidth = 5;

    //弧形上两点坐标
    private PointF progressPoint = new PointF(0, 0);
    private PointF backgroundPoint = new PointF(0, 0);

    private OnArcSeekBarChangeListener listener;
    Paint trackPaint, arcPaint;
    Paint clearPaint;
    RectF arcBounds = new RectF();
    private ProgressAnimation animation;

    int thumbRadius = 20;
    int thumbHaloRadius = 30;
    /**
     * Margin around the arc big enough for the widest of thumb, halo and track; recomputed by
     * updateThumbOffset.
     */
    int thumbOffset = 30;

    /**
     * True while a drag that started on the thumb is in progress; it makes drawThumb add the
     * pressed halo.
     */
    boolean touched;
    /**
     * 当前进度所在的点
     */
    private PointF thumbCenter = new PointF(0, 0);

    private int progress = 0;

    private int maxProgress = 100;

    private int minProgress = 1;

    boolean logEnabled = true;
    private int colorNormal = 0xbbcccccc;
    private int colorProgress = 0xeef5d66c;
    private int colorPressed = 0x88f5d66c;
    private Paint textPaint;
    private int textColor = colorProgress;
    private int textSize = 25;
    private Paint linePaint;
    private int lineColor = 0x55eeeeee;
    private String firstText = "目标里程";

    private String suffix = "%";
    /**
     * Value currently displayed, which lags progress while the animation runs; drawLabels uses it
     * to choose the label side.
     */
    private int currentProgress = 0;

    /**
     * 构造方法
     */
    public ArcSeekBar(Context context) {
        super(context);
        init(null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ArcSeekBar(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    /**
     * 更新thumb图标的位置
     * 这个角度就是这个点所在的角度
     */
    private void updateThumb() {
        // Places the thumb on the circle at the current angle, using the center and radius from
        // the last measure pass.
        computeArcPoint(thumbCenter, angle);
    }

    /**
     * 设置角度
     * 具体主要是计算角度范围并更新progress等属性
     */
    private void setAngle(float angle, boolean fromUser) {
        // Smallest angle allowed by minProgress; with min 1, max 100 and sweep 120 it is 1.2
        // degrees.
        float minAngle = getMinProgress() * sweepRange / getMaxProgress();
        if (angle > sweepRange) {
            angle = sweepRange;
        } else if (angle < minAngle) {
            angle = minAngle;
        }
        this.angle = angle;
        if (logEnabled) {
            Log.v("View", "设置角度，angle=" + angle);
        }
        // Truncating conversion back to progress: angle 60 of sweep 120 with max 100 gives 50.
        this.progress = (int) (this.angle * maxProgress / sweepRange);
        if (progress < getMinProgress()) {
            minProgress = getMinProgress();
        }
        // Sets the displayed value directly, so dragging shows no animation lag.
        currentProgress = progress;
        updateThumb();
        if (getOnArcSeekBarChangeListener() != null) {
            getOnArcSeekBarChangeListener()
                    .onProgressChanged(this, progress, fromUser);
        }
        postInvalidate();
    }

    private void progressToAngle(int progress) {
        // Float math because sweepRange is a float: progress 50, sweep 120, max 100 gives angle
        // 60.
        this.angle = progress * sweepRange / maxProgress;
    }

    /**
     * Clamps to [minProgress, maxProgress], then moves angle and thumb to match. It does not
     * invalidate; callers redraw by other means.
     */
    private void updateProgress(int progress, boolean anim) {
        if (progress > maxProgress) {
            progress = maxProgress;
        } else if (progress < getMinProgress()) {
            progress = getMinProgress();
        }
        this.progress = progress;
        //progress to angle
        progressToAngle(progress);
        updateThumb();
        if (getOnArcSeekBarChangeListener() != null) {
            getOnArcSeekBarChangeListener()
                    .onProgressChanged(this, progress, anim);
        }
    }

    /**
     * Draws a leader line from near the top of the view down to the thumb, with the first text and
     * the progress text beside it. Both flip to the thumb's right side once the displayed value
     * reaches half of maxProgress.
     */
    private void drawLabels(Canvas canvas) {
//画线用参数
        int lineHight = getPaddingTop() + dpToPx(5);
        int textSpace = dpToPx(10);
//文字用参数
        String text;
        float baseLineY = lineHight + textSize;
        float baseLineX;
        float lineLength = dpToPx(40);
        float offsetX = dpToPx(5);

        // Integer half: with max 101 the switch happens at 50.
        if (currentProgress < maxProgress / 2) {
            // Vertical part of the leader sits thumbOffset left of the thumb, nudged 2px back
            // toward it, and is clamped to the left padding.
            float distance = thumbCenter.x - getThumbOffset();
            float moveWay = 2;
            baseLineX = (distance + moveWay);
            if (baseLineX < getPaddingLeft()) {
                baseLineX = getPaddingLeft();
            }
            float textX = baseLineX + offsetX;
            // drawLines takes four floats per segment, so these eight values form two segments: a
            // vertical drop, then a diagonal to the thumb center.
            canvas.drawLines(new float[]{baseLineX, lineHight, baseLineX, thumbCenter.y - lineLength, baseLineX, thumbCenter.y - lineLength, thumbCenter.x, thumbCenter.y}, linePaint);

            text = firstText;
            canvas.drawText(text, 0, text.length(), textX,
                    baseLineY, textPaint);

            text = getProgressText() + suffix;
            textX = baseLineX + offsetX;
            // Second text line starts one text height plus textSpace below the first baseline.
            baseLineY = baseLineY + textSize + textSpace;
            canvas.drawText(text, 0, text.length(), textX, baseLineY, textPaint);

        } else {

            float distance = thumbCenter.x + getThumbOffset();
            float moveWay = -2;
            baseLineX = (distance + moveWay);
            if (baseLineX > getWidth() - getPaddingRight()) {
                baseLineX = getWidth() - getPaddingRight();
            }
            float textX;
            canvas.drawLines(new float[]{baseLineX, lineHight, baseLineX, thumbCenter.y - lineLength, baseLineX, thumbCenter.y - lineLength, thumbCenter.x, thumbCenter.y}, linePaint);

            text = firstText;
            // On the right side, each text is right-aligned against the leader by subtracting its
            // measured width.
            textX = baseLineX - offsetX - textPaint.measureText(text);
            canvas.drawText(text, 0, text.length(), textX, baseLineY, textPaint);
            text = getProgressText() + suffix;
            textX = baseLineX - offsetX - textPaint.measureText(text);
            baseLineY = baseLineY + textSize + textSpace;
            canvas.drawText(text, 0, text.length(), textX, baseLineY, textPaint);
        }


    }

    private void drawDot(Canvas canvas, Paint paint, float x, float y) {

        // Dot radius equals trackWidth, so each dot is twice the track width across.
        canvas.drawCircle(x, y, trackWidth, paint);
    }

    private void drawThumb(Canvas canvas, PointF point) {
        if (isEnabled()) {
            canvas.drawCircle(point.x, point.y, thumbRadius, thumbPaint);
            if (touched || isFocused()) {
                // The halo is a stroke of width thumbHaloRadius - thumbRadius centered on the
                // thumb's edge. With 10dp and 20dp it covers 5dp to 15dp from the center.
                canvas.drawCircle(point.x, point.y, thumbRadius, thumbPressedPaint);
            }
        } else {
            canvas.drawCircle(point.x, point.y, thumbRadius, thumbDisabledPaint);
        }
    }

    private void computeArcPoint(PointF point, float angle) {
        // 根据角度计算圆弧上对应点的坐标
        double x = center.x - radius * Math.cos((startAngle + angle) * Math.PI / 180);
        double y = center.y - radius * Math.sin((startAngle + angle) * Math.PI / 180);
        point.x = (float) x;
        point.y = (float) y;

    }

    /**
     * 初始化
     */
    private void init(AttributeSet attrs) {
        // Only the adjust attribute is read from XML; all other settings come from field defaults
        // and setters.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcSeekBar);
            boolean hasAdjust = a.hasValue(R.styleable.ArcSeekBar_adjust);
            if (hasAdjust) {
                adjust = a.getInt(R.styleable.ArcSeekBar_adjust, 1);
            }
        }
        // Sets the field strokeWidth before the paints below read it; the later local variable
        // shadows it for linePaint only.
        strokeWidth = dpToPx(1);
        center = new PointF(0, 0);
        trackWidth = dpToPx(5);
        thumbRadius = dpToPx(10);
        thumbHaloRadius = dpToPx(20);
        textSize = dpToPx(16);
        topOffset = dpToPx(60);
        // Must follow the thumb and track size assignments, because it takes their maximum.
        updateThumbOffset();

        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(colorNormal);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setTextSize(dpToPx(16));


        progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(colorProgress);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        thumbPaint = new Paint();
        thumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(colorProgress);
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbPressedPaint = new Paint();
        thumbPressedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbPressedPaint.setColor(colorPressed);
        thumbPressedPaint.setStyle(Paint.Style.STROKE);
        thumbPressedPaint.setStrokeWidth(thumbHaloRadius
                - thumbRadius);

        thumbDisabledPaint = new Paint();
        thumbDisabledPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbDisabledPaint.setColor(colorNormal);
        thumbDisabledPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(colorProgress);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);


        arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(colorNormal);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);


        clearPaint = new Paint();
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0x00000000);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        // Local variable hiding the field, so only linePaint gets the 1.5dp stroke.
        int strokeWidth = dpToPx(1.5f);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        animation = new ProgressAnimation();
    }

    /**
     * 用 arctan 算法计算角度
     */
    private float calculateAngle(float xPos, float yPos) {
        // Converts a touch point into an angle along the arc, measured from the left arc end.
        float newAngle;

// Transform the coordinates in order to have a 0-centered circle
        /*
         垂直距离 y=触摸点的y - 圆心y
         水平距离 x=触摸点的x - 圆心x
         */
        float xt = xPos - center.x;
        float yt = yPos - center.y;
        if (xt != 0) {
            // atan of yt/xt gives the angle from the left horizontal for points left of center.
            // For a point 30 degrees up on the left, the result is 30, and subtracting startAngle
            // 30 gives 0.
            newAngle = (float) ((float) Math.atan(yt / xt) * 180 / Math.PI);

            if (xPos > center.x) {
                // Right of center atan turns negative, so 180 is added: a point 30 degrees up on
                // the right gives -30 + 180 = 150, which becomes 120, the far end of a 120 sweep.
                newAngle += 180;
            }
            if (logEnabled) {
                Log.i("View", "计算角度：" + newAngle);
            }
            return newAngle - startAngle;
        }
        // A touch exactly above or below the center maps to the top of the circle, e.g. 60 when
        // startAngle is 30.
        return 90 - startAngle;
    }


    private void computeStartAngleOffset() {
        // Two times asin(half width / radius), converted to degrees. trackWidth / 2 is integer
        // division, so with trackWidth 5 and radius 100 this is asin(0.02), about 2.29 degrees.
        startAngleOffset = (float) (360 * Math.asin(trackWidth / 2
                / radius) / Math.PI);

    }

    private void animateProgress(int duration) {
        // Cancels any running animation so a new one starts from the value on screen rather than a
        // stale target.
        clearAnimation();
        animation.setDuration(duration);
        // Fields of the inner class are private, but Java lets the outer class set them directly.
        animation.fromProgress = currentProgress;
        animation.toProgress = progress;

        startAnimation(animation);
    }

    private void updateThumbOffset() {
        // The margin must fit the largest of the halo, the thumb and the track, so nothing is
        // clipped at the view's edges.
        thumbOffset = Math.max(thumbRadius, thumbHaloRadius);
        thumbOffset = Math.max(thumbOffset, trackWidth);
    }

    /**
     * 判断这是否是一个合理的触摸事件
     */
    private boolean isTouchInside(float xPos, float yPos) {
        Rect rect = new Rect();
        // The drawing rectangle includes the scroll offset, so with no scrolling it is (0,0) to
        // the view's width and height.
        this.getDrawingRect(rect);
        if (rect.contains((int) xPos, (int) yPos)) {
            return true;
        }
        return false;
    }

    int strokeWidth = 5;

    private void setCurrentProgress(int progress) {
        this.currentProgress = progress;
    }

    /**
     * dp转px
     *
     * @param dp
     * @return px值
     */
    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 5dp at density
        // 1.5 gives 7.5 + 0.5, which is 8.
        return (int) (dp * scale + 0.5f);
    }

    public boolean isThumbTouched(float xPos, float yPos) {

        // Hit box is a square of side twice the halo or thumb radius, whichever is larger, around
        // the thumb center.
        float extend = Math.max(thumbHaloRadius, thumbRadius);
        RectF rect = new RectF(thumbCenter.x - extend, thumbCenter.y
                - extend, thumbCenter.x + extend, thumbCenter.y + extend);

        if (rect.contains(xPos, yPos)) {
            return true;
        }
        return false;
    }

    public int getAdjust() {
        return adjust;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public String getFirstText() {
        return firstText;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getMinProgress() {
        return minProgress;
    }

    public OnArcSeekBarChangeListener getOnArcSeekBarChangeListener() {
        return listener;
    }


    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        String text = 66.0 + "";
        Log.e("View", "text=" + text);
        DecimalFormat df = new DecimalFormat("0.00");
        String string = df.format(66.0);
        return string;

    }

    public String getSuffix() {
        return suffix;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        /*
         * 更新进度
         */
        updateProgress(progress, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the progress animation so it does not keep updating the detached view.
        clearAnimation();
    }

    /**
     * 在onDraw()中制定绘制信息。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Background arc covers the full sweep, trimmed by startAngleOffset at both ends.
        canvas.drawArc(arcBounds, baseAngle + startAngle + startAngleOffset, sweepRange - startAngleOffset * 2, false,
                backgroundPaint);
        // Draws the progress arc only when its trimmed sweep would be positive.
        if (angle > startAngleOffset * 2) {
            canvas.drawArc(arcBounds, baseAngle + startAngle + startAngleOffset, angle
                    - startAngleOffset * 2, false, progressPaint);
        }

        canvas.restore();

        // End dots sit at the arc's two ends: progressPoint at angle 0 and backgroundPoint at
        // sweepRange.
        drawDot(canvas, progressPaint, progressPoint.x, progressPoint.y);
        drawDot(canvas, backgroundPaint, backgroundPoint.x, backgroundPoint.y);

        drawLabels(canvas);
        //绘制圆圈
        drawThumb(canvas, thumbCenter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Each key step goes through setProgress, so it is clamped and animated over
                    // 700ms.
                    setProgress(getProgress() - 1);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setProgress(getProgress() + 1);
                    handled = true;
                    break;
            }
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * 方法用于测量值的计算，在这里我们会预先计算一些相对全局变量。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*
         * 获取宽高的大小。
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The measured height is ignored; the final height is computed from the geometry below.
        MeasureSpec.getSize(heightMeasureSpec);
        float calcRadius;
        if (widthMode != MeasureSpec.AT_MOST
                && widthMode != MeasureSpec.EXACTLY) {
            // With an UNSPECIFIED width spec, getDefaultSize returns the suggested minimum width.
            widthSize = getDefaultSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
        }

        if (heightMode != MeasureSpec.AT_MOST
                && heightMode != MeasureSpec.EXACTLY) {
            getDefaultSize(getSuggestedMinimumHeight(),
                    heightMeasureSpec);
        }

        /*
         * 通过计算得出半径。
         */
        float arcWidth;
        if (getAdjust() == 1) {
            // Horizontal room for the arc after keeping thumbOffset free on each side.
            arcWidth = widthSize - (getThumbOffset() * 2) - getPaddingLeft() - getPaddingRight();
            // The arc ends lie radius * cos(startAngle) from the center horizontally, so the
            // radius is half the width divided by cos. Example: width 360 and startAngle 30 give
            // about 207.8.
            calcRadius = (float) (arcWidth / Math.cos(startAngle * Math.PI / 180) / 2.0);
        } else {
            arcWidth = widthSize - (getThumbOffset() * 2) - getPaddingLeft() - getPaddingRight();
            calcRadius = (float) (arcWidth / Math.cos(startAngle * Math.PI / 180) / 2.0);
        }
        radius = calcRadius;

        // Vertical drop from the circle's top to the arc ends: 207.8 * (1 - sin 30) is about
        // 103.9. It sets how tall the view must be.
        double offset = radius - radius * Math.sin(startAngle * Math.PI / 180);
        // The circle's top is placed at top padding plus topOffset plus thumbOffset, which leaves
        // room for the labels above.
        center.set(getPaddingLeft() + getThumbOffset() + arcWidth / 2.0f,
                getPaddingTop() + topOffset + getThumbOffset() + radius);
        setMeasuredDimension(widthSize,
                topOffset + (int) offset + getThumbOffset() * 2 + getPaddingTop() + getPaddingBottom());

        // Square bounds of the full circle, which drawArc needs; only the upper part is painted.
        arcBounds.set(center.x - radius,
                getPaddingTop() + topOffset + getThumbOffset(),
                center.x + radius,
                getPaddingTop() + topOffset + getThumbOffset() + radius * 2);
        computeArcPoint(progressPoint, 0);
        computeArcPoint(backgroundPoint, sweepRange);

        // Recomputes the thumb position for the new center and radius.
        updateProgress(progress, false);
        computeStartAngleOffset();
        if (logEnabled) {
            Log.v("View", "startAngleOffset=" + startAngleOffset);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float ex = event.getX();
        final float ey = event.getY();

        if (logEnabled) {
            if (event != null) {
                Log.v("View", "onTouchEvent:" + event.toString());
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    // A down event is consumed only when it hits the thumb. Returning true keeps
                    // later move events coming to this view; other downs fall through to super.
                    boolean trigger = isThumbTouched(ex, ey);
                    if (logEnabled) {
                        Log.i("View", "点击事件=" + trigger);
                    }
                    if (trigger) {
                        clearAnimation();
                        touched = true;
                        if (getOnArcSeekBarChangeListener() != null) {
                            getOnArcSeekBarChangeListener().onStartTrackingTouch(this);
                        }
                        postInvalidate();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag updates are applied only while the finger is inside the view's bounds.
                if (isTouchInside(ex, ey)) {
                    if (logEnabled) {
                        Log.i("View", "ACTION_MOVE事件");
                    }
                    setAngle(calculateAngle(ex, ey), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                if (getOnArcSeekBarChangeListener() != null) {
                    getOnArcSeekBarChangeListener().onStopTrackingTouch(this);
                }
                postInvalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void setBackgroundColor(int color) {
        // Recolors the background arc and its end dot instead of the view's background.
        backgroundPaint.setColor(color);
        postInvalidate();
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
        postInvalidate();
    }

    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
        postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Resetting the displayed value to 0 makes the following animation run from 0 up to the
        // re-clamped progress.
        setCurrentProgress(0);
        setProgress(progress);
    }

    public void setMinProgress(int progress) {
        minProgress = progress;
        // Reapplies the current progress so it is clamped against the new minimum and animated.
        setProgress(getProgress());
    }

    public void setOnArcSeekBarChangeListener(
            OnArcSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 给进度条定义进度值，取得范围的进度值的数字化表示。
     */
    public void setProgress(int progress) {
        // Sets the target at once, then animates the shown value from its old level.
        updateProgress(progress, false);
        animateProgress(700);
    }

    public void setStartAngle(float startAngle) {
        // Upper limit keeps cos(startAngle) above zero for the radius division in onMeasure.
        if (startAngle < 0) {
            startAngle = 0f;
        } else if (startAngle > 89.9f) {
            startAngle = 89.9f;
        }
        this.startAngle = startAngle;
        sweepRange = 180 - startAngle * 2;

        // Measures again so radius, center, end points and thumb follow the new sweep.
        measure(0, 0);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        postInvalidate();
    }


    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        postInvalidate();
    }

    public void setThumbDisableColor(int color) {
        thumbDisabledPaint.setColor(color);
        postInvalidate();
    }

    public void setThumbPressedColor(int color) {
        thumbPressedPaint.setColor(color);
        postInvalidate();
    }


    /**
     * 进度弧形变化监听器接口，在设置进度的时候有提供给调用者的回调接口。
     */
    public interface OnArcSeekBarChangeListener {

        /**
         * 开始调整时候的方法回调
         *
         * @param arcSeekBar
         */
        void onStartTrackingTouch(ArcSeekBar arcSeekBar);

        /**
         * 进度发生改变的方法回调。返回进度整型值，和标识是否来自用户输入
         *
         * @param arcSeekBar
         * @param progress   当前进度值
         * @param fromUser
         */
        void onProgressChanged(ArcSeekBar arcSeekBar, int progress,
                               boolean fromUser);

        /**
         * 结束调整时候的方法回调
         *
         * @param arcSeekBar
         */
        void onStopTrackingTouch(ArcSeekBar arcSeekBar);
    }

    /**
     * Interpolates currentProgress from fromProgress toward progress on each frame and lands
     * exactly on toProgress at the end. Going from 20 to 80, the value at interpolatedTime 0.5 is
     * 50.
     */
    public class ProgressAnimation extends Animation {
        private int fromProgress = 0;
        private int toProgress = 0;

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f) {
                currentProgress = ((int) ((progress - fromProgress)
                        * interpolatedTime + fromProgress));
            } else {
                currentProgress = toProgress;
            }
            // Drives angle and thumb from the animated value, so during the animation they trail
            // the already-updated progress field.
            progressToAngle(currentProgress);
            updateThumb();
            postInvalidate();
        }
    }

}
