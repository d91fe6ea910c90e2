/*
 * Turns flings on the view into OnGestureChangedListener callbacks that carry an orientation (0
 * vertical, 1 horizontal) and a signed count of notches. Each notch is twice the system touch
 * slop. onTouchEvent feeds every event to a GestureDetector that reports back to this view. Only
 * onFling produces callbacks, and upward and rightward flings give positive counts.
 */
package com.ralvomex.zhipao.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GestureView extends View implements GestureDetector.OnGestureListener {

    public static interface OnGestureChangedListener {

        void onGestureChanged(int orientation, int notches);
    }

    private GestureDetector gestureDetector;
    private int gestureThreshold;

    private OnGestureChangedListener onGestureChangedListener;

    public GestureView(Context context) {
        super(context);
        initGesture();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGesture();
    }

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initGesture();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GestureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGesture();
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(getContext(), this);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Doubling the scaled touch slop sets the notch size: a slop of 16 px gives 32 px per
        // notch.
        gestureThreshold = configuration.getScaledTouchSlop() * 2;
    }

    private void dispatchGesture(int orientation, float distance) {
        if (getOnGestureChangedListener() == null) {
            return;
        }

        // Truncation toward zero keeps the sign: with 32 px notches, an upward fling of 100 px
        // gives 3 and a downward one gives −3.
        int notches = (int) (distance / gestureThreshold);
        // Only two or more notches in either direction are reported; a 60 px fling gives 1 and is
        // dropped.
        if (Math.abs(notches) > 1) {
            getOnGestureChangedListener().onGestureChanged(orientation, notches);
        }
    }

    public OnGestureChangedListener getOnGestureChangedListener() {
        return onGestureChangedListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true only when a listener is set makes the detector keep following the gesture
        // up to onFling. Without a listener the event falls through to super.onTouchEvent.
        return getOnGestureChangedListener() != null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The dominant velocity axis decides the orientation, and equal speeds count as
        // horizontal.
        if (Math.abs(velocityY) > Math.abs(velocityX)) { // vertical
            dispatchGesture(0, e1.getY() - e2.getY());
        } else { // horizontal
            dispatchGesture(1, e2.getX() - e1.getX());
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the View's own handling when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setOnGestureChangedListener(OnGestureChangedListener onGestureChangedListener) {
        this.onGestureChangedListener = onGestureChangedListener;
    }
}
