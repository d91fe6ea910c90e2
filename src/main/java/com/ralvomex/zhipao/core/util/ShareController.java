/*
 * Shares a finished run's time, distance, calories and speed, together with a map snapshot, to one
 * of six social platforms. showShareSheet shows the platform buttons, and a click closes the sheet
 * and calls shareTo. While no snapshot path exists, shareTo parks the clicked view in pendingView
 * and asks MapSnapshotHelper for an image. onImageSaved stores the path and resumes shareTo with
 * the parked view, so later shares reuse that snapshot. A single dialog held in loadingDialog
 * covers both the snapshot wait and the platform share.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.baidu.mapapi.map.MapView;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.run.SportResultActivity;
import com.ralvomex.zhipao.core.snapshot.MapSnapshotHelper;

import app.network.ToastUtil;
import app.share.ShareCallback;
import app.share.ShareManager;
import app.share.ShareParams;

import ui.dialog.ActionSheetDialog;
import ui.dialog.SheetAnimation;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 分享
 * 
 * 
 */
public class ShareController implements View.OnClickListener, MapSnapshotHelper.SnapshotCallback {

	private MapView mapView;
	/**
	 * Created from mapView on first use by getScreenshotHelper.
	 */
	private MapSnapshotHelper screenshotHelper;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	private Activity activity;
	private ShareManager shareManager;
	private ActionSheetDialog shareSheet = null;
	/**
	 * Null until onImageSaved supplies a path; once it is set, shareTo stops requesting snapshots.
	 */
	private String imagePath = null;
	/**
	 * Holds the button clicked before a snapshot existed. onImageSaved shares to it, and canceling
	 * the loading dialog clears it so that no share starts late.
	 */
	private View pendingView;

	private double distance = 0;
	/**
	 * Run length in seconds, which the HhMmSs formatting, the *1000 passed to splitTime and the
	 * speed formula all assume.
	 */
	private long duration;
	private double calories;
	private Dialog loadingDialog;

	public ShareController(Activity activity, MapView mapView, double distance, long duration,  double calories) {
		this.mapView = mapView;
		this.activity = activity;
		this.distance = distance;
		this.duration = duration;
		this.calories = calories;
	}

	/**
	 * 创建加载提示对话框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	private Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation_custom);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		// Not cancelable here; showLoading turns canceling back on for its own dialog.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}

	private void bindShareButtons(View sheetView) {
		ImageButton wechat = (ImageButton) sheetView.findViewById(R.id.wechat);
		ImageButton wechatMoments = (ImageButton) sheetView.findViewById(R.id.wechat_moments);
		ImageButton qq = (ImageButton) sheetView.findViewById(R.id.qq);
		ImageButton wb = (ImageButton) sheetView.findViewById(R.id.wb);
		ImageButton facebook = (ImageButton) sheetView.findViewById(R.id.facebook);
		ImageButton twitter = (ImageButton) sheetView.findViewById(R.id.twitter);
		wechat.setOnClickListener(this);
		wechatMoments.setOnClickListener(this);
		qq.setOnClickListener(this);
		wb.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
	}

	/**
	 * 分享链接使用的语言
	 */
	private String getLanguage() {
		Locale locale = getActivity().getResources().getConfiguration().locale;
		// Any locale whose string begins with zh_ maps to zh_CN, whatever its region. A bare zh
		// and every other locale give en_.
		if (locale != null && locale.toString().startsWith("zh_")) {
			return "zh_CN";
		}
		return "en_";
	}

	private MapSnapshotHelper getScreenshotHelper() {
		if (screenshotHelper == null) {
			screenshotHelper = new MapSnapshotHelper(mapView);
		}
		return screenshotHelper;
	}

	/**
	 * Platform share events drive the loading dialog: onStart shows it and onFinish dismisses it,
	 * and onComplete calls onFinish itself after its toast.
	 */
	private ShareCallback shareCallback = new ShareCallback() {

		@Override
		public void onStart() {
			showLoading();
		}

		@Override
		public void onFinish() {
			dismissLoading();
		}

		@Override
		public void onError(Platform platform, int arg1, Throwable arg2) {
			arg2.printStackTrace();
			ToastUtil.showText(getActivity(), getActivity().getResources().getString(R.string.Share_failed));
		}

		@Override
		public void onCancel(Platform platform, int arg1) {
			ToastUtil.showText(getActivity(), getActivity().getResources().getString(R.string.Share_canceled));
		}

		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
			ToastUtil.showToast(getActivity(), R.string.Share_success);
			onFinish();
		}
	};

	private void shareTo(View view) {
		// On a click with no snapshot yet, remember the button and wait for onImageSaved to call
		// back in.
		if (imagePath == null) {
			pendingView = view;
			requestScreenshot();
			return;
		}

		// Cleared so that a repeated onImageSaved does not share a second time.
		pendingView = null;
		String shareTime = UnitFormat.formatSecondsHhMmSs(duration);
		// 时，分，秒
		int times[] = UnitFormat.splitTime(duration * 1000, 0);
		// Zero parts are left out, so times {0, 25, 0} give 25 followed by the minute unit. A run
		// whose parts are all zero gives an empty string.
		String timeStr = (times[0] > 0 ? times[0] + getActivity().getString(R.string.unit_run_time_hour) : "")
				+ (times[1] > 0 ? times[1] + getActivity().getString(R.string.unit_run_time_min) : "")
				+ (times[2] > 0 ? times[2] + getActivity().getString(R.string.unit_run_time_second) : "");
		Log.d(ShareController.class.getCanonicalName(), "shareItemClickListener: 分享 times = " + Arrays.toString(times) + " , timeStr = " + timeStr);
		String shareDistance = String.format(Locale.getDefault(), "%.2f", distance);
		String shareCalories = UnitFormat.formatOneDecimal(calories, RoundingMode.HALF_UP);

		// Distance per hour from seconds: 5.0 over 1800 s gives 10.0. A zero duration gives 0
		// instead of Infinity or NaN.
		double speed = duration == 0 ? 0 : distance * 3600 / duration;
		// Speed rounds with HALF_UP, as calories do.
		String shareSpeed = UnitFormat.formatOneDecimalRounded(speed, RoundingMode.HALF_UP);
		
		String shareText = getActivity().getString(R.string.share_content, timeStr, shareDistance + getApp().getDistanceUnit(), shareCalories, shareSpeed + getApp().getSpeedUnit());

		ShareParams shareParams = new ShareParams();
		shareParams.setTitle(getActivity().getString(R.string.app_name));// 标题
		shareParams.setSiteName(getActivity().getString(R.string.app_name));
		shareParams.setText(shareText);// 内容
		
		String currentDate = dateFormat.format(new Date());
		
		// Each value is passed through encodeShareParam. uid is 0 when nobody is logged in, and t
		// appends the current time so that each URL differs.
		String shareUrl = "http://treadmill.example/Sport/share_i.html?uid="+SportResultActivity.encodeShareParam(getApp().getUserSession().isLoggedIn() ? String.valueOf(getApp().getUserSession().getCurrentUser().getUserId()) : "0") 
				+ "&date="+SportResultActivity.encodeShareParam(currentDate)
				+ "&time="+SportResultActivity.encodeShareParam(shareTime) 
				+ "&timeStr="+SportResultActivity.encodeShareParam(timeStr)
				+ "&dis="+SportResultActivity.encodeShareParam(shareDistance) 
				+ "&cal="+SportResultActivity.encodeShareParam(shareCalories) 
				+ "&speed="+SportResultActivity.encodeShareParam(shareSpeed) 
				+ "&lan="+SportResultActivity.encodeShareParam(getLanguage())
				+ "&t="+System.currentTimeMillis();

		shareParams.setUrl(shareUrl);
		shareParams.setTitleUrl(shareUrl);
		shareParams.setImagePath(imagePath);
		shareParams.setImageUrl(null);
		shareParams.setShareType(4);

		// Checked just before dispatch; the loading dialog may still be up from the snapshot step,
		// so it is closed here too.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtil.showText(getActivity(), getActivity().getResources().getString(R.string.unopened_network));
			dismissLoading();
			return;
		}
		// A view id outside these six cases builds the params but shares nothing.
		switch (view.getId()) {
		case R.id.wb:
			getShareManager().shareSinaWeibo(shareParams, shareCallback);;
			break;
		case R.id.qq:
			getShareManager().shareQq(shareParams, shareCallback);
			break;
		case R.id.wechat:
			getShareManager().shareWechat(shareParams, shareCallback);
			break;
		case R.id.wechat_moments:
			getShareManager().shareWechatMoments(shareParams, shareCallback);
			break;
		case R.id.facebook:
			getShareManager().shareFacebook(shareParams, shareCallback);
			break;
		case R.id.twitter:
			getShareManager().shareTwitter(shareParams, shareCallback);
			break;
		}
	}

	/**
	 * 取消加载提示对话框
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Built on the first share and kept for later ones.
	 */
	private ShareManager getShareManager() {
		if (shareManager == null) {
			shareManager = new ShareManager(getActivity());
		}
		return shareManager;
	}

	private MyApplication getApp() {
		return (MyApplication) getActivity().getApplication();
	}

	public void dismissSheet() {
		if (shareSheet != null) {
			shareSheet.dismiss();
			shareSheet = null;
		}
	}

	private void requestScreenshot() {
		// The dialog stays up while the map snapshot is taken; onImageSaved or a cancel ends the
		// wait.
		showLoading();
		getScreenshotHelper().requestSnapshot(this);
	}

	private void showLoading() {
		// Closing any earlier dialog first keeps loadingDialog pointing at the one on screen, so
		// dismissLoading can reach it.
		dismissLoading();
		loadingDialog = createLoadingDialog(getActivity(), getActivity().getResources().getString(R.string.Sharing));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				if (d != null) {
					d.dismiss();
				}
				// With the parked button dropped, a snapshot that finishes after the cancel only
				// stores its path.
				pendingView = null;
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	@Override
	public void onImageSaved(Bitmap image, String path) {
		this.imagePath = path;
		// A null path is stored as well, so the next click asks for a fresh snapshot.
		if (path == null) {
			// The image could not be saved; asking for another snapshot here would loop.
			dismissLoading();
			ToastUtil.showText(getActivity(), getActivity().getResources().getString(R.string.Share_failed));
		} else if (pendingView != null) {
			shareTo(pendingView);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void showShareSheet() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View sheetView = inflater.inflate(R.layout.share_platform_layout, null);
		bindShareButtons(sheetView);

		// Each call builds a new sheet and replaces the stored reference, so dismissSheet closes
		// only the latest one.
		shareSheet = ActionSheetDialog.newInstance(getActivity(), true);
		SheetAnimation sheetAnimation = SheetAnimation.SlideBottom;
		shareSheet.setTitle(getActivity().getResources().getString(R.string.Share));
		shareSheet.setTitleColor("#FFFFFFFF");
		shareSheet.setDividerColor("#11000000");
		shareSheet.setMessageColor("#FFFFFFFF");
		shareSheet.setDialogColor("#FFa8a8a8");
		shareSheet.setCancelableOnTouchOutside(true);
		shareSheet.setDuration(400);
		shareSheet.setEffect(sheetAnimation);
		shareSheet.setCustomView(sheetView, getActivity());
		shareSheet.show();
	}

	@Override
	public void onClick(View view) {
		dismissSheet();
		shareTo(view);
	}
}
