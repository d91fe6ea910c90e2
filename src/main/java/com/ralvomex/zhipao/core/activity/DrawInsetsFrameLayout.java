/*
 * FrameLayout that remembers the system window insets it receives and paints one drawable into the
 * four inset strips (top, bottom, left, right), so content can sit inside the insets over a
 * coloured band. The drawable comes from the first DrawInsetsFrameLayout styleable attribute;
 * drawing stays off until insets arrive and a drawable exists. Each inset change copies the
 * insets, schedules a redraw and notifies an optional callback.
 */
package com.ralvomex.zhipao.core.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvomex.zhipao.R;

public class DrawInsetsFrameLayout extends FrameLayout {

    private Drawable backgroundDrawable;
    private Rect lastInsets;
    private Rect tempBounds = new Rect();
    private InsetsCallback insetsCallback;

    public DrawInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public DrawInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public DrawInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Reads attribute index 0 as the strip drawable and recycles the array; drawing is switched
     * off until fitSystemWindows supplies insets.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DrawInsetsFrameLayout, defStyle, 0);
        if (attributes == null) return;
        backgroundDrawable = attributes.getDrawable(0);
        attributes.recycle();
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps a private copy, so later changes to the caller's Rect do not move the strips.
        this.lastInsets = new Rect(insets);
        setWillNotDraw(backgroundDrawable == null);
        // postInvalidateOnAnimation needs API 16 and syncs the redraw with the next frame; older
        // versions fall back to postInvalidate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        // Returning true consumes the insets, so child views do not apply them.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setting the callback lets the drawable's own invalidations redraw this view; it is
        // cleared on detach so the drawable holds no reference afterwards.
        if (backgroundDrawable != null) backgroundDrawable.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundDrawable != null) backgroundDrawable.setCallback(null);
    }

    /**
     * Example: 1080x1920 with insets top 75, bottom 144, left and right 0 paints 0,0-1080,75 and
     * 0,1776-1080,1920, and the side strips have zero width. Side strips span only between top and
     * bottom so the corners are not painted twice.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (lastInsets != null && backgroundDrawable != null) {
            tempBounds.set(0, 0, width, lastInsets.top);
            backgroundDrawable.setBounds(tempBounds);
            backgroundDrawable.draw(canvas);
            tempBounds.set(0, height - lastInsets.bottom, width, height);
            backgroundDrawable.setBounds(tempBounds);
            backgroundDrawable.draw(canvas);
            tempBounds.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            backgroundDrawable.setBounds(tempBounds);
            backgroundDrawable.draw(canvas);
            tempBounds.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            backgroundDrawable.setBounds(tempBounds);
            backgroundDrawable.draw(canvas);
        }

    }

    /**
     * The callback receives the insets passed to fitSystemWindows, not the stored copy; pass null
     * to stop notifications.
     */
    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
        void onInsetsChanged(Rect insets);
    }

}
