/*
 * Runs a live outdoor workout: it tracks location on a Baidu map, counts elapsed seconds, and
 * derives distance and calories from LocationTracker updates. initViews disconnects any BLE
 * device, loads the user and sets up the map. It then starts tracking either at once or once the
 * permission result arrives. The tracker calls onLocation and onTrack, which move a single
 * position marker, draw the route and update distance and calories; a one-second timer raises
 * duration on the UI thread. Pause and continue stop and restart the timer and the location
 * client. Stop finishes the activity, and onDestroy opens the result screen with the totals and
 * saves them as today's record.
 */
package com.ralvomex.zhipao.core.map.out;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.data.RunDataDao;
import com.ralvomex.zhipao.core.util.LocationTracker;
import com.ralvomex.zhipao.core.util.PermissionHelper;
import com.ralvomex.zhipao.core.model.RunDataDto;
import com.ralvomex.zhipao.core.model.User;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 户外运动界面
 */
public class OutdoorSportActivity extends BaseBleActivity implements View.OnClickListener, LocationTracker.LocationCallback {

    // 地图相关
    private MapView mapView = null; // 地图view
    /**
     * Used for both kilometres and calories: at least one integer digit and exactly two decimals,
     * so 0.5 shows as 0.50.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#0.00");
    private BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.running_ic_locationging);
    private BaiduMap baiduMap = null; // 百度地图引擎
    private LocationTracker tracker = null;
    /**
     * The single location marker; drawMarker removes it before adding the next, so at most one is
     * on the map.
     */
    private Marker marker = null;

    // 运动相关
    private ArrayList<LatLng> points; // 所有轨迹点串
    /**
     * Seconds of active running: each timer tick adds one, and no ticks run while paused, so
     * paused time is not counted.
     */
    private long duration = 0; // 运动时长
    /**
     * Kilometres. The tracker reports metres, and onTrack divides by 1000.
     */
    private double distance; // 运动距离
    /**
     * Computed in onTrack from the raw metre distance and the user's weight.
     */
    private double calories; // 卡路里
    /**
     * A new executor replaces it after each shutdown, since a shut-down executor accepts no more
     * tasks.
     */
    private ScheduledThreadPoolExecutor executor; // 定时器
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private TextView distanceTv; // 距离
    private TextView timeTv; // 时间
    private TextView calorieTv; // 热量
    private ImageView suspendIv; // 暂停
    private ImageView continueIv; // 继续
    private ImageView stopIv; // 停止

    private RunDataDao runDataStore; // 数据库操作
    private User user;

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_outdoor_sport);

        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        distanceTv = (TextView) findViewById(R.id.outdoor_dis_tv);
        timeTv = (TextView) findViewById(R.id.outdoor_time_tv);
        calorieTv = (TextView) findViewById(R.id.outdoor_calorie_tv);
        suspendIv = (ImageView) findViewById(R.id.outdoor_suspend_iv);
        continueIv = (ImageView) findViewById(R.id.outdoor_continue_iv);
        stopIv = (ImageView) findViewById(R.id.outdoor_stop_iv);

        suspendIv.setOnClickListener(this); // 暂停
        continueIv.setOnClickListener(this); // 继续
        stopIv.setOnClickListener(this); // 停止

        resetState();
        // ======
        runDataStore = new RunDataDao(this);
        // Read once here; onTrack takes the weight from it and saveRunData takes the id, and both
        // handle a null user.
        loadUser(); // 用户信息
        // ======
        initMap(); // 地图初始化
        // ======
        if (!requestLocationPermission()) { // 权限判断，完成后若成功则会回调下面方法 onRequestPermissionsResult
            startTracking();
        }
    }

    private boolean requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getPermissionHelper().checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                return true;
        }
        return false;
    }

    private void resetState() {
        if (getBleDevice() != null) {
            getBleDevice().disconnect();
        }
    }

    /**
     * 地图初始化
     */
    private void initMap() {
        // 获取地图控制器
        baiduMap = mapView.getMap();
        // 隐藏百度logo
        View child = mapView.getChildAt(1);
        // The second child is hidden only when it has one of these two types; any other child is
        // left as it is.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showScaleControl(false);        // 隐藏比例尺
        mapView.showZoomControls(false);        // 隐藏缩放控件
        baiduMap.setMyLocationEnabled(false);   // 只显示自己的定位图标，隐藏默认小蓝点

        // 地图放大
        MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.setMapStatus(status);

        baiduMap.setIndoorEnable(false); // 室内地图
    }

    /**
     * 启动定位服务
     */
    private void startTracking() {
        // 创建定位跟踪对象
        tracker = new LocationTracker(this);
        // 添加定位监听器
        tracker.setCallback(this);
        // 启动定位跟踪服务
        tracker.startLocation();
        // 启动定时器
        startTimer();
    }

    /**
     * 获取权限检测工具
     */
    public PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        return permissionHelper;
    }

    /**
     * Does nothing, so the back key cannot leave a run; only the stop button finishes it and
     * reaches the saving in onDestroy.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 加载用户
     */
    private void loadUser() {
        user = getMyApp().getUserSession().getCurrentUser();
    }

    /**
     * 打开运动结果界面
     */
    private void openResultPage() {
        // Keys must match readIntentData in OutdoorSportResultActivity: distance in km, timeLength
        // in seconds, calori, and points, which is null unless drawRoute stored a route of two or
        // more points.
        Intent intent = new Intent(this, OutdoorSportResultActivity.class);
        intent.putExtra("distance", distance);
        intent.putExtra("timeLength", duration);
        intent.putExtra("calori", calories);
        intent.putParcelableArrayListExtra("points", points);
        startActivity(intent);
    }

    private void saveRunData() {
        RunDataDto dto = new RunDataDto();

        dto.setUserId(user == null ? 0 : user.getUserId()); // 当前用户ID
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        // Calendar.set keeps the current millisecond, so dividing and multiplying by 1000 drops
        // it: at 10:15:30.742, set gives 00:00:00.742 and this gives 00:00:00.000.
        long timestamp = c.getTimeInMillis() / 1000 * 1000; // 避免毫秒引起的时间差
        dto.setDate(timestamp); // 日期
        dto.setSimpleDate(dateFormat.format(timestamp)); // 简单日期
        dto.setCalories(calories); // 卡路里
        dto.setDistance(distance); // 距离
        dto.setTime(duration);// 时长

        // Every run on the same day carries the same midnight date value.
        runDataStore.saveOrUpdate(dto);
    }

    /**
     * 秒表，用于计时
     */
    private void startTimer() {
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, so duration and timeTv are only changed there, the same
                // thread that reads duration in onDestroy.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ++duration;
                        timeTv.setText(formatDuration(duration));
                    }
                });
            }
        };
        // The first tick comes one second after starting, then one every second at a fixed rate.
        executor.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS); //unit=秒
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (executor != null) {
            // shutdown stops further periodic ticks; a tick already posted to the UI thread can
            // still add one second.
            executor.shutdown();
        }
    }

    /**
     * 时间格式化 秒数转化为hh:mm:ss (使用Locale来获取默认的区域设置)
     */
    private String formatDuration(long timeInSecond) {
        // Example: 3725 s gives 62 minutes, so hour 1, minute 2 and second 5, printed as 01:02:05;
        // hours above 99 simply print wider.
        int hour = 0, minute = (int) (timeInSecond / 60);
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        int second = (int) (timeInSecond % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 绘制一个图标
     */
    private void drawMarker(LatLng location, BitmapDescriptor icon) {
        // A null position is ignored, so the previous marker and map centre stay as they are.
        if (location == null) return;

        // 移除图层上已存在的绘制图形
        if (marker != null) {
            marker.remove();
        }

        // 把当前坐标作为地图中心点
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(location);
        baiduMap.animateMapStatus(mapStatusUpdate);

        // 绘制中心图标 Marker
        MarkerOptions options = new MarkerOptions()
                .position(location)
                .icon(icon)
                .zIndex(9)
                .draggable(false);
        // 设置动画
        options.animateType(MarkerOptions.MarkerAnimateType.grow);
        // addOverlay returns the general Overlay type; for MarkerOptions it is a Marker, kept so
        // the next call can remove it.
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * 绘制路线
     */
    private void drawRoute(ArrayList<LatLng> points) {
        if (points == null || points.size() < 2) return;
        // Stored for openResultPage, so the result screen receives the latest route of at least
        // two points.
        this.points = points;

        // 连线样式：线宽、颜色、路径点
        PolylineOptions options = new PolylineOptions()
                .width(8)
                .color(0xFFF5A623)
                .points(points);
        baiduMap.addOverlay(options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pause and continue mirror each other: pause stops the location client and shuts down
            // the timer, and continue requests locations again and starts a fresh timer.
            case R.id.outdoor_continue_iv: // 继续
                suspendIv.setVisibility(View.VISIBLE);
                continueIv.setVisibility(View.GONE);
                stopIv.setVisibility(View.GONE);
                if (tracker != null) {
                    tracker.requestLocation();
                }
                startTimer();
                break;
            case R.id.outdoor_suspend_iv: // 暂停
                suspendIv.setVisibility(View.GONE);
                continueIv.setVisibility(View.VISIBLE);
                stopIv.setVisibility(View.VISIBLE);
                if (tracker != null) {
                    tracker.stopClient();
                }
                // ======
                stopTimer();
                break;
            case R.id.outdoor_stop_iv: // 结束
                // The loading box stays up while the activity finishes; saving and opening the
                // result screen happen in onDestroy, which then dismisses it.
                showLoading(getString(R.string.Loading));
                this.finish();
                break;
        }

    }

    @Override
    public void onPause() {
        Log.e(tag, "onPause: ");
        // 在activity执行onPause时必须调用mapView. onPause ()
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(tag, "onResume: ");
        // 设置地图可见
        mapView.setVisibility(View.VISIBLE);
        // 在activity执行onResume时必须调用mapView. onResume ()
        mapView.onResume();

        super.onResume();
        // Sensors are registered only once a tracker exists; onDestroy unregisters them.
        if (tracker != null) {
            tracker.registerSensor();
        }
    }

    @Override
    public void onDestroy() {
        Log.e(tag, "onDestroy: ");
        // 在activity执行onDestroy时必须调用mapView.onDestroy()
        mapView.onDestroy();
        // 打开结果界面
        openResultPage();
        // 停止定位跟踪
        if (tracker != null) {
            tracker.stopLocation();
            tracker.stopClient();
            tracker.unregisterSensor();
        }
        // 停止运动计时器
        stopTimer();
        // 保存跑步数据至数据库
        saveRunData();
        // 隐藏加载框
        dismissLoading();

        super.onDestroy();
    }

    @Override
    public void onBleConnected() {

    }

    @Override
    public void onLocation(LatLng location) {
        drawMarker(location, locationIcon);
    }

    @Override
    public void onTrack(ArrayList<LatLng> allPoints, final double distance, final double time) {
        if (null == allPoints || allPoints.isEmpty()) return;// 没有点则直接返回

        // 显示当前位置
        drawMarker(allPoints.get(allPoints.size() - 1), locationIcon);
        // 绘制路线
        drawRoute(allPoints);

        // 显示结果
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 距离
                OutdoorSportActivity.this.distance = distance / 1000;
                OutdoorSportActivity.this.distanceTv.setText(distanceFormat.format(OutdoorSportActivity.this.distance));
                // 热量
                double weight = 65; //默认值
                try {
                    if (null != user) {
                        // The weight stays at 65 when there is no user or when reading it throws,
                        // for example on a value Double.valueOf cannot parse.
                        weight = Double.valueOf(user.getWeight());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the metre parameter: metres × kg × 1.036 / 1000, which equals km × kg ×
                // 1.036. For example, 5000 m at 65 kg gives 336.7, shown as 336.70; a negative
                // time gives 0.
                calories = time < 0 ? 0 : distance * weight * 1.036 / 1000;
                OutdoorSportActivity.this.calorieTv.setText(distanceFormat.format(calories));
            }
        });
        Log.d(tag, "onReceiveData: 运动距离 = " + distance + ",时间 = " + time);
    }

    @Override
    public void onBleDisconnected() {

    }

    @Override
    public void onBleServicesDiscovered() {

    }

    @Override
    public void onBleScanStart() {

    }

    @Override
    public void onBleScanStop() {

    }

    @Override
    public void onBleDataAvailable() {

    }

    @Override
    public void onBleConnectFailed() {

    }

    @Override
    public void onBleTimeout() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断返回码是否是权限返回码，如果是则尝试启动定位服务
        if (!getPermissionHelper().handleResult(requestCode, permissions, grantResults)) {
            startTracking();
        }
    }
}
