/*
 * Builds the app's prompt dialogs from CommonDialogBuilder, each with the tip title, DialogStyle
 * theme and touch-outside dismissal turned off. They differ in message, in whether back can cancel
 * them, and in their buttons.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.widget.CommonDialog;
import com.ralvomex.zhipao.core.widget.CommonDialog.CommonDialogBuilder;

public class DialogFactory {

	/**
	 * The dialog cannot be cancelled and has one button with no listener.
	 */
	public static Dialog createNoBluetoothDialog(Context context) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.bt_has_no_bt_message);
        builder.setThemeResId(R.style.DialogStyle);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(R.string.dialog_i_known, null);
        return builder.create();
	}
	
	/**
	 * Resolves the string first, then shares createMessageDialog's progress layout.
	 */
	public static Dialog createDialogByResId(Context context, int resId, DialogInterface.OnClickListener listener) {
		return createMessageDialog(context, context.getString(resId), listener);
	}

	public static Dialog createWaitingDialog(Context context, DialogInterface.OnClickListener listener) {
		return createDialogByResId(context, R.string.waiting_init_devices, listener);
	}

    /**
     * Besides building the dialog, this immediately shows the same message as a toast, even if the
     * dialog is never shown.
     */
    public static Dialog createTipDialog(Context context, String message) {
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(message);

        builder.setThemeResId(R.style.DialogStyle);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(android.R.string.ok, null);
        CommonDialog dialog =  builder.create();
        ToastUtil.showText(context,message);
        return dialog;
    }

	/**
	 * The dialog shows a progress indicator and has no buttons, so back is the only way to cancel
	 * it.
	 */
	public static Dialog createMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(message);

        builder.setThemeResId(R.style.DialogStyle);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setShowProgress(true);
        return builder.create();
	}

	/**
	 * Only the positive button runs the listener; the negative button just closes the dialog.
	 */
	public static Dialog createStateOffDialog(Context context, DialogInterface.OnClickListener listener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.bt_state_off_message);
        
        builder.setThemeResId(R.style.DialogStyle);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(R.string.dialog_yes, listener);
        builder.setNegativeButton(R.string.dialog_no, null);
        return builder.create();
	}
}
