/*
 * Turns a long press into a stream of repeat callbacks. performLongClick records the press time,
 * zeroes the counter and posts repeatRunnable, which notifies the listener and reposts itself
 * every repeatInterval while the button stays pressed. A touch release, or a DPAD_CENTER or ENTER
 * key release, cancels the runnable and sends one last callback with count -1. lastPressTime also
 * serves as the "repeat active" flag: it is nonzero only between a long press and its release.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class RepeatImageButton extends ImageButton {

    /**
     * Delay in milliseconds between repeat callbacks, set to 500 in the constructor.
     */
    private long repeatInterval;
    private long lastPressTime;
    private int repeatCount;
    private OnRepeatListener listener;

    public RepeatImageButton(Context context) {
        this(context, null);
    }

    public RepeatImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        repeatInterval = 500;
        setFocusable(true);
        setLongClickable(true);
    }

    private void dispatchRepeat(boolean stopRepeat) {
        long now = SystemClock.elapsedRealtime();
        if (listener != null) {
            // Duration is the milliseconds since the long press, and the count runs 0, 1, 2 on
            // repeats. For example, the second repeat about 500 ms in gets a duration near 500 and
            // a count of 1. The final call passes -1 and leaves the counter unchanged.
            listener.onRepeat(this, now - lastPressTime,
                    stopRepeat ? -1 : repeatCount++);
        }
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            super.onKeyDown(keyCode, event);
            // Returns true whatever super returns, so these keys are always consumed on key down.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            removeCallbacks(repeatRunnable);
            // The guard stops a release without a prior long press from sending a stop callback,
            // and zeroing afterwards prevents a second one.
            if (lastPressTime != 0) {
                dispatchRepeat(true);
                lastPressTime = 0;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            removeCallbacks(repeatRunnable);
            if (lastPressTime != 0) {
                dispatchRepeat(true);
                lastPressTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        lastPressTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    public void setOnRepeatListener(OnRepeatListener listener) {
        this.listener = listener;
    }

    public interface OnRepeatListener {
        void onRepeat(View view, long duration, int repeatCount);
    }
    
    private Runnable repeatRunnable = new Runnable() {
        public void run() {
            dispatchRepeat(false);
            if (isPressed()) {
                postDelayed(this, repeatInterval);
            }
        }

    };
}
