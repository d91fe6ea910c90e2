/*
 * Holds process-wide state for the app and starts its shared services when the process begins.
 * onCreate binds the BLE service, builds the encrypted settings store, the user session and the
 * treadmill info, then configures image loading, maps, crash reporting and Wi-Fi state tracking.
 * Activities register themselves in a newest-first list, so error and unsafe-state tip dialogs can
 * be shown on the current screen, with one dialog tracked at a time. Unit labels and the imperial
 * flag come from a stored setting, falling back to the unit system reported in the treadmill info.
 */
package com.ralvomex.zhipao.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.log.DebugLog;
import common.android.base.prefs.SettingsStore;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import com.baidu.mapapi.SDKInitializer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.TreadmillInfo;
import com.ralvomex.zhipao.core.bt.model.ErrorCode;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.command.UnitSystem;
import com.ralvomex.zhipao.core.command.WorkoutStatus;
import com.ralvomex.zhipao.core.run.RunActivity;
import com.ralvomex.zhipao.core.user.UserSession;
import com.ralvomex.zhipao.core.util.DialogFactory;
import com.ralvomex.zhipao.core.wifi.helper.WifiStateHelper;
import com.ralvomex.zhipao.sdk.ble.BleClient;
import com.ralvomex.zhipao.sdk.ble.BleRequestInfo;
import com.ralvomex.zhipao.sdk.ble.BleService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class MyApplication extends Application {

	/**
	 * Set from the binder in onServiceConnected and cleared on disconnect; null until the bind
	 * completes.
	 */
	private BleService bleService;
	/**
	 * Client taken from bleService; getBleController returns null before the service connects or
	 * after it drops.
	 */
	private BleClient bleController;

	private TreadmillInfo btConfig;
	private SettingsStore settingsStore;

	/**
	 * Static, so it is shared across the process; onCreate replaces it with a fresh session each
	 * time it runs.
	 */
	private static UserSession userSession;

	/**
	 * Newest activity first: addActivity inserts at index 0, so index 0 is the most recently added
	 * screen.
	 */
	private final List<Activity> activityStack = new ArrayList<Activity>();
	/**
	 * The one tip dialog currently tracked; each show method dismisses it before replacing it.
	 */
	private Dialog currentDialog = null;
	private MachineType deviceType;

	/**
	 * Error description arrays, loaded from resources the first time a treadmill or bike error is
	 * shown, then cached.
	 */
	private String[] errorInfo = null;
	private String[] bikeErrorInfo = null;

	private WorkoutStatus workoutStatus = WorkoutStatus.NORMAL_STATUS;
	private HttpProxyCacheServer proxyCache;

	private boolean isExerciseBike() {
		return MachineType.EXERCISEBIKE.equals(getDeviceType());
	}

	/**
	 * Limits the video proxy cache to 12 files.
	 */
	private HttpProxyCacheServer createProxyCache() {
		HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(this);
		builder.maxCacheFilesCount(12);
		return builder.build();
	}

	private final ServiceConnection bleConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any binder that is not BleService's own binder is ignored, leaving bleService and
			// bleController null.
			if (!(service instanceof BleService.BleBinder)) {
				Log.w("MyApplication", "error to bind BleService");
				return;
			}
			try {
				bleService = ((BleService.BleBinder) service).getService();
				bleController = bleService.getBleClient();
				Log.i("MyApplication", "IBle=" + bleController);
				if (bleController != null) {
					bleController.isConnected();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
			bleController = null;
		}
	};

	/**
	 * Receives the BLE service's broadcasts, registered in bindBleService with the service's own
	 * filter; every branch only logs or does nothing.
	 */
	private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final Bundle extras = intent.getExtras();

			if ("com.ralvomex.zhipao.ble.not_supported1".equals(action)
					|| "com.ralvomex.zhipao.ble.device_found1".equals(action)
					|| "com.ralvomex.zhipao.ble.no_bt_adapter1".equals(action)
					|| "com.ralvomex.zhipao.ble.gatt_connected1".equals(action)) {
				// These events need no handling here.
			} else if ("com.ralvomex.zhipao.ble.gatt_disconnected1".equals(action)) {
				Log.i("MyApplication", "BLE_GATT_DISCONNECTED");
			} else if ("com.ralvomex.zhipao.ble.service_discovered1".equals(action)) {
				// Nothing to do once services are discovered.
			} else if ("com.ralvomex.zhipao.ble.characteristic_read1".equals(action)
					|| "com.ralvomex.zhipao.ble.characteristic_changed1".equals(action)) {
				// VALUE holds the raw characteristic bytes, logged as lowercase hex; for example,
				// bytes 0x0A 0xFF give "0aff".
				byte[] value = extras.getByteArray("VALUE");
				Log.i("MyApplication", "readed msg:"
						+ String.valueOf(Hex.encodeHex(value)));
			} else if ("com.ralvomex.zhipao.ble.request_failed1".equals(action)) {
				BleRequestInfo.RequestType requestType = (BleRequestInfo.RequestType) extras
						.getSerializable("REQUEST");
				// REASON carries an ordinal of FailureReason, mapped back through values(); for
				// example, 0 yields the first declared reason.
				int reasonIndex = extras.getInt("REASON");
				BleRequestInfo.FailureReason reason = BleRequestInfo.FailureReason
						.values()[reasonIndex];
				Log.w("MyApplication", "BLE_REQUERST_FAILED, TYPE="
						+ requestType + ", REASON=" + reason);
			}
		}
	};


	private void bindBleService() {
		// Registering before the bind means broadcasts the service sends while starting already
		// reach bleReceiver.
		registerReceiver(bleReceiver, BleService.getIntentFilter());
		Intent gattServiceIntent = new Intent(this, BleService.class);
		Log.d("MyApplication", "bind BleService");
		// BIND_AUTO_CREATE starts the service if it is not running; the result arrives later in
		// bleConnection.
		bindService(gattServiceIntent, bleConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Creates one proxy on the application object reached through the given context the first time
	 * it is called, then returns that same proxy.
	 */
	public HttpProxyCacheServer getProxyCache(Context context) {
		MyApplication application = (MyApplication) context
				.getApplicationContext();
		HttpProxyCacheServer cache = application.proxyCache;
		if (cache == null) {
			cache = application.createProxyCache();
			application.proxyCache = cache;
		}
		return cache;
	}

	/**
	 * Failures from dismiss are printed and swallowed, and the reference is cleared either way so
	 * the next dialog starts fresh.
	 */
	public void dismissDialog() {
		if (currentDialog != null) {
			try {
				currentDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			currentDialog = null;
		}
	}

	public void removeActivity(android.app.Activity a) {
		activityStack.remove(a);
	}

	public void setDeviceType(MachineType deviceType) {
		this.deviceType = deviceType;
	}

	public String getDistanceUnit() {
		return isImperialUnit() ? "mi" : "km";
	}

	public void addActivity(android.app.Activity a) {
		activityStack.add(0, a);
	}

	public String getHeightUnit() {
		return isImperialUnit() ? "inch" : "cm";
	}

	public String getSpeedUnit() {
		return isImperialUnit() ? "mph" : "km/h";
	}

	public String getWeightUnit() {
		return isImperialUnit() ? "lbs" : "kg";
	}

	public BleClient getBleController() {
		return bleController;
	}

	public SettingsStore getSettingsStore() {
		return settingsStore;
	}

	/**
	 * Returns the newest activity, but a RunActivity on top is skipped for the one beneath it. For
	 * example, [RunActivity, Main] gives Main, while [RunActivity] alone still gives RunActivity.
	 * Returns null when no activity is registered.
	 */
	public Activity getTopActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		Activity activity = activityStack.get(0);
		if (activity instanceof RunActivity && activityStack.size() > 1) {
			activity = activityStack.get(1);
		}
		return activity;
	}

	public TreadmillInfo getBtConfig() {
		return btConfig;
	}

	public MachineType getDeviceType() {
		return deviceType;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	/**
	 * A stored SETING_UNITE_MODE value always wins. Only when the key is absent does the
	 * treadmill's reported unit system decide, and missing treadmill info or a missing unit means
	 * metric.
	 */
	public boolean isImperialUnit() {

		boolean unitModeHasSet = getSettingsStore().contains(
				"SETING_UNITE_MODE");

		if (unitModeHasSet) {
			return getSettingsStore().getBoolean(
					"SETING_UNITE_MODE", false);
		} else {
			return getBtConfig() != null
					&& getBtConfig().getCommandUnitSystem() != null
					&& UnitSystem.ENGLISHUNIT.equals(getBtConfig()
							.getCommandUnitSystem());
		}
	}

	/**
	 * Shows the machine error from SportManager on the top activity, or a generic tip when no
	 * error code is set; does nothing when no activity is registered.
	 */
	public void showErrorDialog() {
		if (getTopActivity() == null) {
			return;
		}
		dismissDialog();
		if (SportManager.getInstance().getErrorCode() != null) {
			ErrorCode errorCode = SportManager.getInstance().getErrorCode();
			Log.w("MyApplication", "有具体错误代号：" + errorCode);
			String errorInfoDes;
			// Treadmills and exercise bikes use separate description arrays, chosen by the device
			// type set through setDeviceType.
			if (!isExerciseBike()) {
				if (errorInfo == null) {
					errorInfo = getResources().getStringArray(
							R.array.error_info1);
				}
				// Codes 1 to length pick entry code-1; for example, code 3 picks errorInfo[2].
				// Code 0, negative codes or codes past the end fall back to the last entry.
				if (errorCode.getCode() > 0
						&& errorCode.getCode() <= errorInfo.length) {
					errorInfoDes = this
							.getString(R.string.state_error_code_check, ""
									+ errorCode.getCode(),
									errorInfo[(errorCode.getCode() - 1)
											% errorInfo.length]);

				} else {
					errorInfoDes = getString(R.string.state_error_code_check, ""
							+ errorCode.getCode(), errorInfo[errorInfo.length - 1]);
				}
			} else {
				if (bikeErrorInfo == null) {
					bikeErrorInfo = getResources().getStringArray(
							R.array.error_info_bike);
				}
				if (errorCode.getCode() > 0
						&& errorCode.getCode() <= bikeErrorInfo.length) {
					errorInfoDes = this
							.getString(R.string.state_error_code_check, ""
									+ errorCode.getCode(),
									bikeErrorInfo[(errorCode.getCode() - 1)
											% bikeErrorInfo.length]);
				} else {
					errorInfoDes = getString(R.string.state_error_code_check, ""
							+ errorCode.getCode(), bikeErrorInfo[bikeErrorInfo.length - 1]);
				}
			}
			// The message comes from the state_error_code_check format, filled with the code and
			// its description.
			currentDialog = DialogFactory.createTipDialog(getTopActivity(),
					errorInfoDes);
		} else {
			currentDialog = DialogFactory.createTipDialog(getTopActivity(),
					getString(R.string.state_error_tip));
		}
		currentDialog.show();
	}

	public void showUnsafeDialog() {
		if (getTopActivity() == null) {
			return;
		}
		// Replaces any tracked dialog so only one tip is shown at once.
		dismissDialog();
		currentDialog = DialogFactory.createTipDialog(getTopActivity(),
				getString(R.string.state_unsafe));
		currentDialog.show();
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		Log.d("MyApplication", "onCreate");
		// The BLE bind comes first; the connection completes asynchronously through bleConnection.
		bindBleService();
		userSession = new UserSession();
		btConfig = new TreadmillInfo();
		SettingsStore.Builder settingsBuilder = new SettingsStore.Builder(this,
				"settings");
		settingsBuilder.password("SETTINGS_PASSWORD_PLACEHOLDER");
		settingsBuilder.encrypted();
		// isImperialUnit and the unit getters read settingsStore, so they must not run before this
		// point.
		settingsStore = settingsBuilder.build();
		// SportManager gets the application context; showErrorDialog later reads its error code.
		SportManager.attachContext(this);

		// Default image options: the male head drawable is shown while loading and for empty URIs,
		// with memory and disk caching on.
		DisplayImageOptions.Builder headImgOptionsBuilder = new DisplayImageOptions.Builder();
		headImgOptionsBuilder.showImageOnLoading(R.drawable.head_male1);
		headImgOptionsBuilder.showImageForEmptyUri(R.drawable.head_male1);
		headImgOptionsBuilder.cacheInMemory(true);
		headImgOptionsBuilder.cacheOnDisk(true);
		DisplayImageOptions headImgOptions = headImgOptionsBuilder.build();

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
				getApplicationContext());
		configBuilder.defaultDisplayImageOptions(headImgOptions);
		// Lower thread priority, one size per image in memory, MD5-named disk files, and LIFO
		// order so the most recently requested images load first.
		configBuilder.threadPriority(3);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoaderConfiguration config = configBuilder.build();

		DebugLog.init();

		// ImageLoader must be initialized before any displayImage call, such as the avatar load in
		// the drawer fragment.
		ImageLoader.getInstance().init(config);

		SDKInitializer.initialize(getApplicationContext());

		// Starts crash reporting with debug mode off.
		CrashReport.initCrashReport(getApplicationContext(),
				"YOUR_BUGLY_APP_ID", false);

		WifiStateHelper.getInstance().init(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Unregisters the receiver added in bindBleService.
		unregisterReceiver(bleReceiver);
	}
}
