/*
 * Shows an AlertDialog with a loading layout and a text message. Each call to show builds a new
 * dialog and first dismisses any open one, so at most one exists at a time; dismiss drops the
 * reference so that isShowing and show see no dialog. Every dismissal, including one made through
 * dismiss(), is passed to dismissListener when one is set.
 */
package com.ralvomex.zhipao.core.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

public class LoadingDialog implements DialogInterface.OnDismissListener {
    private Activity activity;
    /**
     * Both flags default to false and are applied to every new dialog, so as written the back key
     * and outside taps cannot cancel it.
     */
    private boolean canceledOutside;
    private boolean cancelable;
    private String message = "";
    private AlertDialog dialog;
    private DismissListener dismissListener;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes isShowing return false and makes the next show build a
            // new dialog.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(CharSequence message) {
        // This dismisses and clears any open dialog, so the following null check always passes.
        if (dialog != null) {
            dismiss();
        }
        if (dialog == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.loading, null);
            TextView textView = (TextView) v.findViewById(R.id.loading_message);
            textView.setText(message);
            dialog = new AlertDialog.Builder(activity, R.style.LoadingDialog)
                    .create();
            // The listener is set on each new dialog, so dismissals made by the code and by the
            // user both reach onDismiss.
            dialog.setOnDismissListener(this);
            dialog.setView(v);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOutside);
            dialog.show();
        }
    }

    /**
     * Uses the stored message, which is an empty string if setMessage was never called.
     */
    public void showWithMessage() {
        show(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
