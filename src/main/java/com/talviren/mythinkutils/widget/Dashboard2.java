/*
 * Draws a semicircular speed gauge with an incline readout underneath, and turns flings on it into
 * step requests for a listener. Speed setters clamp a target and set a per-frame step of one tenth
 * of the remaining gap. onDraw then moves the displayed values toward their targets by that step
 * and re-posts itself every 60 ms until both match. onMeasure must run before drawing, because
 * radius, center, the dash pattern, both sweep shaders and the touch area are all derived there
 * from the measured size. Horizontal flings report incline changes and vertical flings inside the
 * lower area report speed changes, both as signed step counts.
 */
package com.talviren.mythinkutils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class Dashboard2 extends View {

    public boolean isDrawMaxSpeedText() {
        return drawMaxSpeedText;
    }

    public boolean isLimitSpeed1() {
        return limitSpeed1;
    }


    public boolean isLimitSpeed2() {
        return limitSpeed2;
    }

    public boolean isShowPercent() {
        return showPercent;
    }

    private float maxSpeed = 25f;
    private float minSpeed = 0f;

    /**
     * The currentSpeed values are clamped targets set by the setters, and the displaySpeed values
     * are the animated values that are actually drawn.
     */
    private float currentSpeed1 = 2, currentSpeed2 = 2;
    private float displaySpeed1 = 0, displaySpeed2 = 0;


    /**
     * setIncline clamps into this range, and the incline block is drawn only when maxIncline is
     * above zero.
     */
    private int maxIncline = 25;
    private int minIncline = 0;
    private int incline = 15;

    public float getCurrentSpeed1() {
        return currentSpeed1;
    }

    public float getCurrentSpeed2() {
        return currentSpeed2;
    }

    public int getIncline() {
        return incline;
    }

    public String getInclinePreStr() {
        return inclinePreStr;
    }

    public int getMaxIncline() {
        return maxIncline;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public int getMinIncline() {
        return minIncline;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public int getMode() {
        return mode;
    }

    public OnControlListener getOnControlListener() {
        return controlListener;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    /**
     * These three hold dp values until initPaints converts them in place to pixels.
     */
    private float margin = 5;       //居左祷边距
    private float outerMargin = 20;  //外圈灰色圆间距
    /**
     * Stays zero until onMeasure runs, so the touch thresholds and text sizes depend on a
     * completed measure pass.
     */
    private float radius = 0;       //仪表盘半径（不包括strokeWidth）
    private RectF arcRect = new RectF();
    private PointF center = new PointF();

    private Paint arcPaint = new Paint();
    /**
     * Built in onMeasure, where the dash length is scaled to the radius.
     */
    PathEffect dashEffect = null;
    private float strokeWidth = 25;
    private Paint circlePaint = new Paint();

    private String speedUnit = "km/h";
    private Paint textPaint = new Paint();
    private float smallTextSize = 20;
    private float largeTextSize = 50;
    private Paint valuePaint = new Paint();
    private Paint inclinePaint = new Paint();
    Path clipPath = new Path();

    /**
     * A SweepGradient with null positions spreads these colors evenly clockwise from 3 o'clock.
     * The arc runs from 180° to 360°, so it shows the colors on the second half of the sweep.
     */
    private int[] gradientColors = new int[]{
            Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
            Color.rgb(255, 165, 0), Color.rgb(0, 0, 255), Color.rgb(0, 255, 0),
            Color.rgb(255, 255, 0), Color.rgb(200, 50, 40), Color.rgb(214, 50, 40)
    };
    private Paint tickPaint = new Paint();
    private float tickStrokeWidth = 2;

    private SweepGradient tickShader = null;
    private SweepGradient arcShader = null;

    /**
     * Lower band of the dial, from radius/8 below the center down to the bottom. A press inside it
     * makes a fling count as a speed change instead of an incline change.
     */
    private RectF touchRect = new RectF();

    /**
     * 0 and 2 draw the arc from displaySpeed1 and 1 from displaySpeed2. The centre number shows
     * displaySpeed2 in mode 0 and displaySpeed1 otherwise.
     */
    private int mode = 1;

    /**
     * Set in onMeasure to d*180/2/(2*halfCircumference). With d = halfCircumference/225 this is
     * always 0.2°, whatever the radius.
     */
    private float arcOffset = 0;//虚线圆弧两端延伸的角度

    private String inclinePreStr = "∠";

    private boolean showPercent = true;


    private boolean drawMaxSpeedText = true;

    public Dashboard2(Context context) {
        super(context);
        initPaints();
    }

    public Dashboard2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Created before anything else because onTouchEvent calls it unconditionally.
        gestureDetector = new GestureDetector(gestureListener);
        //绘制圆弧的画笔
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(0xff4698ad);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setTextSize(dpToPx(40));
        arcPaint.setTextAlign(Paint.Align.CENTER);
        // Converting the fields in place is correct only once, which holds because each
        // constructor calls initPaints exactly once.
        strokeWidth = dpToPx(strokeWidth);
        margin = dpToPx(margin);
        outerMargin = dpToPx(outerMargin);

        //刻度画笔
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(0xff4698ad);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setTextSize(dpToPx(40));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        tickStrokeWidth = dpToPx(tickStrokeWidth);
        tickPaint.setStrokeWidth(tickStrokeWidth);

        //绘制圆圈的画笔
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0x22eeeeee);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setTextSize(dpToPx(40));
        circlePaint.setTextAlign(Paint.Align.CENTER);

        //绘制文字的画笔
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x55eeeeee);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dpToPx(smallTextSize));
        textPaint.setTextAlign(Paint.Align.LEFT);

        //绘制数字的画笔
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(0xffffffff);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(dpToPx(largeTextSize));
        valuePaint.setTextAlign(Paint.Align.LEFT);

        inclinePaint.setAntiAlias(true);
        inclinePaint.setColor(0xffffffff);
        inclinePaint.setStyle(Paint.Style.FILL);
        inclinePaint.setTextSize(dpToPx(largeTextSize));
        inclinePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2, 25 dp gives 50.5,
     * which becomes 50.
     */
    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Records at press time which kind of fling to report: 2 for speed inside touchRect, 0 for
        // incline elsewhere, and -1 once a fling has been handled.
        private int touchMode = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for every non-null press makes the detector claim the gesture, so
            // onTouchEvent returns true for ACTION_DOWN and the view keeps receiving the move and
            // up events a fling needs.
            if (e == null) return false;
            if (touchRect.contains(e.getX(), e.getY()))
                touchMode = 2;
            else
                touchMode = 0;
            if (touchMode == 2) {
                dragging = true;
                postInvalidate();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            System.out.println("mDetector onFling()");
            if (touchMode == 0) {
                //判断在显示状态下滑动
                float distance = e2.getX() - e1.getX();
                // A horizontal swipe must exceed a tenth of the radius to count, and the reported
                // change is the truncated number of thresholds covered. With radius 265 the
                // threshold is 26.5, so a leftward distance of -80 reports -3.
                float threshold = radius / 10;
                if (distance < (-threshold)) {
                    System.out.println("mDetector 向左");
                    if (getOnControlListener() != null)
                        getOnControlListener().onInclineChanged((int) (distance / threshold));
                } else if (distance > threshold) {
                    System.out.println("mDetector 向右");
                    if (getOnControlListener() != null)
                        getOnControlListener().onInclineChanged((int) (distance / threshold));
                }
            } else if (touchMode == 2) {
                //判断在下方区域竖直滑动
                float distance = e2.getY() - e1.getY();
                // The threshold here is a quarter of the radius, and the sign is flipped because
                // screen y grows downward. With radius 265 the threshold is 66.25, so an upward
                // distance of -150 gives -(int)(-2.26) = 2, a speed increase.
                float threshold = radius * 250 / 1000;
                if (distance < (-threshold)) {
                    System.out.println("mDetector 向上");
                    if (getOnControlListener() != null)
                        getOnControlListener().onSpeedChanged(-(int) (distance / threshold));
                } else if (distance > threshold) {
                    System.out.println("mDetector 向下");
                    if (getOnControlListener() != null)
                        getOnControlListener().onSpeedChanged(-(int) (distance / threshold));
                }
            }
            // Reset so that a later fling without a fresh onDown reports nothing.
            touchMode = -1;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false leaves scrolls unconsumed by this listener.
            return false;
        }
    };


    /**
     * Per-frame increments for the needle animation, recomputed by each speed setter.
     */
    private float speedStep1 = 0.1f;
    private float speedStep2 = 0.1f;

    private boolean limitSpeed2 = true;
    private boolean limitSpeed1 = true;

    /**
     * Always prints one decimal place, so 7 becomes "7.0" and 12.34 becomes "12.3".
     */
    public static String formatValue(double value) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制仪表背景
        circlePaint.setColor(0x22eeeeee);
        // Translucent disc 5 dp wider than the arc's outer edge, drawn first so everything else
        // paints over it.
        canvas.drawCircle(center.x, center.y, radius + dpToPx(5) + strokeWidth / 2, circlePaint);
        //绘制圆弧
        arcRect.set(getPaddingLeft() + margin + strokeWidth / 2, getPaddingTop() + margin + strokeWidth / 2,
                getWidth() - getPaddingRight() - strokeWidth / 2 - margin, getHeight() - getPaddingBottom() - strokeWidth / 2 - margin);
        // arcRect is rebuilt each frame, inset by margin plus half the stroke so the thick stroke
        // stays inside the padded area. The shader is set again because the dashed pass below
        // clears it.
        arcPaint.setPathEffect(null);
        arcPaint.setShader(arcShader);
        float sweepAngle = 0;
        // The sweep scales the shown speed against maxSpeed alone, so maxSpeed 25 and a shown
        // speed of 12.5 give 90°. The maxSpeed checks prevent a division by zero, which would
        // leave the sweep at 0.
        if ((getMode() == 0) && (maxSpeed != 0)) {
            sweepAngle = displaySpeed1 * 180 / maxSpeed;
        } else if ((getMode() == 1) && (maxSpeed != 0)) {
            sweepAngle = displaySpeed2 * 180 / maxSpeed;
        } else if ((getMode() == 2) && (maxSpeed != 0)) {
            sweepAngle = displaySpeed1 * 180 / maxSpeed;
        }
        arcPaint.setAlpha(0xee);
        // Starts at 9 o'clock and sweeps clockwise over the top. The gradient shader overrides the
        // paint color here.
        canvas.drawArc(arcRect, 180, sweepAngle, false, arcPaint);

        arcPaint.setShader(null);
        // Second pass over the same rectangle: a gray dashed track over the full half circle,
        // drawn on top of the colored arc.
        arcPaint.setPathEffect(dashEffect);
        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setAlpha(0x96);
        // Extends the track by arcOffset at both ends, from 179.8° sweeping 180.4°.
        canvas.drawArc(arcRect, 180 - arcOffset, 180 + 2 * arcOffset, false, arcPaint);

        // The speed bounds are printed at the left and right ends of the arc's diameter, with ".0"
        // removed, so 25f prints as "25".
        if (isDrawMaxSpeedText()) {
            //左下角的最小值
            String text = ("" + minSpeed).replace(".0", "");
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text,
                    getPaddingLeft() + margin + strokeWidth + dpToPx(5),
                    getPaddingTop() + strokeWidth / 2 + radius + margin + (textPaint.getTextSize() - textPaint.descent()) / 2,
                    textPaint);

            //右下角的最大值
            text = ("" + maxSpeed).replace(".0", "");
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text,
                    getWidth() - getPaddingRight() - margin - strokeWidth - dpToPx(5),
                    getPaddingTop() + strokeWidth / 2 + radius + margin + (textPaint.getTextSize() - textPaint.descent()) / 2,
                    textPaint);
        }

        //单位
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(speedUnit,
                getPaddingLeft() + margin + radius + strokeWidth / 2,
                getPaddingTop() + strokeWidth + margin + (textPaint.getTextSize() - textPaint.descent()) + radius / 6,
                textPaint);

        // Chooses the shown number by mode. Mode 2 falls through to the initial displaySpeed1.
        float value = displaySpeed1;
        if ((getMode() == 0)) {
            value = displaySpeed2;
        } else if (getMode() == 1) {
            value = displaySpeed1;
        }
        String valueText = formatValue(value);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(valueText,
                getPaddingLeft() + margin + radius + strokeWidth / 2,
                getPaddingTop() + strokeWidth / 2 + radius * 2 / 3 + margin + (valuePaint.getTextSize() - valuePaint.descent()) / 2,
                valuePaint);

        // 挖空中间仪表盘内数字区域
        circlePaint.setColor(0x33ffffff);

        // Clipping is skipped in the layout editor preview. The first clip limits drawing to the
        // background disc.
        if(!isInEditMode()) {
            canvas.save();
            clipPath.reset();
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            clipPath.addCircle(center.x, center.y, radius + strokeWidth / 2 + dpToPx(5), Path.Direction.CW);
            canvas.clipPath(clipPath);

            // The second circle is added counter-clockwise, and its top edge sits at center.y +
            // radius/8. Under INVERSE_WINDING the overlap of the two circles has winding 0 and is
            // kept, while points inside only one of them are dropped. The combined clip is
            // therefore the part of the disc below that line.
            clipPath.addCircle(center.x, center.y + radius * 1.5f + radius / 8, radius * 1.5f, Path.Direction.CCW);
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.clipPath(clipPath);

            // With the inverse fill type, this fills the clipped lower cap with the translucent
            // white. That band is the same one touchRect covers, and restore then drops both
            // clips.
            canvas.drawPath(clipPath, circlePaint);
            canvas.restore();
        }
        // The incline block fills the space from radius/8 below the center down to the bottom
        // margin. Text sizes are fractions of that height, so they follow the measured size.
        if (maxIncline > 0) {
            String incline = "" + this.incline;
            float inclineTop = center.y + radius / 8;
            float inclineBottom = getHeight() - getPaddingBottom() - margin;
            inclinePaint.setTextAlign(Paint.Align.CENTER);
            // The value uses a third of the band height, while the prefix and the percent sign
            // each use a sixth and sit radius/3 to the left and right of the center line.
            inclinePaint.setTextSize((inclineBottom - inclineTop) / 3);
            float leftx = getPaddingLeft() + margin + radius + strokeWidth / 2;
            float lefty = inclineTop + (inclineBottom - inclineTop) / 2;
            canvas.drawText(incline,
                    leftx,
                    lefty + (inclinePaint.getTextSize() - inclinePaint.descent()) / 2,
                    inclinePaint);

            String str = getInclinePreStr();
            inclinePaint.setTextAlign(Paint.Align.RIGHT);
            inclinePaint.setTextSize((inclineBottom - inclineTop) / 6);
            float rightx = getPaddingLeft() + margin + radius + strokeWidth / 2 - radius / 3;
            canvas.drawText(str,
                    rightx,
                    lefty + (inclinePaint.getTextSize()) / 2,
                    inclinePaint);

            if (isShowPercent()) {
                inclinePaint.setTextAlign(Paint.Align.LEFT);
                inclinePaint.setTextSize((inclineBottom - inclineTop) / 6);
                rightx = getPaddingLeft() + margin + radius + strokeWidth / 2 + radius / 3;
                canvas.drawText("%",
                        rightx,
                        lefty + (inclinePaint.getTextSize()) / 2,
                        inclinePaint);
            }
        }

        //逐渐改变指针位置
        boolean go = false;
        // Moves each shown value one step toward its target and snaps it to the target if the step
        // overshoots. This snap ends the animation even though the float steps do not add up
        // exactly.
        if (displaySpeed1 > currentSpeed1) {
            displaySpeed1 = displaySpeed1 - speedStep1;
            if (displaySpeed1 < currentSpeed1)
                displaySpeed1 = currentSpeed1;
            go = true;
        } else if (displaySpeed1 < currentSpeed1) {
            displaySpeed1 = displaySpeed1 + speedStep1;
            if (displaySpeed1 > currentSpeed1)
                displaySpeed1 = currentSpeed1;
            go = true;
        }

        if (displaySpeed2 > currentSpeed2) {
            displaySpeed2 = displaySpeed2 - speedStep2;
            if (displaySpeed2 < currentSpeed2)
                displaySpeed2 = currentSpeed2;
            go = true;
        } else if (displaySpeed2 < currentSpeed2) {
            displaySpeed2 = displaySpeed2 + speedStep2;
            if (displaySpeed2 > currentSpeed2)
                displaySpeed2 = currentSpeed2;
            go = true;
        }

        // Redraws every 60 ms while either value is still moving. A step of a tenth of the gap
        // settles in about ten frames.
        if (go) {
            postInvalidateDelayed(60);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int defWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);

        // Uses the smaller available dimension, but subtracts only the horizontal paddings. With
        // size 600, no padding, a 50 px stroke and a 10 px margin, the radius is (600-50-20)/2 =
        // 265 and the center is (300, 300).
        int size = Math.min(defWidth, defHeight);

        radius = (size - getPaddingLeft() - getPaddingRight() - strokeWidth - margin * 2) / 2;
        center.x = getPaddingLeft() + margin + radius + strokeWidth / 2;
        center.y = getPaddingTop() + margin + radius + strokeWidth / 2;
        setMeasuredDimension((int) (radius * 2 + getPaddingLeft() + getPaddingRight() + strokeWidth + margin * 2),
                (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + strokeWidth + margin * 2));

        arcPaint.setStrokeWidth(strokeWidth);
        // The dash length d is 1/225 of the half circumference, with a gap of 8d, so each 9d
        // period puts 25 dashes along the half circle at any radius.
        float halfCircumference = (float) (radius * Math.PI);
        float d = halfCircumference / 225;
        dashEffect = new DashPathEffect(new float[]{d, d * 8}, 0);
        arcPaint.setPathEffect(dashEffect);
        arcOffset = d * 180 / 2 / (halfCircumference * 2);
        // Both shaders are centered on the dial, so the gradient angle matches the arc angle.
        arcShader = new SweepGradient(center.x, center.y, gradientColors, null);
        arcPaint.setShader(arcShader);

        // These sizes replace the dp sizes from initPaints, so text follows the dial size once
        // measured.
        textPaint.setTextSize(radius / 6);
        valuePaint.setTextSize(radius / 2);
        tickShader = new SweepGradient(center.x, center.y, gradientColors, null);
        tickPaint.setShader(tickShader);

        // Extends 5 dp past the margins left, right and at the bottom, to make the lower band
        // easier to hit.
        touchRect.set(getPaddingLeft() + margin - dpToPx(5), center.y + radius / 8, size - getPaddingRight() - margin + dpToPx(5),
                getMeasuredHeight() - getPaddingBottom() - margin + dpToPx(5));
    }

    private boolean dragging;
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Release, cancel and outside events trigger a redraw. Every event is still passed on to
        // the gesture detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                postInvalidate();
        }
        // Falls back to the default View handling only when the detector does not consume the
        // event.
        boolean res = gestureDetector.onTouchEvent(event);
        if (!res) {
            return super.onTouchEvent(event);
        }
        return res;
    }

    public void setCurrentSpeed1(float currentSpeed1) {
        float target = currentSpeed1;
        // When limiting is on, the target is clamped into [minSpeed, maxSpeed]. Otherwise any
        // value is animated toward as given.
        if (isLimitSpeed1()) {
            if (target < minSpeed) {
                target = minSpeed;
            } else if (target > maxSpeed) {
                target = maxSpeed;
            }
        }
        // The step is a tenth of the gap between the shown value and the target. Shown 0 and
        // target 20 give a step of 2, which reaches 20 in ten frames.
        speedStep1 = Math.abs((displaySpeed1 - target)) / 10f;
        // A zero gap would give a zero step, so a small default is kept instead.
        if (speedStep1 <= 0) {
            speedStep1 = 0.1f;
        }
        this.currentSpeed1 = target;
        postInvalidate();
    }

    public void setCurrentSpeed2(float currentSpeed2) {
        float target = currentSpeed2;
        if (isLimitSpeed2()) {
            if (target < minSpeed) {
                target = minSpeed;
            } else if (target > maxSpeed) {
                target = maxSpeed;
            }
        }
        // Same clamping and step rule as setCurrentSpeed1, applied to the second value.
        speedStep2 = Math.abs((displaySpeed2 - target)) / 10f;
        if (speedStep2 <= 0) {
            speedStep2 = 0.1f;
        }
        this.currentSpeed2 = target;
        postInvalidate();
    }

    public void setDrawMaxSpeedText(boolean drawMaxSpeedText) {
        this.drawMaxSpeedText = drawMaxSpeedText;
    }

    public void setIncline(int incline) {
        // Out-of-range values are clamped before storing, and the redraw shows the new number.
        if (incline < minIncline) {
            incline = minIncline;
        } else if (incline > maxIncline) {
            incline = maxIncline;
        }
        this.incline = incline;
        postInvalidate();
    }

    public void setInclinePreStr(String inclinePreStr) {
        this.inclinePreStr = inclinePreStr;
        postInvalidate();
    }

    public void setLimitSpeed1(boolean limitSpeed1) {
        this.limitSpeed1 = limitSpeed1;
    }

    public void setLimitSpeed2(boolean limitSpeed2) {
        this.limitSpeed2 = limitSpeed2;
    }

    public void setMaxIncline(int maxIncline) {
        this.maxIncline = maxIncline;
    }

    public void setMaxSpeed(float maxSpeed) {
        // maxSpeed is never stored below minSpeed, so 10 with a minimum of 15 is stored as 15.
        this.maxSpeed = (maxSpeed < minSpeed) ? minSpeed : maxSpeed;
        // Both needles restart from zero. Both speeds are then re-applied so they are clamped to
        // the new range and their steps are recomputed.
        displaySpeed1 = 0;
        displaySpeed2 = 0;
        setCurrentSpeed1(getCurrentSpeed1());
        setCurrentSpeed2(getCurrentSpeed2());
    }

    public void setMinIncline(int minIncline) {
        this.minIncline = minIncline;
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        // Both needles restart from zero, and both speeds are re-applied against the new range.
        displaySpeed1 = 0;
        displaySpeed2 = 0;
        setCurrentSpeed1(getCurrentSpeed1());
        setCurrentSpeed2(getCurrentSpeed2());
    }

    /**
     * Takes effect at the next redraw, since no invalidation is posted here, as with the other
     * plain setters.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnControlListener(OnControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setShowIncline(boolean showIncline) {
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    private OnControlListener controlListener = null;

    /**
     * Both callbacks receive signed counts of how many thresholds a fling covered, not absolute
     * values.
     */
    public interface OnControlListener {

        /**
         * Invoked by {@link Dashboard2} on a horizontal fling.
         *
         * @param incline The change of incline
         */
        public void onInclineChanged(int incline);


        /**
         * Invoked by {@link Dashboard2} on a vertical fling in the lower area.
         *
         * @param value The change of speed
         */
        public void onSpeedChanged(int value);
    }
}
