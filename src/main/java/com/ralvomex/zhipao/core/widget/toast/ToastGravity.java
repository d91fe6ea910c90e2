/*
 * Maps each placement option to the android.view.Gravity flags used in the toast's layout params.
 * Only centring is offered.
 */
package com.ralvomex.zhipao.core.widget.toast;

import android.view.Gravity;

/**
 * Where a CustomToast sits in the activity's content area.
 */
public enum ToastGravity {
    CENTER(Gravity.CENTER);

    private final int gravity;

    ToastGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
