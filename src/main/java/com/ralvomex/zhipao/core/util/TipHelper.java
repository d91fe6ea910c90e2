/*
 * Shows one centered error toast at a time; tapping it dismisses it.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.view.View;

import com.ralvomex.zhipao.core.widget.toast.CustomToast;
import com.ralvomex.zhipao.core.widget.toast.ToastGravity;
import com.ralvomex.zhipao.core.widget.toast.ToastType;

public class TipHelper {

	public static void showTip(final Activity context, CharSequence text) {
        // Existing custom toasts are cancelled first, so repeated tips replace each other instead
        // of stacking.
        CustomToast.cancelAll();
        final CustomToast customToast = CustomToast.make(context, text, ToastType.ERROR);
        customToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customToast.dismiss();
            }
        });
        customToast.setGravity(ToastGravity.CENTER);
        customToast.show();
	}
}
