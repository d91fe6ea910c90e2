/*
 * Maps each toast kind to a colour resource id, which is resolved to an actual colour when the
 * toast is built.
 */
package com.ralvomex.zhipao.core.widget.toast;

import com.ralvomex.zhipao.R;

/**
 * Kind of a CustomToast; it gives the toast its background colour.
 */
public enum ToastType {
    ERROR(R.color.toast_error_bg);

    private final int colorRes;

    ToastType(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
