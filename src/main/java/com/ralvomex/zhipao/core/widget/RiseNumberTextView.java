/*
 * Animates its text counting up from zero to a target. Callers pick a mode with withFloatValue
 * (one decimal number) or withTimeValues (two integers shown as "a:b"), may set withDuration, then
 * call start(). state is 1 while an animation runs, which makes start() a no-op until an update
 * listener sees the fraction reach 1, resets state to 0 and calls the OnEndListener if one is set.
 * format is shared by all modes and replaced by the time mode, so its pattern depends on which
 * mode ran last.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

public class RiseNumberTextView extends AppCompatTextView implements TouchCallback {
    private float startValue;
    private float targetValue;
    /**
     * 0 means idle and 1 means animating; isRunning is its only reader.
     */
    private int state = 0;
    private DecimalFormat format = new DecimalFormat("##0.00");
    private long duration = 1500;

    /**
     * 1 selects the int animation, 2 the float and 3 the time mode; the default is 2.
     */
    private int animationMode = 2;
    private OnEndListener endListener = null;
    private ValueAnimator firstAnimator = null;
    private ValueAnimator secondAnimator = null;
    private int firstTarget = 0;
    private int secondTarget = 0;
    private int firstValue = 0;
    private int secondValue = 0;


    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startFloatAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value goes through its string form before formatting. format starts as, and
                // onFinishInflate sets, "##0.00" (e.g. 3.5 → "3.50"); startTimeAnimation replaces it.
                RiseNumberTextView.this.setText(format.format(Float.parseFloat(animation.getAnimatedValue().toString())));

                // This check on each update is what ends a run; without the reset, start() would
                // stay blocked.
                if (animation.getAnimatedFraction() >= 1) {
                    RiseNumberTextView.this.state = 0;

                    if (null != RiseNumberTextView.this.endListener) {
                        RiseNumberTextView.this.endListener.onEnd();
                    }
                }

            }
        });
        animator.start();
    }

    private void startIntAnimation() {
        // The casts truncate, so a target of 3.9 animates from 0 to 3.
        ValueAnimator animator = ValueAnimator.ofInt((int) startValue, (int) targetValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RiseNumberTextView.this.setText(animation.getAnimatedValue().toString());

                if (animation.getAnimatedFraction() >= 1) {
                    RiseNumberTextView.this.state = 0;
                    if (null != RiseNumberTextView.this.endListener) {
                        RiseNumberTextView.this.endListener.onEnd();
                    }
                }
            }
        });
        animator.start();
    }

    public RiseNumberTextView withFloatValue(float end) {
        targetValue = end;
        this.animationMode = 2;
        // Float mode always counts up from 0.
        this.startValue = 0;

        return this;
    }
    public RiseNumberTextView withTimeValues(int first, int second) {
        this.animationMode = 3;
        firstTarget = first;
        secondTarget = second;
        firstValue = 0;
        secondValue = 0;
        return this;
    }

    public RiseNumberTextView withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isRunning() {
        return state == 1;
    }

    public void startTimeAnimation() {
        // Overrides any withDuration value, and the new value stays for later runs.
        duration = 2000;
        firstAnimator = ValueAnimator.ofInt(0, firstTarget);
        firstAnimator.setDuration(duration);

        secondAnimator =  ValueAnimator.ofInt(0, secondTarget);
        secondAnimator.setDuration(duration);

        // "##00" pads to at least two digits, so 5 becomes "05" and 123 stays "123".
        format = new DecimalFormat("##00");
        // Set here as well as in start() because this method is public and can be called directly,
        // which skips start's isRunning check.
        state = 1;

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == firstAnimator) {
                    firstValue = Integer.parseInt(firstAnimator.getAnimatedValue().toString());
                    // Each animator updates only its own half of the text; the other half reuses
                    // its last stored value, which is zero until its first update.
                    setText(format.format(firstValue) + ":" + format.format(secondValue));

                    if (firstAnimator.getAnimatedFraction() >= 1) {
                        state = 0;
                        // Each animator clears state and calls the listener on its own when it
                        // finishes.
                        if (null == endListener) return;
                        endListener.onEnd();
                    }
                } else if (animation == secondAnimator) {
                    secondValue = Integer.parseInt(secondAnimator.getAnimatedValue().toString());
                    setText(format.format(firstValue) + ":" + format.format(secondValue));
                    if (secondAnimator.getAnimatedFraction() >= 1) {
                        state = 0;
                        if (null == endListener) return;
                        endListener.onEnd();
                    }
                }


            }
        };

        firstAnimator.addUpdateListener(updateListener);
        secondAnimator.addUpdateListener(updateListener);

        //both animators start at the same time
        firstAnimator.start();
        secondAnimator.start();
    }



    public void start() {
        if (!isRunning()) {
            state = 1;
            if(animationMode == 1) {
                startIntAnimation();
            }else if(animationMode == 2) {
                startFloatAnimation();
            }else if(animationMode == 3) {
                startTimeAnimation();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resets the decimal pattern after XML inflation, matching the field initializer.
        format = new DecimalFormat("##0.00");
    }

    public void setOnEnd(OnEndListener callback) {
        this.endListener = callback;
    }

    public interface OnEndListener {
        void onEnd();
    }
}
