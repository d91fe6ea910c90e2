/*
 * Shows a dialog from a layout prompting the user to enable GPS. createDialog must run before show
 * or dismiss, which do nothing without it. Confirm only calls the listener; closing the dialog is
 * up to that listener.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralvomex.zhipao.R;

public class GpsDialog {
	
	/** 提示框 */
	private AlertDialog dialog;
	/** 页面指针 */
	private Activity activity;
	/**
	 * If this is null, the confirm button does nothing.
	 */
	private ConfirmListener listener;
	
	public GpsDialog(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 绑定按钮
	 */
	private void bindButtons(View view) {
		// The inflated layout must contain cancel_btn and confirm_btn.
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return ;
				}
				listener.onConfirm();
			}
		});
	}

	/**
	 * 取消提示框
	 */
	public void dismiss() {
		if (dialog == null) {
			return ;
		}
		dialog.dismiss();
	}
	
	/**
	 * 页面指针
	 */
	private Activity getActivity() {
		return activity;
	}
	
	/**
	 * 设置确认按钮点击事件监听
	 */
	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * 创建提示框
	 */
	public void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gps_location, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		bindButtons(view);
	}
	
	/**
	 * 显示提示框
	 */
	public void show() {
		// This returns early if createDialog has not been called.
		if (dialog == null) {
			return ;
		}
		// A dialog already on screen is dismissed before being shown again.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// The dialog is not shown for an activity that is finishing.
		if (getActivity().isFinishing()) {
			return;
		}
		dialog.show();
	}
	
	public interface ConfirmListener {
		void onConfirm();
	}
}
