/*
 * Tracks a run from Baidu location fixes, gated by whether the accelerometer shows movement.
 * startLocation or requestLocation starts fixes every 2000 ms; onReceiveLocation adds accepted
 * points to the path, total distance and total time, and passes the accumulated track to the
 * callback on every fourth point. onSensorChanged keeps averageAcceleration current, which decides
 * whether later fixes count. registerSensor must therefore be called as well, or the average stays
 * 0 and every fix after the first is dropped.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位与数据处理类:
 * <li>设置定位监听</li>
 * <li>请求位置</li>
 * <li>停止定位</li>
 * <li>注册传感器事件监听</li>
 * <li>取消传感器事件监听</li>
 * 
 */
public class LocationTracker implements BDLocationListener, SensorEventListener {

	public interface LocationCallback {
		void onLocation(LatLng myLatLng);

		void onTrack(ArrayList<LatLng> trackPoints, double totalDis, double totalTime);

	}

	/** 页面指针 */
	private Activity activity = null;
	/** 定位客户端 */
	private LocationClient locationClient = null;
	/**
	 * Reused for every GPS check; checkGpsEnabled rebuilds its dialog each time.
	 */
	private GpsDialog dialog = null;
	/** 绘制的轨迹点集合 */
	private ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
	/** 用于保存所有的定位成功点 */
	private List<LatLng> recordTrackPoint = new ArrayList<LatLng>();
	/**
	 * Holds the previous fix, used as the start of the next distance segment.
	 */
	private LatLng lastPoint = null;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 路程 */
	private double distance = 0;
	/** 时间 */
	private double time = 0;
	/** 传感器管理 */
	private SensorManager sensorManager = null;
	/** 加速度传感器 */
	private Sensor accelerometer = null;
	/** 始区分首点 */
	private boolean isOnFirstFix = true;
	/** 定位时间间隔(毫秒) */
	private long fixInterval = 0;
	/** 前一次定位时间 */
	private long fixTime;
	/** 临时时间 */
	private double tempTime = 0;
	/** 点集合数 */
	private int pointSize = 0;
	/** 用于区分手机状态(抖动,平稳) */
	private float[] mGravity = new float[3];
	/**
	 * Gravity-free acceleration from the latest sample; only the z component is summed.
	 */
	private float[] mLinearAcceleration = new float[3];
	/** 最近采样的加速度平均值 */
	private float averageAcceleration = 0;
	/** z轴线性加速度绝对值累加 */
	private float accelerationSum = 0;
	/** 累加采样次数 */
	private int sizeCount = 0;
	/** 定位参数列表 */
	private LocationClientOption option;
	/**
	 * When this is null, valid fixes are ignored completely, with no accumulation at all.
	 */
	private LocationCallback locationCallback = null;

	/**
	 * 定位与数据处理类
	 * 
	 * @param activity
	 *            页面指针
	 */
	public LocationTracker(Activity activity) {
		this.activity = activity;
		// The sensor is only looked up here; registerSensor is what starts the readings.
		dialog = new GpsDialog(activity);
		// 1.初始化传感器管理类
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// 2.传感器类型
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * gps检查
	 */
	private void checkGpsEnabled() {
		// This only prompts the user; location starts whether or not GPS is on.
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (ok == false) {
			dialog.createDialog();
			dialog.setListener(new GpsDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Opens the location settings screen with request code 0, and the dialog is
					// closed afterwards.
					getActivity().startActivityForResult(intent, 0);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 获取百度定位参数配置
	 */
	private LocationClientOption getLocationOption() {
		// Built once and shared by every client that startLocation creates.
		if (option == null) {
			option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 设置坐标类型
			// This 2000 ms span is what fixInterval normally measures between fixes.
			option.setScanSpan(2000); // 设置发起定位请求的间隔时间为2000ms
			option.setIsNeedAddress(false); // 定位结果不包含地址信息
			option.setOpenGps(true); // 打开gps
			option.setLocationNotify(false);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
			option.setIsNeedLocationDescribe(false); // 定位结果不包含位置描述
			option.setIsNeedLocationPoiList(true); // 返回的定位结果包含周边poi信息
			option.setIgnoreKillProcess(true);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(true); // 是否开启模拟定位
		}
		return option;
	}

	/**
	 * 获取页面指针
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 设置定位回调接口
	 */
	public void setCallback(LocationCallback callback) {
		this.locationCallback = callback;
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		checkGpsEnabled();
		// Each call creates a new client; stopLocation releases it and sets it to null.
		locationClient = new LocationClient(getActivity());
		locationClient.setLocOption(getLocationOption());
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	/**
	 * 注册传感器事件监听
	 */
	public void registerSensor() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
			locationClient = null;
		}
	}
	
	/**
	 * 请求位置
	 */
	public void requestLocation() {
		// After stopLocation, this rebuilds the client through startLocation, which also repeats
		// the GPS check.
		if (locationClient == null) 
			startLocation();
		locationClient.start();
		locationClient.requestLocation();
	}
	
	/**
	 * Stops fixes but keeps the client and its listener, so requestLocation can restart it.
	 */
	public void stopClient() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * 取消注册传感器事件监听
	 */
	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * 百度定位监听
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network and offline fix types are processed; the other types are only logged.
		if (location == null) {
			return;
		}

		int locationType = location.getLocType();

		if (locationType == BDLocation.TypeGpsLocation // GPS定位结果 
				|| locationType == BDLocation.TypeNetWorkLocation // 网络定位结果
				|| locationType == BDLocation.TypeOffLineLocation) {		// 离线/缓存(上一次)定位结果

			if (locationCallback != null) {
				// 回调自身当前位置
				if (isOnFirstFix) {
					// onLocation fires for every valid fix until the first point is accepted,
					// including fixes later dropped for accuracy.
					LatLng centerPoint = new LatLng(location.getLatitude(), location.getLongitude());
					locationCallback.onLocation(centerPoint);
				}

				long currentTime = SystemClock.elapsedRealtime();
				// 算法逻辑 当前时间减去前一次定位时间==相差的时间 这里为两次定位的间隔
				if (!isOnFirstFix) {
					// On the first fix the interval stays 0, so no time is added for it.
					fixInterval = currentTime - fixTime;
				}
				// The timestamp moves on every valid fix, even ones dropped below, so an interval
				// always spans only the last two fixes.
				fixTime = currentTime;

				// 精度大于50 返回
				if (location.getRadius() > 50 && isOnFirstFix) {
					// While no point has been accepted, a fix with radius over 50 is skipped;
					// after the first point, radius is no longer checked.
					String msg = "onReceiveData: 定位回调 第一次定位 radius=" + location.getRadius();
					Log.e("ContentValues", msg);
					return;
				}

				// 记录真实经纬度
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				LatLng point = new LatLng(latitude, longitude);

				// 两次路程计算
				double distance = DistanceUtil.getDistance(point, lastPoint);
				// lastPoint moves even when the movement check below drops this fix, so a dropped
				// fix's segment is not added to the distance.
				lastPoint = point;
				// 行走距离
				double dis = (fixInterval * 2) / 1000.0f;

				// 用于区分手机状态(抖动,平稳)
				if (isOnFirstFix || !(averageAcceleration < 1)) {
					// Reached on the first fix, or when the latest average z acceleration is at
					// least 1. For example, fixes 2000 ms apart add 2.0 s to time, and dis would
					// be 4.0, which is only logged.
					String msg = "onReceiveData: 路程 dis=" + distance + ",distance=" + dis + ",tempTime=" + tempTime;
					Log.d("ContentValues", msg);

					// 统计走的时间
					time += (fixInterval) / 1000.0f;
					// 路程距离
					this.distance += (distance < 0.0d ? 0.0d : distance);

					// 真实点集合
					recordTrackPoint.add(point);
					// Counts only accepted points.
					pointSize++;
					// 每4个点回调一次轨迹
					if (pointSize % 4 == 0) {
						// On the 4th, 8th, 12th and later accepted points, the shared list is
						// refilled with every recorded point and passed to the callback along with
						// the running totals.
						trackPoints.clear();
						trackPoints.addAll(recordTrackPoint);
						locationCallback.onTrack(trackPoints, this.distance, time);
					}
					// From here on the radius check stops and onLocation is no longer called.
					isOnFirstFix = false;
					tempTime = fixInterval / 1000.0f;
				} else {
					// The fix is dropped as stationary, and no time or distance is added.
					String msg = "onReceiveData: 定位回调 加速度小于1（表示人未移动）acceleration=" + averageAcceleration;
					Log.e("ContentValues", msg);
				}
			}
		} else {
			// Failure types are only logged and leave all tracking state unchanged.
			if (locationType == BDLocation.TypeServerError) {
				// 服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因
				String msg = "onReceiveLocation: 服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
				Log.e("ContentValues", msg);
			} else if (locationType == BDLocation.TypeNetWorkException) {
				// 网络不同导致定位失败，请检查网络是否通畅
				String msg = "onReceiveLocation: 网络不同导致定位失败，请检查网络是否通畅";
				Log.e("ContentValues", msg);
			} else if (locationType == BDLocation.TypeCriteriaException) {
				// 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
				String msg = "onReceiveLocation: 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
				Log.e("ContentValues", msg);
			} else {
				String msg = "onReceiveLocation: 定位失败，其它原因";
				Log.e("ContentValues", msg);
			}
		}
	}

	/**
	 * 传感器事件回调
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Isolate the force of gravity with the low-pass filter.
		mGravity[0] = (float) (event.values[0] * 0.1 + mGravity[0] * 0.9);
		// Low-pass filter with weight 0.1. For example, gravity 0 and a reading of 9.8 give
		// gravity 0.98, so the first samples carry most of the reading as linear acceleration.
		mGravity[1] = (float) (event.values[1] * 0.1 + mGravity[1] * 0.9);
		mGravity[2] = (float) (event.values[2] * 0.1 + mGravity[2] * 0.9);

		// Remove the gravity contribution with the high-pass filter.
		mLinearAcceleration[0] = event.values[0] - mGravity[0];
		// Subtracting the estimated gravity leaves the motion component on each axis.
		mLinearAcceleration[1] = event.values[1] - mGravity[1];
		mLinearAcceleration[2] = event.values[2] - mGravity[2];

		// Only the z axis feeds the stationary test.
		accelerationSum += Math.abs(mLinearAcceleration[2]);
		sizeCount++;

		// 每4次采样计算一次平均加速度
		if (sizeCount % 4 == 0) {
			// After every 4 samples, the sum divided by 4 replaces the average, which then stays
			// fixed until the next 4 samples. For example, z values 0.5, 1.5, 1.0 and 1.0 give
			// 1.0, which counts as moving.
			averageAcceleration = accelerationSum / sizeCount;
			sizeCount = 0;
			accelerationSum = 0;
			Log.d("ContentValues", "onSensorChanged: 加速度 a=" + averageAcceleration);
		}
	}

	/**
	 * 传感器精度改变回调
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
