/*
 * Shows the figures of a finished workout (time, calories, distance), stores the workout as a
 * local record marked not uploaded, and lets the user share a summary to social platforms. The
 * figures arrive as Intent extras and are read in loadResultData, which initViews calls after it
 * has looked up the animated number views, so those views exist before they are filled. Sharing
 * goes from the share button to an action sheet, then to ShareClickListener, which builds the text
 * and link, then to ShareManager, whose callbacks in ShareListener close the sheet and show or
 * hide the loading dialog. The screen also listens for machine state reports and closes itself
 * when a new run starts.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.UploadSportDataDao;
import com.ralvomex.zhipao.core.util.NetworkUtils;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.widget.RiseNumberTextView;

import app.network.ActivityHelper;
import app.network.ToastUtil;
import app.share.ShareCallback;
import app.share.ShareManager;
import app.share.ShareParams;

import ui.dialog.ActionSheetDialog;
import ui.dialog.SheetAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SportResultActivity extends BaseBleActivity implements SportDataReceiver.SportDataListener {
    private RiseNumberTextView timeValue;
    private RiseNumberTextView caloriesValue;
    private RiseNumberTextView distanceValue;

    private ImageView timeIcon;
    private ImageView caloriesIcon;
    private ImageView distanceIcon;

    private AnimationDrawable timeAnimation, caloriesAnimation, distanceAnimation;

    private ShareManager shareHelper;
    private ActionSheetDialog dialog;
    private SportDataReceiver dataReceiver;
    /**
     * Workout duration in milliseconds: it is formatted with formatMillis helpers, stored divided
     * by 1000 and used as the divisor in the speed formula.
     */
    private long timeLength;
    private double distance, calories;
    private TextView distanceUnitView;
    private String startTime, endTime;
    @SuppressWarnings("unused")
	private int userId;
    private MachineType deviceType;
    /**
     * Set when a QQ share starts, so onResume can hide the loading dialog on return to this
     * screen; no shown code clears it again.
     */
    private boolean waitingForQqShare;

    public SportResultActivity() {
        super();
        distance = 0.0;
        startTime = "";
        dataReceiver = null;
        waitingForQqShare = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        ActivityHelper.setup(this);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only at the end of loadResultData, so it is still null if that
        // method never reached that point.
        if (dataReceiver != null) {
            dataReceiver.unregister(this);
        }
    }

    private void dismissSharePanel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private ShareManager getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        return shareHelper;
    }

    private String getLanguageCode() {
        Locale locale = getResources().getConfiguration().locale;
        // Only the locale string prefix is checked, so zh_TW also yields "zh_CN", while a bare
        // "zh" with no region, or any other language, yields "en_".
        if (locale != null && locale.toString().startsWith("zh_")) {
            return "zh_CN";
        }
        return "en_";
    }

    private void loadResultData() {
        Intent intent = getIntent();
        deviceType = (MachineType) intent.getSerializableExtra("deviceType");
        distance = intent.getDoubleExtra("distance", 0.0);
        timeLength = intent.getLongExtra("timeLength", 0L);
        calories = intent.getDoubleExtra("calori", 0.0);

        // The time view is fed two integers split on ":", so this needs the formatted string to
        // have at least two colon-separated numeric parts; the first goes in as the first value
        // and the second as the second.
        String timeStr = UnitFormat.formatMillisMinSecShort(timeLength);
        String[] valueArray = timeStr.split(":");
        timeValue.withTimeValues(Integer.parseInt(valueArray[0]), Integer.parseInt(valueArray[1]));
        timeValue.withDuration(2000L);
        timeValue.start();

        try {
            String caloriStr = UnitFormat.formatOneDecimal(calories, RoundingMode.HALF_UP);
            if (!TextUtils.isEmpty(caloriStr)) {
                // Commas become dots so Float.parseFloat accepts output written with a comma
                // decimal separator, for example "12,5" becomes 12.5; an empty string or a parse
                // failure falls back to the raw double cast to float.
                caloriesValue.withFloatValue(Float.parseFloat(caloriStr.replaceAll(",", ".")));
            } else {
                caloriesValue.withFloatValue((float) calories);
            }
        } catch (Exception e) {
            e.printStackTrace();
            caloriesValue.withFloatValue((float) calories);
        }
        caloriesValue.withDuration(2000L);
        caloriesValue.start();

        try {
            // Same path as calories but with two decimals, so 3.456 shows as 3.46 with HALF_UP.
            String distanceStr = UnitFormat.formatTwoDecimal(distance, RoundingMode.HALF_UP);
            if (!TextUtils.isEmpty(distanceStr)) {
                distanceValue.withFloatValue(Float.parseFloat(distanceStr.replaceAll(",", ".")));
            } else {
                distanceValue.withFloatValue((float) distance);
            }
        } catch (Exception e) {
            e.printStackTrace();
            distanceValue.withFloatValue((float) distance);
        }
        distanceValue.withDuration(2000L);
        distanceValue.start();

        // endTime is the current time to the second; parsing it back drops the milliseconds, and
        // subtracting the duration gives startTime, so a 90000 ms run yields a startTime 90
        // seconds before endTime. On a parse failure startTime keeps its earlier value, the empty
        // string from the constructor.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endTime = format.format(new Date());
        try {
            Date date = format.parse(endTime);
            date.setTime(date.getTime() - timeLength);
            startTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A user who is not logged in is stored with user id 0. The record must be saved after
        // startTime and endTime are set, because saveSportRecord copies them.
        if (((MyApplication) getApplication()).getUserSession().isLoggedIn()) {
            userId = getMyApp().getUserSession().getCurrentUser().getUserId();
            saveSportRecord(userId);
        } else {
            saveSportRecord(0);
        }
        // Registration comes last, so state reports can close the screen only after the record has
        // been saved.
        dataReceiver = new SportDataReceiver(this);
        dataReceiver.register(this);
    }

    /**
     * Writes the launcher icon as a PNG into the external cache directory and returns its path,
     * for use as the share image. An existing file is reused without rewriting; null is returned
     * if the file cannot be opened. The cast requires the icon resource to be a bitmap drawable.
     */
    private String saveShareImage() {
        FileOutputStream fos = null;
        String filePath = null;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        File targetFile = new File(getExternalCacheDir(), "share_img.png");
        if (targetFile.exists()) {
            return targetFile.getAbsolutePath();
        }
        try {
            fos = new FileOutputStream(targetFile.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            filePath = targetFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    private void showSharePanel(View view, Context context, int titleResId) {
        // The dialog is kept in the field so dismissSharePanel can close it once sharing starts.
        dialog = ActionSheetDialog.newInstance(context, true);
        SheetAnimation animation = SheetAnimation.SlideBottom;
        dialog.setTitle(getResources().getString(titleResId));
        dialog.setTitleColor("#FFFFFFFF");
        dialog.setDividerColor("#11000000");
        dialog.setMessageColor("#FFFFFFFF");
        dialog.setDialogColor("#FFa8a8a8");
        dialog.setCancelableOnTouchOutside(true);
        dialog.setDuration(400);
        dialog.setEffect(animation);
        dialog.setCustomView(view, context);
        dialog.show();
    }

	// URL-encodes the value, Base64-encodes it (URL-safe, no line wrap) and URL-encodes the result again.
	public static String encodeShareParam(String param) {
        if (param == null) {
            return null;
        }
        return URLEncoder.encode(Base64.encodeToString(URLEncoder.encode(param).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
    }

    private void saveSportRecord(int userId) {
        UploadSportData upSport = new UploadSportData();
        // Nothing is stored when the machine type is missing or unknown.
        if (deviceType == null || deviceType.isUnknown()) {
            return;
        }
        System.out.println("userId=" + userId);
        upSport.setCalori(calories);
        double distanceKm = distance;
        // The stored distance is always in kilometres: with imperial units on, the shown value is
        // divided by KM_TO_MILE first.
        if (getMyApp().isImperialUnit()) {
            distanceKm /= UnitFormat.KM_TO_MILE;
        }
        upSport.setDistance(distanceKm);
        upSport.setDeviceType(deviceType.toString());
        upSport.setStartTime(startTime);
        upSport.setEndTime(endTime);
        upSport.setUserId(userId);
        // Stored in whole seconds; integer division drops the remainder, so 90500 ms becomes 90.
        upSport.setTimeLength(timeLength / 1000L);
        upSport.setUpload(false);
        upSport.setUserId(userId);
        UploadSportDataDao dao = new UploadSportDataDao(this);
        dao.insertRecord(upSport);
        dao.release();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The custom action bar view must already hold a left_box with a left_text child, used
        // here as a "Return" label.
        View leftTextView = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
        leftTextView.setVisibility(View.VISIBLE);
        TextView leftTextTv = (TextView) leftTextView.findViewById(R.id.left_text);
        leftTextTv.setVisibility(View.VISIBLE);
        leftTextTv.setText(getResources().getString(R.string.Return));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // These lookups rely on the activity_sport_result layout that initData sets having been
        // set already.
        timeValue = (RiseNumberTextView) findViewById(R.id.timeValue);
        caloriesValue = (RiseNumberTextView) findViewById(R.id.caloriesValue);
        distanceValue = (RiseNumberTextView) findViewById(R.id.distanceValue);

        timeIcon = (ImageView) findViewById(R.id.icon_time);
        timeIcon.setImageResource(R.drawable.time_result_animation);
        timeAnimation = (AnimationDrawable) timeIcon.getDrawable();
        // Each icon gets an AnimationDrawable that is stopped at once, so it shows a still first
        // frame.
        timeAnimation.stop();

        caloriesIcon = (ImageView) findViewById(R.id.icon_calories);
        caloriesIcon.setImageResource(R.drawable.kcal_result_animation);
        caloriesAnimation = (AnimationDrawable) caloriesIcon.getDrawable();
        caloriesAnimation.stop();

        distanceIcon = (ImageView) findViewById(R.id.icon_distance);
        distanceIcon.setImageResource(R.drawable.distance_result_animation);
        distanceAnimation = (AnimationDrawable) distanceIcon.getDrawable();
        distanceAnimation.stop();
        // Must follow the three number-view lookups above, because loadResultData starts their
        // animations right away.
        loadResultData();
        distanceUnitView = (TextView) findViewById(R.id.distance_unite_tv);
        distanceUnitView.setText(getMyApp().getDistanceUnit());
    }

    @Override
    public void initData() {
        super.initData();

        setContentView(R.layout.activity_sport_result);
    }

    /**
     * Bound by name rather than by a listener set in code. The share button builds a panel in
     * which all six platform views share one ShareClickListener; the submit button just closes the
     * screen.
     */
    public void MyOnClickListener(View view) {
        int id = view.getId();
        if (id == R.id.share_button) {
            View shareView = LayoutInflater.from(this).inflate(R.layout.share_platform_layout, null);
            View wbView = shareView.findViewById(R.id.wb);
            View qqView = shareView.findViewById(R.id.qq);
            View facebookView = shareView.findViewById(R.id.facebook);
            View twitterView = shareView.findViewById(R.id.twitter);
            View wechatView = shareView.findViewById(R.id.wechat);
            View wechatMomentsView = shareView.findViewById(R.id.wechat_moments);
            ShareClickListener listener = new ShareClickListener();
            wbView.setOnClickListener(listener);
            qqView.setOnClickListener(listener);
            facebookView.setOnClickListener(listener);
            twitterView.setOnClickListener(listener);
            wechatView.setOnClickListener(listener);
            wechatMomentsView.setOnClickListener(listener);
            showSharePanel(shareView, this, R.string.Share);
        } else if (id == R.id.submit_button) {
            finish();
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Covers the return from the QQ app, since the QQ branch, unlike Weibo, does not hide the
		// loading dialog right after starting.
		if (waitingForQqShare) {
			delayedDismissLoading();
		}
	}

	@Override
	public void onStart4() {
	}

	@Override
	public void onStateChanged(int previousState, int state) {
		// A report of state 1 or 2 (a new start) closes this screen, whatever the state before.
		if (state == 1 || state == 2) {
			finish();
		}
	}

	@Override
	public void onFanStateChanged(int speed) {
	}

	@Override
	public void onSportDataChanged(SportData sportData) {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onClear() {
	}

	/**
	 * Builds the whole share payload on every click, before it looks at which platform view was
	 * tapped.
	 */
	private class ShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			String time = UnitFormat.formatMillisMinSecShort(timeLength);
			int[] timeParts = UnitFormat.splitTime(timeLength, 0);
			// Each part with a zero value is left out, so a split of 0, 5, 3 gives 5 with the
			// minute unit then 3 with the second unit, and a zero duration gives an empty string.
			String h = timeParts[0] > 0 ? (timeParts[0] + getString(R.string.unit_run_time_hour)) : "";
			String m = timeParts[1] > 0 ? (timeParts[1]) + getString(R.string.unit_run_time_min) : "";
			String s = timeParts[2] > 0 ? (timeParts[2]) + getString(R.string.unit_run_time_second) : "";
			String timestr = h + m + s;
			// Unlike the calorie and speed strings, this uses the default-locale String.format, so
			// the decimal separator follows the device locale.
			String distancestr = String.format("%.2f", distance);

			String caloriestr = UnitFormat.formatOneDecimal(calories, RoundingMode.HALF_UP);
			double speed = 0;
			if (timeLength != 0) {
				// Distance per hour in the display unit: distance times 3,600,000 ms per hour
				// divided by the duration in ms, so 5.0 over 1,800,000 ms gives 10.0. A zero
				// duration leaves the speed at 0 and avoids dividing by zero.
				speed = (distance * 1000.0 * 3600.0) / timeLength;
			}
			String speedstr = UnitFormat.formatOneDecimalRounded(speed, RoundingMode.HALF_UP);
			String content = getString(R.string.share_content, timestr, distancestr + getMyApp().getDistanceUnit(), caloriestr,
					speedstr + getMyApp().getSpeedUnit());
			ShareParams params = new ShareParams();
			params.setShareType(4);
			params.setText(content);
			params.setTitle(getString(R.string.app_name));
			params.setSiteName(getString(R.string.app_name));
			params.setImagePath(saveShareImage());
			params.setImageUrl(null);
			String uid = "0";
			if (getMyApp().getUserSession().isLoggedIn()) {
				uid = String.valueOf(getMyApp().getUserSession().getCurrentUser().getUserId());
			}
			String date = endTime;
			// The page name depends on the unit setting, each value goes through encodeShareParam,
			// and the trailing t parameter carries the current time in milliseconds, so the URL
			// changes on every click.
			String shareUrl = "http://share.example/Sport/" + (getMyApp().isImperialUnit() ? "share_en.html?" : "share_i.html?") + "uid=" + encodeShareParam(uid) + "&date="
					+ encodeShareParam(date) + "&time=" + encodeShareParam(time) + "&timeStr=" + encodeShareParam(timestr) + "&dis=" + encodeShareParam(distancestr) + "&cal="
					+ encodeShareParam(caloriestr) + "&speed=" + encodeShareParam(speedstr) + "&lan=" + encodeShareParam(getLanguageCode()) + "&t=" + System.currentTimeMillis();
			params.setUrl(shareUrl);
			params.setTitleUrl(shareUrl);
			Log.w(ShareClickListener.class.getCanonicalName(), "share url=" + params.getUrl());

			if (id == R.id.wb) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					// The Weibo path hides the loading dialog as soon as the share call returns,
					// instead of waiting for the QQ-style onResume check.
					getShareHelper().shareSinaWeibo(params, new ShareListener());
					delayedDismissLoading();
				} else {
					showToastById (R.string.unopened_network);
				}
			} else if (id == R.id.qq) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					// The flag is raised before the share call, so it is already true when
					// onResume runs on the way back.
					waitingForQqShare = true;
					getShareHelper().shareQq(params, new ShareListener());
				} else {
					showToastById(R.string.unopened_network);
				}
			} else if (id == R.id.facebook) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					getShareHelper().shareFacebook(params, new ShareListener());
				} else {
					showToastById(R.string.unopened_network);
				}
			} else if (id == R.id.twitter) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					getShareHelper().shareTwitter(params, new ShareListener());
				} else {
					showToastById(R.string.unopened_network);
				}
			} else if (id == R.id.wechat) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					getShareHelper().shareWechat(params, new ShareListener());
				} else {
					showToastById(R.string.unopened_network);
				}
			} else if (id == R.id.wechat_moments) {
				if (NetworkUtils.isNetworkAvailable(SportResultActivity.this)) {
					getShareHelper().shareWechatMoments(params, new ShareListener());
				} else {
					showToastById(R.string.unopened_network);
				}
			}
		}
	}

	/**
	 * Callbacks for one share attempt: onStart swaps the platform sheet for a loading dialog, the
	 * outcome callbacks each show one toast, and onFinish hides the loading dialog.
	 */
	private class ShareListener extends ShareCallback {
		@Override
		public void onStart() {
			// Closes the action sheet and clears the field, so a later dismissSharePanel call does
			// nothing.
			dismissSharePanel();
			showLoading(getString(R.string.Sharing), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the loading dialog only closes that dialog; the share already in
					// progress is not stopped here.
					dialog.dismiss();
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
			ToastUtil.showToast(getApplicationContext(), R.string.Share_canceled);
		}

		@Override
		public void onError(Platform platform, int action, Throwable arg2) {
			// The throwable is printed before the toast; a null throwable would throw here.
			arg2.printStackTrace();
			ToastUtil.showToast(getApplicationContext(), R.string.Share_failed);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			ToastUtil.showToast(getApplicationContext(), R.string.Share_success);
		}

		@Override
		public void onFinish() {
			// Hides the loading dialog shown in onStart.
			delayedDismissLoading();
		}
	}
}
