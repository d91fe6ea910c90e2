/*
 * Shows a centered dialog built from the prepare layout, whose text view displays a time string
 * given by the caller. Neither the back key nor a touch outside can cancel it.
 */
package com.ralvomex.zhipao.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

public class PrepareDialog extends Dialog {

    private TextView timeText;

    public PrepareDialog(Context context) {
        super(context, R.style.DialogStyle);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_prepare, null);
        this.setContentView(layout);
        timeText = (TextView) layout.findViewById(R.id.prepare_time_tv);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }

    public void showTime(String time) {
        // A null time neither updates the text nor shows the dialog.
        if (time != null) {
            timeText.setText(time);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
