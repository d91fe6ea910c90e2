/*
 * Plain Activity counterpart of the BLE base: it provides the same single loading dialog with a
 * minimum-display dismiss, female and male avatar image options, and horizontal push transitions
 * on start and finish, with no action bar or Bluetooth handling. showLoading records the show time
 * with SystemClock.uptimeMillis, and delayedDismissLoading uses that to post a deferred dismiss
 * through a handler. Subclasses extend onCreate for their own content.
 */
package com.ralvomex.zhipao.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.widget.toast.CustomToast;

public class BaseDialogActivity extends Activity {

	private Dialog loadingDialog;

	public DisplayImageOptions femaleOptions;
	public DisplayImageOptions maleOptions;

	/**
	 * Builds two avatar option sets that differ only in placeholder drawable; both cache in memory
	 * and on disk and apply EXIF orientation.
	 */
	public BaseDialogActivity() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.head_female1);
		builder.showImageForEmptyUri(R.drawable.head_female1);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);

		femaleOptions = builder.build();
		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.showImageOnLoading(R.drawable.head_male1);
		builder2.showImageForEmptyUri(R.drawable.head_male1);
		builder2.cacheInMemory(true);
		builder2.cacheOnDisk(true);
		builder2.considerExifParams(true);
		maleOptions = builder2.build();
	}

	private void setForeground(boolean foreground) {
	}

	/**
	 * Private, so the dialog is closed only by showLoading replacing it or by the handler after
	 * delayedDismissLoading.
	 */
	private void dismissLoading() {

		if (loadingDialog != null) {

			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Same construction as in the BLE base: the loading animation starts before the dialog is
	 * shown, and the dialog is non-cancelable until showLoading passes a listener.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.loading_dialog, null);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		final ImageView spaceshipImage = (ImageView) v
				.findViewById(R.id.img);
		final TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation_custom);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;

	}

	/**
	 * Example: shown at uptime 2000, called at 2400, so delta is 400 and the delay is 1000 - 2400
	 * + 2000 = 600, closing near 3000; after more than 1000 ms the dismiss is sent at once.
	 */
	public void delayedDismissLoading() {
		long delta = SystemClock.uptimeMillis() - lastDialogTime;
		if (delta > 1000)
			handler.sendEmptyMessage(0);
		else
			handler.sendEmptyMessageDelayed(0, 1000-SystemClock.uptimeMillis() + lastDialogTime);
	}

	public void showLoading(int msgId) {
		showLoading(getString(msgId));
	}

	public void showLoading(int msgId, DialogInterface.OnCancelListener cancelListener) {
		showLoading(getString(msgId), cancelListener);
	}

	public void showLoading(CharSequence msg) {
		showLoading(msg, null);
	}

	/**
	 * Message 0 triggers the dismiss; other message codes are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0)
				dismissLoading();
			return false;
		}
	});
	/**
	 * Uptime since boot, so wall-clock changes do not distort the delay math.
	 */
	private long lastDialogTime = 0l;
	/**
	 * Replaces any open dialog; it is cancelable by back only when a listener is supplied and
	 * never by outside touches.
	 */
	public void showLoading(CharSequence msg, DialogInterface.OnCancelListener cancelListener) {

		dismissLoading();
		loadingDialog = createLoadingDialog(this, msg + "");
		loadingDialog.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			loadingDialog.setOnCancelListener(cancelListener);
			loadingDialog.setCancelable(true);
		}

		loadingDialog.show();
		lastDialogTime = SystemClock.uptimeMillis();
	}

	public MyApplication getMyApp() {
		return (MyApplication) getApplication();
	}

	/**
	 * Cancels the current custom toast so the new tip replaces it instead of queuing.
	 */
	protected void showToastById(int msgId){
		CustomToast.cancelCurrent();
		TipHelper.showTip(BaseDialogActivity.this, getText(msgId));
	}

	/**
	 * Push-right exit animation, the reverse of startActivity's push-left.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * on pause
	 */
	@Override
	protected void onPause() {
		setForeground(false);
		super.onPause();
	}

	/**
	 * on resume
	 */
	@Override
	protected void onResume() {
		setForeground(true);
		super.onResume();
	}

	/**
	 * Every launch from this activity slides left.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
