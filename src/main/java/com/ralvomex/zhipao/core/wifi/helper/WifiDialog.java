/*
 * Wraps an Android Dialog around an inflated layout and reports the outcome through
 * WifiDialogListener. confirmed is reset on each show, set by the confirm button, and read by the
 * dismiss listener. onResult(true) therefore comes only when confirm was tapped before the dialog
 * closed, by whatever route it closed. setLayout must be called before show, and the layout must
 * contain both button ids.
 */
package com.ralvomex.zhipao.core.wifi.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvomex.zhipao.R;

/**
 * A small dialog built from the layout given to setLayout, whose confirm_btn and cancel_btn are
 * wired to the listener: confirm calls onConfirm (the caller dismisses), cancel closes the dialog.
 * When the dialog closes, onResult tells whether it was confirmed.
 */
public class WifiDialog {
    private final Activity activity;
    private int layoutRes;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private WifiDialogListener listener;
    private Dialog dialog;
    private boolean confirmed;

    public WifiDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before show. The width goes to the dialog window, and the height always wraps
     * its content.
     */
    public void setLayout(int layoutRes, int width) {
        this.layoutRes = layoutRes;
        this.width = width;
    }

    public void setListener(WifiDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Inflated without a parent, because the Dialog supplies the window it goes into.
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onConfirm, so a dismiss from inside onConfirm already reports true.
                // The dialog itself stays open.
                confirmed = true;
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. onResult then reports false unless confirm was
                // tapped earlier.
                dismiss();
            }
        });
        // Reset on every show, so a confirmation from an earlier showing does not carry over.
        confirmed = false;
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        // The window size is set after setContentView, on the dialog's own window.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onResult(confirmed);
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface WifiDialogListener {
        void onConfirm();

        void onResult(boolean status);
    }
}
