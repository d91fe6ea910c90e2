/*
 * Shows short messages as coloured, rounded labels added to an activity's content frame. One
 * static queue is shared, so at most one toast is on screen across all activities. show displays a
 * toast at once when nothing is current and queues it otherwise. dismiss, whether called by the
 * timer, cancelCurrent or a caller, removes the view, clears current and displays the next queued
 * toast. The shared state has no locking. View changes belong on the main thread, where the
 * timeout also runs.
 */
package com.ralvomex.zhipao.core.widget.toast;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * A toast drawn inside the activity's own window, over its content. Toasts are shown one at a
 * time: show() queues a toast behind the one on screen, and each stays for DURATION_MS unless
 * dismissed sooner.
 */
public class CustomToast {

    private static final long DURATION_MS = 2000;

    /**
     * A main-looper handler, so the timeout runs on the UI thread whichever thread created the
     * toast.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Toasts waiting to be shown, in the order show was called. show keeps each toast in the queue
     * at most once.
     */
    private static final LinkedList<CustomToast> queue = new LinkedList<CustomToast>();
    /**
     * The toast on screen, or null. Only display sets it and only dismiss clears it.
     */
    private static CustomToast current;

    private final Activity activity;
    private final TextView view;
    /**
     * Read when the toast is displayed. setGravity after show therefore still affects a queued
     * toast, but not one already on screen.
     */
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Each toast has its own Runnable, so removeCallbacks cancels only this toast's timer.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private CustomToast(Activity activity, CharSequence text, ToastType type) {
        this.activity = activity;
        // Sizes are in dp scaled by density. Example: at density 2, the padding is 32 px at the
        // sides and 20 px at top and bottom, and the corners are 16 px.
        float density = activity.getResources().getDisplayMetrics().density;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        int padH = (int) (16 * density), padV = (int) (10 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(activity.getResources().getColor(type.getColorRes()));
        background.setCornerRadius(8 * density);
        view.setBackground(background);
    }

    public static CustomToast make(Activity activity, CharSequence text, ToastType type) {
        return new CustomToast(activity, text, type);
    }

    /**
     * Removes the toast on screen; the next queued one, if any, follows.
     */
    public static void cancelCurrent() {
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * Removes the toast on screen and every queued one.
     */
    public static void cancelAll() {
        queue.clear();
        cancelCurrent();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setGravity(ToastGravity toastGravity) {
        gravity = toastGravity.getGravity();
    }

    public void show() {
        if (current == null) {
            display();
        } else if (current != this && !queue.contains(this)) {
            queue.add(this);
        }
    }

    /**
     * Takes this toast off the screen or out of the queue.
     */
    public void dismiss() {
        // A toast that is not on screen is only taken out of the queue. If it is in neither place,
        // nothing happens.
        if (current != this) {
            queue.remove(this);
            return;
        }
        // Cancelling the timer means a toast dismissed early does not get a second, late dismiss
        // call.
        handler.removeCallbacks(timeout);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        current = null;
        if (!queue.isEmpty()) {
            // The next toast gets its own full DURATION_MS, starting from now.
            queue.removeFirst().display();
        }
    }

    private void display() {
        current = this;
        // The toast goes into the activity's content frame, so it leaves with that activity's
        // window. The gravity reaches it through FrameLayout.LayoutParams, and 24 dp margins keep
        // it off the edges.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int margin = (int) (24 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(margin, margin, margin, margin);
        content.addView(view, lp);
        handler.postDelayed(timeout, DURATION_MS);
    }
}
