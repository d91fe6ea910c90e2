/*
 * Shows a finished run: distance, duration and calories come from the intent extras, and the route
 * is drawn on a Baidu map zoomed to fit it. initViews reads the extras first, because they fill
 * the text views and are passed to ShareController, and then prepares the map. The route is drawn
 * only after the map reports that it has loaded. Back finishes the screen, and share opens
 * ShareController's sheet, which onDestroy dismisses.
 */
package com.ralvomex.zhipao.core.map.out;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.util.ShareController;
import com.ralvomex.zhipao.core.util.UnitFormat;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 户外运行结果
 */
public class OutdoorSportResultActivity extends BaseBleActivity implements View.OnClickListener {

    private MapView mapView = null;
    private BaiduMap baiduMap;

    private boolean isShowLoading = false;

    private TextView distanceTv; // 距离
    private TextView timeTv; // 时间
    private TextView calorieTv; // 热量
    private TextView shareTv; // 分享

    private ShareController shareHelper;

    /**
     * Null when the extra is missing; drawRoute then draws nothing.
     */
    private ArrayList<LatLng> points;
    private double distance = 0.0;
    private long duration; // 运动时长
    private double calories; // 卡路里

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_outdoor_sport_result);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        distanceTv = (TextView) findViewById(R.id.outdoor_result_distance_tv);
        timeTv = (TextView) findViewById(R.id.outdoor_result_time_tv);
        calorieTv = (TextView) findViewById(R.id.outdoor_result_calorie_tv);
        shareTv = (TextView) findViewById(R.id.outdoor_share_tv);

        shareTv.setOnClickListener(this);
        View backIv = findViewById(R.id.outdoor_back_iv);
        backIv.setOnClickListener(this);

        // ======
        // 接收传入的值
        // ======
        readIntentData();
        // ======
        resetState();
        // ======
        // 加载地图等
        // ======
        initMap();
        // Built after readIntentData so it gets the received distance, duration and calories
        // rather than the field defaults.
        shareHelper = new ShareController(this, mapView, distance, duration, calories);
    }

    private void drawRoute() {
        // Fewer than two points cannot form a line, so neither the route nor the zoom-to-fit runs
        // and the map stays at zoom 16.
        if (points == null || points.size() < 2) {
            return;
        }
        Log.e(tag, "drawLines: mPoints=" + Arrays.toString(points.toArray()));
        // 连线样式：线宽、颜色、路径点
        PolylineOptions options = new PolylineOptions().width(8).color(0xFFF5A623).points(points);
        baiduMap.addOverlay(options);
        // Runs after the overlay is added and replaces the fixed zoom 16 set in initMap.
        zoomToRoute();
    }

    private void resetState() {
        if (getBleDevice() != null) {
            getBleDevice().disconnect();
        }
    }

    private void initMap() {
        // 初始化地图相关服务
        SDKInitializer.initialize(getApplicationContext());

        // 隐藏百度logo
        View child = mapView.getChildAt(1);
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

        // Drawing waits for this callback, so the route and bounds are applied to a map that has
        // finished loading.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                drawRoute();
            }
        });
    }

    /**
     * 接收传入的值 并显示
     */
    private void readIntentData() {
        Intent intent = this.getIntent();
        // Missing extras read as 0, and missing points as null.
        distance = intent.getDoubleExtra("distance", 0.0);
        duration = intent.getLongExtra("timeLength", 0);// 时长
        calories = intent.getDoubleExtra("calori", 0.0);
        points = intent.getParcelableArrayListExtra("points");

        // duration is in seconds, the unit the live screen counts in.
        timeTv.setText(UnitFormat.formatSecondsHhMmSs(duration));// 格式化时间
        calorieTv.setText(UnitFormat.formatOneDecimal(calories, RoundingMode.HALF_UP)); // 四舍五入 - 热量
        distanceTv.setText(UnitFormat.formatTwoDecimalModHundred(distance, RoundingMode.HALF_UP)); // 四舍五入 - 路程
    }

    public void zoomToRoute() {
        if (baiduMap == null) return;

        // 缩放地图以显示全部轨迹点
        if (points.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outdoor_back_iv: // 返回
                finish();
                break;
            case R.id.outdoor_share_tv: // 分享
                shareHelper.showShareSheet();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.e(tag, "onResume: ");
        mapView.setVisibility(View.VISIBLE);
        mapView.onResume();
        if (isShowLoading) {
            delayedDismissLoading();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e(tag, "onPause: ");
        // The map is hidden while paused and shown again in onResume.
        mapView.setVisibility(View.INVISIBLE);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(tag, "onDestroy: ");
        mapView.onDestroy();
        super.onDestroy();
        // The null check covers a destroy that happens before shareHelper was built.
        if (shareHelper != null) {
            shareHelper.dismissSheet();
        }
    }

    @Override
    public void onBleConnected() {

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
}
