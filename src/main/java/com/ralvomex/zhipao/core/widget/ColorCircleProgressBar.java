/*
 * Draws a gauge with three parts: a 270° outer ring whose progress arc carries a rotated sweep
 * gradient and a solid blur glow, an inner secondary ring with 0 and maximum labels at its ends,
 * and up to three centred text lines. Public setters store target values and call
 * startProgressAnimation. Its ProgressAnimation moves displayProgress and secCurrentProgress
 * towards those targets and invalidates each frame, and onDraw reads only these displayed values.
 * onMeasure derives the centre, both radii, the gradient and the text sizes from the smaller side,
 * so drawing uses the geometry of the last measure. Secondary-ring values are kept in tenths: they
 * are set with ×10 and shown after dividing by getSecScale().
 */
package com.ralvomex.zhipao.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralvomex.zhipao.R;

import java.text.DecimalFormat;

public class ColorCircleProgressBar extends View {

    /**
     * Interpolates both rings linearly between the start and end values that
     * startProgressAnimation fills in. At interpolatedTime 0.5, going from 0 to 2500, the main
     * value is 1250.
     */
    public class ProgressAnimation extends Animation {
        int endProgress = 0;
        int endSecProgress = 0;
        int startProgress = 0;
        int startSecProgress = 0;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The int cast truncates, so the last frame assigns the end values directly rather
            // than relying on the product to reach them.
            if (interpolatedTime < 1.0f) {
                displayProgress = (int) ((endProgress - startProgress) * interpolatedTime + startProgress);
                secCurrentProgress = (int) ((endSecProgress - startSecProgress) * interpolatedTime + startSecProgress);
            } else {
                displayProgress = endProgress;
                secCurrentProgress = endSecProgress;
            }
            postInvalidate();
        }
    }


    private Paint arcPaint;
    private int circleColor;
    private int circleProgressColor;
    /**
     * With null positions, SweepGradient spaces these nine colours 45° apart. After the rotation
     * set in onMeasure, entry 0 sits at the bottom, entry 1 at the arc start (135°) and entry 7 at
     * the arc end (45°). The repeated first two and last two entries therefore pin the colours at
     * both ends of the arc.
     */
    private int[] gradientColors = {
            Color.rgb(255, 0, 0),
            Color.rgb(255, 0, 0),
            Color.rgb(255, 165, 0),
            Color.rgb(255, 255, 0),
            Color.rgb(0, 255, 0),
            Color.rgb(0, 127, 255),
            Color.rgb(0, 0, 255),
            Color.rgb(139, 0, 255),
            Color.rgb(139, 0, 255)
    };
    private SweepGradient sweepGradient = null;
    private Paint progressPaint;
    private int maxProgress = 100;
    private int progress = 100;
    /**
     * Length of the background arc relative to maxProgress. setMax resets it to max, which draws
     * the full 270°.
     */
    private int targetProgress = 100;
    /**
     * Value actually drawn. It moves towards progress during the animation and is reset to 0 by
     * setMax and setTargetProgress.
     */
    private int displayProgress = 0;
    private Paint secPaint;
    private int secMaxProgress = 100;
    /**
     * Shown secondary value, in tenths. The secondary fields below also hold tenths, except
     * secTargetProgress, which setSecTargetProgress stores unscaled.
     */
    private int secCurrentProgress = 0;
    private int secProgress = 100;
    private int secTargetProgress = 100;
    private int secRoundColor;
    private int secRoundProgressColor;
    private boolean textIsDisplay = true;
    private int textColor;
    private int textStyle;
    private int daysTextColor;
    private float secTextSize;
    private float bigTextSize;
    private float smallTextSize;
    private float unitTextSize;
    private float roundWidth;
    private float secRoundWidth;
    private RectF progressRect;
    private Paint textPaint;
    /**
     * Field initialisers run after the View super constructor, so resources are available here.
     * onMeasure also subtracts this glow margin from both radii.
     */
    private int blurRadius = dpToPx(14);
    private String maxLabel = "0";
    /**
     * drawSecRing rewrites both labels on every call, so these start values are never drawn.
     */
    private String minLabel =  secMaxProgress+"";
    BlurMaskFilter blurMaskFilter = null;
    private DecimalFormat decimalFormat = null;
    private String suffix = "%";

    private boolean animationEnabled = true;
    private PaintFlagsDrawFilter drawFilter;
    private ProgressAnimation progressAnimation;
    private PointF center;
    private RectF secRect;
    float radius, secRadius;


    public ColorCircleProgressBar(Context context) {
        this(context, null);
    }

    public ColorCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public ColorCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arcPaint = new Paint();
        progressPaint = new Paint();
        secPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(LAYER_TYPE_SOFTWARE, progressPaint);
        }
        // This second call replaces the first, leaving a software layer with no layer paint on
        // every API level.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.textPaint = new Paint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorCircleProgressBar);
        circleColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_circleColor, Color.DKGRAY);
        circleProgressColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_circleProgressColor, Color.BLUE);
        secRoundColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_secRoundColor, Color.DKGRAY);
        secRoundProgressColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_secRoundProgressColor, Color.BLUE);
        textColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_textColor, Color.WHITE);
        a.getColor(R.styleable.ColorCircleProgressBar_ccpb_progressTextColor, 0xFF99CC00);
        daysTextColor = a.getColor(R.styleable.ColorCircleProgressBar_ccpb_daysTextColor, 0xFF09FAF4);
        a.getColor(R.styleable.ColorCircleProgressBar_ccpb_secTextColor, Color.DKGRAY);
        // onMeasure replaces these four sizes with fractions of secRadius, so the attribute values
        // hold only until the first measure.
        bigTextSize = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_bigTextSize, dpToPx(35));
        smallTextSize = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_smallTextSize, dpToPx(15));
        unitTextSize = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_unitTextSize, dpToPx(18));
        this.secTextSize = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_secTextSize, dpToPx(12));
        // getDimension returns its default unconverted, so these fallbacks are raw pixels, not dp.
        roundWidth = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_roundWidth, 10);
        secRoundWidth = a.getDimension(R.styleable.ColorCircleProgressBar_ccpb_secRoundWidth, 8);
        maxProgress = a.getInteger(R.styleable.ColorCircleProgressBar_ccpb_maxProgress, 100);
        textIsDisplay = a.getBoolean(R.styleable.ColorCircleProgressBar_ccpb_textIsDisplay, true);
        textStyle = a.getInt(R.styleable.ColorCircleProgressBar_ccpb_textStyle, 0);
        a.recycle();
        progressRect = new RectF();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true); // 抗锯齿
        progressPaint.setStrokeWidth(roundWidth); // 设置画笔宽度
        progressPaint.setColor(circleProgressColor); // 设置画笔颜色
        // SOLID keeps the stroke opaque and adds a glow outside it. blurRadius is the margin
        // onMeasure reserves for that glow.
        blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
        // onDraw applies this filter to switch on anti-aliasing and bitmap filtering for the
        // canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        progressAnimation = new ProgressAnimation();
        center = new PointF();
        secRect = new RectF();
    }

    /**
     * Shrinks the paint's own text size in 0.2 px steps until the text is strictly narrower than
     * maxWidth, or no further step is left (a width of zero or less). The paint is left at that
     * size, which is what callers rely on. An empty string fits any positive width at once.
     */
    private float fitTextSize(String text, float maxWidth, final Paint paint) {
        // shrink until the text fits
        while (paint.getTextSize() > 0.2f && !(paint.measureText(text) < maxWidth)) {
            paint.setTextSize(paint.getTextSize() - 0.2f);
        }

        return paint.getTextSize();
    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.75 gives 38.5 + 0.5, which truncates to 39.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Restarts from the values currently on screen, so a call during a running animation carries
     * on from there instead of jumping; clearAnimation cancels the old one. Both rings always
     * animate together, so a main-ring change also replays the secondary ring towards secProgress.
     */
    private void startProgressAnimation(int millis) {
        clearAnimation();
        progressAnimation.setDuration(millis);
        progressAnimation.startProgress = displayProgress;
        progressAnimation.endProgress = progress;
        progressAnimation.startSecProgress = secCurrentProgress;
        progressAnimation.endSecProgress = secProgress;
        startAnimation(progressAnimation);
    }

    /**
     * Stacks three lines downward around the centre: the main value divided by 1000, the target
     * line and the day count. Each line's size is first fitted to a width tied to secRadius. Each
     * baseline lies one text height plus secRadius/10 below the previous one. Sizes are fitted
     * even when text is hidden; only drawText is skipped.
     */
    private void drawTexts(Canvas canvas) {
        if (this.decimalFormat == null) {
            this.decimalFormat = new DecimalFormat("#.##");
        }
        this.textPaint.setStrokeWidth(0.0f);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.bigTextSize);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // "#.##" keeps at most two decimals and drops trailing zeros, so 1250 shows as 1.25 and
        // 2000 as 2.
        float curMilLen=this.displayProgress/1000f;
        String curMileStr=this.decimalFormat.format(curMilLen);
        fitTextSize(curMileStr, secRadius, this.textPaint);
        float milWidth = this.textPaint.measureText(curMileStr);
        // ascent() is negative, so this sum is the full line height at the fitted size.
        float textHeight = -this.textPaint.ascent() + this.textPaint.descent();
        // Puts the first baseline above the centre by one line height plus a tenth of secRadius,
        // leaving room below for the next two lines.
        float drawY = center.y - textHeight - secRadius / 10.0f;
        if (this.textIsDisplay && this.textStyle == 0) {
            canvas.drawText(curMileStr, center.x - milWidth / 2.0f, drawY, this.textPaint);
        }
        this.textPaint.setStrokeWidth(0.0f);
        this.textPaint.setColor(0xff00ff00);
        this.textPaint.setTextSize(this.smallTextSize);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        String strTarget;
        if (isChinese()) {
            // Formatted like the big number, so a max of 2500 shows as 2.5.
            strTarget = "目标 " + this.decimalFormat.format(maxProgress / 1000f) + " " + getSuffix();
        } else if (isJapanese()) {
            strTarget = "目標 " + this.decimalFormat.format(maxProgress / 1000f) + " " + getSuffix();
        } else {
            strTarget = "Target " + this.decimalFormat.format(maxProgress / 1000f) + " " + getSuffix();
        }

        // The target and day lines may use up to 1.5 × secRadius, wider than the big number's
        // limit of secRadius.
        fitTextSize(strTarget, secRadius * 3.0f / 2.0f, this.textPaint);
        float targetWidth = this.textPaint.measureText(strTarget);
        textHeight = -this.textPaint.ascent() + this.textPaint.descent();
        drawY = drawY + textHeight + secRadius / 10.0f;
        if (this.textIsDisplay && this.textStyle == 0) {
            canvas.drawText(strTarget, center.x - targetWidth / 2.0f, drawY, this.textPaint);
        }
        this.textPaint.setStrokeWidth(0.0f);
        this.textPaint.setColor(daysTextColor);
        this.textPaint.setTextSize(this.unitTextSize);
        this.textPaint.setTypeface(Typeface.DEFAULT);
        String strCur;
        if (isChinese()) {
            // Second progress is stored ×10 (see setSecProgress), so dividing by getSecScale()
            // gives the count back. setSecProgress(7) stores 70 and shows 7.
            strCur = "第 " + this.secCurrentProgress / getSecScale() + " 天";
        } else if (isJapanese()) {
            strCur = "" + this.secCurrentProgress / getSecScale() + " 日目";
        } else {
            strCur = "" + this.secCurrentProgress / getSecScale() + " days";
        }
        fitTextSize(strCur, secRadius * 3.0f / 2.0f, this.textPaint);
        float curDayWidth = this.textPaint.measureText(strCur);
        textHeight = -this.textPaint.ascent() + this.textPaint.descent();
        drawY = drawY + textHeight + secRadius / 10.0f;
        if (this.textIsDisplay && this.textStyle == 0) {
            canvas.drawText(strCur, center.x - curDayWidth / 2.0f, drawY, this.textPaint);
        }
    }

    private boolean isJapanese() {
        // Only the language code of the configuration locale is compared, so any regional variant
        // of Japanese matches.
        String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (lang.equals("ja")) {
            return true;
        }
        return false;
    }

    /**
     * Draws the inner ring on the same 270° span as the outer one, then its progress share, then
     * labels at both arc ends. It sets textPaint's style and anti-aliasing, and drawTexts inherits
     * these because onDraw calls it second.
     */
    private void drawSecRing(Canvas canvas) {
        this.secPaint.setColor(secRoundColor);
        this.secPaint.setStrokeCap(Paint.Cap.ROUND);
        this.secPaint.setStyle(Paint.Style.STROKE);
        this.secPaint.setStrokeWidth(secRoundWidth);
        this.secPaint.setAntiAlias(true);
        canvas.drawArc(secRect, -225, 270, false, this.secPaint);
        this.secPaint.setColor(this.secRoundProgressColor);
        if (this.secMaxProgress > 0) {
            // Skipped for a zero maximum. With secMaxProgress 300 and secCurrentProgress 150, the
            // sweep is 135°.
            canvas.drawArc(secRect, -225, this.secCurrentProgress * 270.0f / this.secMaxProgress, false, this.secPaint);
        }
        this.textPaint.setTextSize(this.secTextSize);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setColor(Color.rgb(160, 160, 160));
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        // Points 45° below the horizontal on a circle of radius r lie r·√2/2 from the centre on
        // each axis, which is where the ring ends. r = 100 gives about 70.7.
        float offset = (float) (Math.sqrt(2) * this.secRadius / 2);
        // Shown in whole units: a stored maximum of 300 is labelled 30.
        this.maxLabel = "" + this.secMaxProgress / getSecScale();
        this.minLabel = "0";

        if (this.minLabel != null && this.minLabel.length() > 0) {
            // The min label sits inward of the left end by one text size. The max label below is
            // right-aligned to the same inset by subtracting its measured width.
            canvas.drawText(this.minLabel, (center.x - offset) + this.secTextSize, center.y + offset + (this.secTextSize / 2.0f), this.textPaint);
        }
        if (this.maxLabel != null && this.maxLabel.length() > 0) {
            canvas.drawText(this.maxLabel, ((center.x + offset) - this.secTextSize) - this.textPaint.measureText(this.maxLabel), center.y + offset + (this.secTextSize / 2.0f), this.textPaint);
        }
    }

    private boolean isAnimationEnabled() {
        return this.animationEnabled;
    }


    private boolean isChinese() {
        String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (lang.equals("zh")) {
            return true;
        }
        return false;
    }

    /**
     * Matches the ×10 written into setSecProgress and setSecMaxProgress. The values round-trip
     * only while all three agree.
     */
    private int getSecScale() {
        return 10;
    }


    public int getCricleColor() {
        return circleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public synchronized int getMax() {
        return this.maxProgress;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getSecCurrentProgress() {
        return secCurrentProgress;
    }

    public int getSecMaxProgress() {
        return secMaxProgress;
    }

    public int getSecProgress() {
        return secProgress;
    }

    public int getSecRoundColor() {
        return secRoundColor;
    }

    public int getSecRoundProgressColor() {
        return secRoundProgressColor;
    }

    public int getSecTargetProgress() {
        return secTargetProgress;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public int getTargetProgress() {
        return this.targetProgress;
    }

    public boolean getTextIsDisplay() {
        return this.textIsDisplay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the stored progress on attach, which clamps it again and starts the animation
        // from the displayed value.
        setProgress(this.progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the visible state draws anything; an invisible view skips the whole pass.
        if (this.getVisibility() != GONE && getVisibility() != INVISIBLE) {
            arcPaint.reset();
            arcPaint.setColor(circleColor); // 设置圆环的颜色
            arcPaint.setStrokeCap(Paint.Cap.ROUND); // 定义画笔的形状为圆弧
            arcPaint.setStyle(Paint.Style.STROKE); // 设置空心
            arcPaint.setStrokeWidth(roundWidth); // 圆环的宽度
            arcPaint.setAntiAlias(true); // 消除锯齿
            if (this.maxProgress > 0) {
                canvas.setDrawFilter(drawFilter);
                // Uses integer arithmetic: a target of 1250 with a max of 2500 gives 1250 × 270 /
                // 2500 = 135°, truncated to whole degrees.
                canvas.drawArc(progressRect, -225, targetProgress * 270 / maxProgress, false, arcPaint); // 根据进度画圆弧
            } else {
                // With a zero maximum the full background arc is drawn, avoiding the division.
                canvas.drawArc(progressRect, -225, 270, false, arcPaint);
            }
            // Style 0 draws the gradient arc, and drawTexts then draws the text. Style 1 draws a
            // filled wedge from 12 o'clock with a negative sweep, so it grows counter-clockwise
            // over a full 360°, and no text lines are drawn.
            switch (this.textStyle) {
                case 0:
                    this.progressPaint.setStyle(Paint.Style.STROKE);
                    this.progressPaint.setShader(this.sweepGradient);
                    if (this.maxProgress != 0) {
                        canvas.drawArc(progressRect, -225, displayProgress * 270.0f / maxProgress, false, this.progressPaint);
                        break;
                    }
                    break;
                case 1:
                    this.progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    this.progressPaint.setShader(this.sweepGradient);
                    if (this.progress != 0 && this.maxProgress != 0) {
                        canvas.drawArc(progressRect, -90.0f, this.displayProgress * -360.0f / this.maxProgress, true, this.progressPaint);
                        break;
                    }
                    break;
            }

            drawSecRing(canvas);
            drawTexts(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getVisibility() == GONE) return;
        // Paddings are removed first so the circle fits the content area, and the smaller side
        // sets its size.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int min = Math.min(width, height);
        // min / 2 is integer division, so an odd side of 301 gives a centre offset of 150.
        float centre = min / 2;
        this.center.x = getPaddingLeft() + centre;
        this.center.y = getPaddingTop() + centre;
        // Keeps the ring's half-stroke and the glow margin inside the square: min 400, roundWidth
        // 10 and blurRadius 39 give 200 − 5 − 39 = 156.
        this.radius = centre - this.roundWidth / 2.0f - blurRadius;
        this.progressRect.set(this.center.x - this.radius, this.center.y - this.radius, this.center.x + this.radius, this.center.y + this.radius);
        float drawOffset=(float)(Math.sqrt(2) * radius / 2);
        int w = getPaddingLeft() + min + getPaddingRight();
        // The height stops just below the arc ends rather than covering the full circle, since the
        // 90° gap at the bottom holds no stroke. With the numbers above, 200 + 110.3 + 39 + 5
        // gives 354 px plus padding.
        int h = (int) (getPaddingTop() + centre + drawOffset + blurRadius + roundWidth/2 + getPaddingBottom());
        setMeasuredDimension(w, h);
        this.progressPaint.setMaskFilter(this.blurMaskFilter);
        // Rebuilt on every measure because the gradient is anchored to the centre computed above.
        // The −270° rotation moves its 0° start from 3 o'clock to the bottom.
        this.sweepGradient = new SweepGradient(this.center.x, this.center.y, this.gradientColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-270, this.center.x, this.center.y);
        sweepGradient.setLocalMatrix(matrix);
        // Places the inner ring inside the outer ring's glow and stroke with a further 4 dp gap.
        // At density 2.75, 156 − 39 − 5 − 4 − 11 gives 97.
        secRadius = this.radius - this.blurRadius - this.roundWidth /2f - this.secRoundWidth/2f - dpToPx(4);
        this.secRect.set(this.center.x - this.secRadius, this.center.y - this.secRadius,
                this.center.x + this.secRadius, this.center.y + this.secRadius);
        // Text sizes scale with the inner radius; drawTexts may still shrink them further through
        // fitTextSize.
        this.bigTextSize = this.secRadius/5f ;
        this.secTextSize = this.secRadius/7f;
        this.smallTextSize = this.secRadius/ 5f;
        this.unitTextSize = this.secRadius/5f;
    }


    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }


    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }


    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("maxProgress not less than 0");
        }
        this.maxProgress = max;
        // Showing 0 again and replaying progress below clamps progress to the new maximum.
        // setMax(2500) with progress 3000 stores 2500 and animates up from 0.
        displayProgress = 0;
        targetProgress = max;
        setProgress(progress);
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("currentProgress not less than 0");
        }
        // Values above the maximum are clamped, not rejected.
        if (progress > this.maxProgress) {
            progress = this.maxProgress;
        }
        if (progress <= this.maxProgress) {
            this.progress = progress;
            // Animated over 3000 ms, or shown at once with a redraw when animation is off.
            if (isAnimationEnabled()) {
                startProgressAnimation(3000);
            } else {
                displayProgress = this.progress;
                postInvalidate();
            }
        }
    }


    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }


    /**
     * Sets the shown value directly, with no ×10 scaling and no redraw. A running animation
     * overwrites it on its next frame.
     */
    public void setSecCurrentProgress(int secProgress) {
        this.secCurrentProgress = secProgress;
    }

    public void setSecMaxProgress(int secMaxProgress) {
        // Stored in tenths to match getSecScale(). Inputs above Integer.MAX_VALUE / 10 overflow
        // and may be rejected as negative.
        secMaxProgress = secMaxProgress * 10;
        if (secMaxProgress < 0) {
            throw new IllegalArgumentException("secMaxProgress not less than 0");
        }
        this.secMaxProgress = secMaxProgress;
        // Resetting the shown value makes the replay below animate up from zero.
        this.secCurrentProgress = 0;
        this.secTargetProgress = secMaxProgress;
        // secProgress is already in tenths; setSecProgress scales its argument again.
        setSecProgress(this.secProgress / getSecScale());
    }


    /**
     * Takes whole units and stores tenths, clamped to secMaxProgress. With a maximum of 30 units
     * (300), setSecProgress(45) stores 300 and shows 30.
     */
    public void setSecProgress(int secProgress) {
        secProgress = secProgress * 10;
        if (secProgress < 0) {
            throw new IllegalArgumentException("secProgress not less than 0");
        }
        if (secProgress > this.secMaxProgress) {
            secProgress = this.secMaxProgress;
        }
        if (secProgress <= this.secMaxProgress) {
            this.secProgress = secProgress;
            if (isAnimationEnabled()) {
                // Lasts 2000 ms here, but the shared animation also replays the main ring from its
                // displayed value.
                startProgressAnimation(2000);
            } else {
                this.secCurrentProgress = secProgress;
                postInvalidate();
            }
        }
    }


    public void setSecRoundColor(int secRoundColor) {
        this.secRoundColor = secRoundColor;
    }


    public void setSecRoundProgressColor(int secRoundProgressColor) {
        this.secRoundProgressColor = secRoundProgressColor;
    }


    public void setSecTargetProgress(int secTargetProgress) {
        if (secTargetProgress < 0) {
            throw new IllegalArgumentException("secTargetProgress not less than 0");
        }
        // Stored unscaled, unlike the other secondary setters. The method then resets the shown
        // secondary value and replays secProgress from zero.
        this.secTargetProgress = secTargetProgress;
        this.secCurrentProgress = 0;
        // secProgress is in tenths, so it is divided back before setSecProgress scales it again.
        setSecProgress(secProgress / getSecScale());
    }


    public void setSuffix(String suffix) {
        this.suffix = suffix;
        postInvalidate();
    }


    public void setTargetProgress(int targetProgress) {
        if (targetProgress < 0) {
            throw new IllegalArgumentException("target not less than 0");
        }
        // Changes the background arc length, then replays progress from zero so the main arc
        // animates again.
        this.targetProgress = targetProgress;
        displayProgress = 0;
        setProgress(progress);
    }


    public void setTextIsDisplay(boolean textIsDisplay) {
        this.textIsDisplay = textIsDisplay;
    }
}
