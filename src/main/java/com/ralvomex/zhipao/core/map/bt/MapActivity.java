/*
 * Lets the user pick a start point and an end point on a Baidu map, plans a walking route between
 * them, and starts a run over Bluetooth that then opens MapRunActivity with that route. A location
 * fix, a map tap or a POI tap sets currentLatLng, and an info window shows the address (from
 * reverse geocoding) or the POI name. The window's two buttons store that point as the start or
 * the end and trigger a walking search. The search result draws the route overlay, fills in the
 * distance and shows the bottom panel. The start button checks the BLE service, Bluetooth and the
 * sport state, and may send a start command. onStateChanged, fed by the SportDataReceiver
 * registered between onResume and onPause, opens the run screen once the state reaches 2 while the
 * prepared flag is set.
 */
package com.ralvomex.zhipao.core.map.bt;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import app.network.ActivityHelper;
import app.network.DensityUtils;
import app.network.ToastUtil;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.BluetoothStateManager;
import com.ralvomex.zhipao.core.bt.DevicesActivity4;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.run.QuickstartActivity;
import com.ralvomex.zhipao.core.util.CountdownHandler;
import com.ralvomex.zhipao.core.util.PermissionHelper;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.PrepareDialog;

import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Map screen that joins location, geocoding and route planning with the device state callbacks of
 * BaseBleActivity and the countdown callbacks.
 */
public class MapActivity extends BaseBleActivity implements View.OnClickListener,
        SportDataReceiver.SportDataListener, CountdownHandler.CountdownListener {

    /**
     * Assigned in onCreate, and read by setBottomPanelVisible, the route zoom and every lifecycle
     * method, so none of these may run before onCreate sets it.
     */
    MapView mapView = null;

    /**
     * Created in onCreate with the application context, and started again each time
     * requestLocation gets past the permission check.
     */
    public LocationClient locationClient = null;

    /**
     * Countdown helper that cancelPrepareTask and pausePrepareTask act on; both do nothing while
     * it is null.
     */
    private CountdownHandler prepareHelper;
    /**
     * Set just before the start command is queued and cleared by onStateChanged, so only a run
     * started from this screen leads to startMapRun.
     */
    private boolean prepared = false;
    /**
     * Non-null only between onResume and onPause, which keeps a single registration at a time.
     */
    private SportDataReceiver sportDataReceiver = null;

    /**
     * 定位的回调接口
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        // The client is stopped before anything else, so each start() leads to one handled result
        // even though the scan span is 1000 ms.
        @Override
        public void onReceiveLocation(BDLocation location) {

            // 获得位置之后停止定位
            locationClient.stop();

            //获取定位时间
            location.getTime();

            //获取定位ID
            location.getLocationID();

            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            int error = location.getLocType();
            // A failed request (no basis for a fix, network or server error) carries no usable point.
            if (error == BDLocation.TypeCriteriaException || error == BDLocation.TypeNetWorkException
                    || error == BDLocation.TypeServerError) {
                return;
            }

            //获取纬度信息
            location.getLatitude();

            //获取经度信息
            location.getLongitude();

            //获取定位精准度
            location.getRadius();

            //获取详细地址信息
            location.getAddrStr();

            //获取国家
            location.getCountry();

            //获取国家码
            location.getCountryCode();

            //获取城市
            location.getCity();

            //获取城市码
            location.getCityCode();

            //获取区县
            location.getDistrict();

            //获取街道信息
            location.getStreet();

            //获取街道码
            location.getStreetNumber();

            //获取位置描述信息
            location.getLocationDescribe();

            //获取周边POI信息
            location.getPoiList();

            //获取建筑物ID
            location.getBuildingID();

            //获取建筑物名称
            location.getBuildingName();

            //室内精准定位下，获取当前位置所处的楼层信息
            location.getFloor();

            // currentLatLng follows the last fix or tap. A new fix overwrites whatever the user
            // last tapped.
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // startMarker is still null until a start point is chosen, so only then does a fix
            // re-centre the map, place the current marker and open an address window; later fixes
            // only move the location dot.
            if (startMarker == null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(currentLatLng).build());
                mapView.getMap().animateMapStatus(mapStatusUpdate);
                showCurrentMarker(currentLatLng);
                // The window uses the SDK's address string, which is requested through
                // setIsNeedAddress(true) in setupLocationOption.
                showInfoWindow(currentLatLng, location.getAddrStr());
                // 隐藏loading
                if (null != loadingMarker) {
                    // A map tap may have left the loading animation visible; the fix replaces that
                    // point, so the animation is hidden here.
                    loadingMarker.setVisible(false);
                }
            }
            // The accuracy radius from the fix sets the size of the circle drawn around the blue
            // location dot.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
            // setMyLocationData only takes effect because onCreate enabled the location layer with
            // setMyLocationEnabled(true).
            baiduMap.setMyLocationData(locData);
            if (error == BDLocation.TypeGpsLocation) {// GPS定位结果
                location.getSpeed();    // 获取运行速度信息，单位km/h
                location.getSatelliteNumber();   // 获取卫星数
                location.getAltitude();   // 获取海拔高度信息，单位米
                location.getDirection();   // 获取方向信息，单位度

            } else if (error == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                location.getOperators();    //获取运营商信息
            } else if (error == BDLocation.TypeServerError) {

            } else if (error == BDLocation.TypeNetWorkException) {

            } else if (error == BDLocation.TypeOffLineLocation) {

            } else {
                location.getLocType();
            }

        }

    };

    /**
     * 初始化定位参数配置
     */
    private void setupLocationOption() {
        // Builds the options that locationClient uses; they must be in place before
        // requestLocation calls start().
        LocationClientOption mOption = new LocationClientOption();

        /***
         * 可选，设置定位模式：高精度
         */
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /***
         * 设置返回的坐标类型为百度经纬度坐标
         */
        mOption.setCoorType("bd09ll");

        /***
         * 可选，设置发起定位请求的间隔,int类型,单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次
         * 默认为0
         * 如果设置非0，需设置1000ms以上才有效
         */
        mOption.setScanSpan(1000);

        /***
         * 需要地址信息
         */
        mOption.setIsNeedAddress(true);

        /***
         * 可选，
         * 设置是否使用gps，默认false
         * 使用高精度和仅用设备两种定位模式的，参数必须设置为true
         */
        mOption.setOpenGps(true);

        /***
         * 需要位置描述信息
         */
        mOption.setIsNeedLocationDescribe(true);

        /***
         * 可选，定位SDK内部是一个service，并放到了独立进程。
         * 设置是否在stop的时候杀死这个进程
         */
        mOption.setIgnoreKillProcess(false);

        /***
         * 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
         */
        mOption.setEnableSimulateGps(false);
        // Called from onCreate after the listener is registered and before the first
        // requestLocation.
        locationClient.setLocOption(mOption);
    }

    /**
     * Map controller taken from mapView in onCreate, and shared by every marker, overlay and info
     * window on this screen.
     */
    BaiduMap baiduMap;

    /**
     * The point that the next info window and reverse geocode result refer to; a fix, a map tap or
     * a POI tap overwrites it.
     */
    private LatLng currentLatLng;
    /**
     * Set only from an info window's start button, and required together with endLatLng before a
     * route search can run.
     */
    private LatLng startLatLng;
    private LatLng endLatLng;
    /**
     * Panel with the addresses, the distance and the start button; it is shown only after a
     * successful walking route result.
     */
    private View bottomPanel;

    private TextView startAddressTv;
    private TextView endAddressTv;
    private TextView startRunTv;
    private TextView totalDistanceTv;

    /**
     * Marker for the point under consideration; it is removed as soon as that point becomes a
     * start or an end.
     */
    private Marker currentMarker = null;

    /**
     * Once set, it also stops location fixes from moving the camera and the current marker.
     */
    private Marker startMarker = null;
    private Marker endMarker = null;

    GeoCoder geoCoder;

    /**
     * Every marker made here uses zIndex 10, above the loading marker's 9. It grows in over a 200
     * period and is anchored at 0.71 across and 0.9 down the icon, so that spot of the image sits
     * on latLng.
     */
    private Marker createMarker(LatLng latLng, int iconRes) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(iconRes);
        MarkerOptions options = new MarkerOptions().position(latLng).icon(descriptor)
                .zIndex(10).animateType(MarkerOptions.MarkerAnimateType.grow).anchor(0.71f, 0.9f).period(200);
        return (Marker) baiduMap.addOverlay(options);
    }

    /**
     * Removes any existing current marker first, so each call adds a freshly grown marker at
     * latLng.
     */
    private void showCurrentMarker(LatLng latLng) {
        removeCurrentMarker();
        if (null == currentMarker) {
            currentMarker = createMarker(latLng, R.drawable.ic_location1);
        } else {
            currentMarker.setPosition(latLng);
        }
    }

    private void removeCurrentMarker() {
        if (null != currentMarker) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    /**
     * The start marker is created on first use and moved afterwards, so there is at most one of
     * them; the end marker below follows the same rule.
     */
    private void showStartMarker(LatLng latLng) {
        if (null == startMarker) {
            startMarker = createMarker(latLng, R.drawable.ic_location1_green);
        } else {
            startMarker.setPosition(latLng);
        }
    }

    private void showEndMarker(LatLng latLng) {
        if (null == endMarker) {
            endMarker = createMarker(latLng, R.drawable.ic_location1_orange);
        } else {
            endMarker.setPosition(latLng);
        }
    }

    /**
     * Non-null while a window is shown; hideInfoWindow clears it, and showInfoWindow relies on
     * that.
     */
    InfoWindow infoWindow;

    private RoutePlanSearch routePlanSearch;

    /**
     * Created lazily, so the SDK search object and its listener are set up once and reused by
     * every later search.
     */
    private RoutePlanSearch getRoutePlanSearch() {
        if (null == routePlanSearch) {
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult result) {
                    // A null result or any error code shows the no-route toast; the bottom panel
                    // then stays hidden because searchWalkingRoute hid it.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Toast.makeText(MapActivity.this, R.string.map_no_route, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // Only the first proposed route line is kept; updateDistance, the overlay
                        // and startMapRun all use it.
                        walkingRouteLine = result.getRouteLines().get(0);
                        updateDistance();
                        setBottomPanelVisible(true);
                        // One overlay object is reused, and the old route is removed before the
                        // new one is added.
                        if (null == walkingOverlay) {
                            walkingOverlay = new WalkingRouteOverlay(baiduMap);
                        } else {
                            removeWalkingOverlay();
                        }
                        // The overlay becomes the marker click listener, so marker taps on the map
                        // go to the route overlay.
                        baiduMap.setOnMarkerClickListener(walkingOverlay);
                        walkingOverlay.setData(walkingRouteLine);
                        walkingOverlay.addToMap();
                        // The route is fitted into the view minus 16 dp of width and 210 dp (280 -
                        // 70) of height. At a density of 2, for example, that removes 32 px and
                        // 420 px.
                        walkingOverlay.zoomToSpan(mapView.getWidth() - DensityUtils.dp2px(MapActivity.this, 16),
                                mapView.getHeight() - DensityUtils.dp2px(MapActivity.this, 280 - 70));
                    }

                }

                @Override
                public void onGetTransitRouteResult(TransitRouteResult result) {
                }

                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult result) {

                }

                @Override
                public void onGetIndoorRouteResult(IndoorRouteResult result) {

                }

                @Override
                public void onGetBikingRouteResult(BikingRouteResult result) {

                }
            });
        }
        return routePlanSearch;
    }

    private WalkingRouteOverlay walkingOverlay;
    private WalkingRouteLine walkingRouteLine;

    /**
     * Only removes the drawn route; the overlay object is kept for reuse.
     */
    private void removeWalkingOverlay() {
        if (walkingOverlay != null) {
            walkingOverlay.removeFromMap();
        }
    }

    /**
     * Any old route is cleared even when an endpoint is missing, so the map never shows a route
     * for an earlier pair.
     */
    private void searchWalkingRoute() {
        removeWalkingOverlay();
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        PlanNode stNode = PlanNode.withLocation(startLatLng);
        PlanNode enNode = PlanNode.withLocation(endLatLng);
        // The search is asynchronous; the result reaches onGetWalkingRouteResult in
        // getRoutePlanSearch.
        getRoutePlanSearch().walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
        // The panel stays hidden until a successful result shows it again with the new distance.
        setBottomPanelVisible(false);
    }

    /**
     * Turns the route distance into text. For example, getDistance 2345 gives 2.345, which becomes
     * miles under the imperial setting and is then formatted with RoundingMode.DOWN and the app's
     * unit suffix.
     */
    private void updateDistance() {
        RouteLine routeLine = this.walkingRouteLine;
        if (routeLine == null) {
            return;
        }
        // 步行使用公里来作为单位
        double dis = routeLine.getDistance() / 1000d;
        // The unit setting is read on each call, so onResume brings the text up to date after a
        // change.
        if (getMyApp().isImperialUnit()) {
            dis = UnitFormat.kmToMile(dis);
        }
        totalDistanceTv.setText(UnitFormat.formatTwoDecimalModHundred(dis, RoundingMode.DOWN) + getMyApp().getDistanceUnit());
    }

    /**
     * While the panel is shown, 122 dp of padding at the top and bottom keeps the map content
     * clear of the overlaid views; otherwise 8 dp is used.
     */
    private void setBottomPanelVisible(boolean visible) {
        bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mapView.setPadding(DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 122),
                    0, DensityUtils.dp2px(this, 122));
        } else {
            mapView.setPadding(DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8),
                    0, DensityUtils.dp2px(this, 8));
        }
    }

    /**
     * The map is asked to hide a window only when this screen has one open, and the field is reset
     * so the next showInfoWindow builds a new one.
     */
    private void hideInfoWindow() {
        if (infoWindow != null) {
            baiduMap.hideInfoWindow();
            infoWindow = null;
        }
    }

    /**
     * Any open window is closed first, so there is only one window at a time and it always shows
     * the latest point and address.
     */
    private void showInfoWindow(final LatLng latLng, final String address) {
        hideInfoWindow();
        if (infoWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.map_info_window, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 仅用来拦截点击事件
                }
            });
            TextView addressTv = (TextView) view.findViewById(R.id.map_address_tv);
            addressTv.setText(address);

            View startTv = view.findViewById(R.id.info_set_start_tv);
            View endTv = view.findViewById(R.id.info_set_end_tv);

            // latLng and address are captured as finals, so a button stores the point this window
            // was opened for, not the currentLatLng of the moment of the click.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.info_set_start_tv:
                            removeCurrentMarker();
                            hideInfoWindow();
                            // The start or end point is the point the window was opened for,
                            // together with the address text shown in the window.
                            startLatLng = latLng;
                            startAddressTv.setText(address);
                            showStartMarker(startLatLng);
                            break;
                        case R.id.info_set_end_tv:
                            removeCurrentMarker();
                            hideInfoWindow();
                            endLatLng = latLng;
                            endAddressTv.setText(address);
                            showEndMarker(endLatLng);
                            break;
                        default:
                            // A click on another view returns here without starting a route
                            // search.
                            return;
                    }
                    // Runs after either endpoint changes, and searches only once both are set.
                    searchWalkingRoute();

                }
            };
            startTv.setOnClickListener(listener);
            endTv.setOnClickListener(listener);

            // The window is anchored at latLng with a vertical offset of -100.
            infoWindow = new InfoWindow(view, latLng, -100);
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    private PermissionHelper permissionChecker;

    /**
     * Created on first use and then reused, so requestLocation and onRequestPermissionsResult
     * share one helper.
     */
    public PermissionHelper getPermissionHelper() {
        if (permissionChecker == null) {
            permissionChecker = new PermissionHelper(this);
        }
        return permissionChecker;
    }

    /**
     * Animated marker shown while a reverse geocode is in flight; it is hidden by the geocode
     * result or by a location fix.
     */
    Marker loadingMarker;

    /**
     * On the first call, frames ic_map_loading_1 to ic_map_loading_10 are looked up by name and
     * played with period 5. The marker is anchored at its top centre on zIndex 9, under the other
     * markers. Later calls only show and move it.
     */
    private void showLoadingMarker(LatLng latLng) {
        if (null == loadingMarker) {
            ArrayList<BitmapDescriptor> options = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                options.add(BitmapDescriptorFactory.fromResource(getResources().getIdentifier(
                        "ic_map_loading_" + (i + 1), "drawable", getPackageName())));
            }

            MarkerOptions loadingOptions = new MarkerOptions().position(latLng).icons(options).zIndex(9)
                    .anchor(0.5f, 0f).period(5);
            loadingMarker = (Marker) baiduMap.addOverlay(loadingOptions);

        } else {
            loadingMarker.setVisible(true);
            loadingMarker.setPosition(latLng);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever it sets up is in place before the base activity
        // is created.
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_bt);
        bottomPanel = findViewById(R.id.bottom_panel_layout);
        startRunTv = (TextView) findViewById(R.id.start_run_tv);
        totalDistanceTv = (TextView) findViewById(R.id.map_total_distance_tv);
        startAddressTv = (TextView) findViewById(R.id.start_address_tv);
        endAddressTv = (TextView) findViewById(R.id.end_address_tv);
        startAddressTv.setOnClickListener(this);
        endAddressTv.setOnClickListener(this);
        startRunTv.setOnClickListener(this);
        onSportStateChanged(true);

        findViewById(R.id.my_location_iv).setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.bmapView);

        // Must come after mapView is assigned on the line above, because it sets the map's
        // padding.
        setBottomPanelVisible(false);

        // The zoom, the location layer and all listeners are set on this controller before any
        // location result can arrive.
        baiduMap = mapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18f);
        baiduMap.setMapStatus(msu);
        baiduMap.setMyLocationEnabled(true);     //设置地图是否允许显示定位数据(蓝色的小点)

        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        // The options are applied after the listener is registered and before requestLocation
        // starts the client.
        setupLocationOption();

        requestLocation();

        // A map tap shows the loading marker and waits for a reverse geocode. A POI tap already
        // has a name, so it opens the window at once.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                // 1 隐藏信息窗
                hideInfoWindow();
                // 2 更新当前坐标
                removeCurrentMarker();
                currentLatLng = latLng;
                showCurrentMarker(latLng);
                // 3 居中
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(latLng).build());
                mapView.getMap().animateMapStatus(mapStatusUpdate);
                // 4 显示loading
                showLoadingMarker(latLng);
                // 5 获取地址
                getGeoCoder().reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // 1 隐藏信息窗
                hideInfoWindow();
                // 2 更新当前坐标
                removeCurrentMarker();
                currentLatLng = mapPoi.getPosition();
                showCurrentMarker(currentLatLng);
                // 3 居中
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(currentLatLng).build());
                mapView.getMap().animateMapStatus(mapStatusUpdate);
                // 4 显示窗口
                showInfoWindow(currentLatLng, mapPoi.getName());
                // Returning false leaves the POI click unconsumed.
                return false;
            }
        });
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });

        // 处理标题栏
        setupTitleBar();
    }

    /**
     * Besides setting up the custom title bar, it binds the BLE service, so getBleService may stay
     * null until that binding completes.
     */
    private void setupTitleBar() {
        View leftView = getTitleBar().getCustomView().findViewById(R.id.left_box);
        leftView.setVisibility(View.VISIBLE);
        TextView leftText = (TextView) leftView.findViewById(R.id.left_text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getResources().getString(R.string.Return));
        getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getTitleBar().setDisplayShowTitleEnabled(false);
        getTitleBar().setDisplayShowHomeEnabled(false);
        getTitleBar().setDisplayHomeAsUpEnabled(false);
        getTitleBar().setDisplayUseLogoEnabled(false);
        getTitleBar().setDisplayShowCustomEnabled(true);

        bindBleService();
    }

    /**
     * Created lazily with one listener; onDestroy destroys it and sets the field back to null.
     */
    public GeoCoder getGeoCoder() {
        if (null == geoCoder) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    if (null == geoCodeResult) {
                        return;
                    }
                    if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

                // The loading marker is hidden first, so a failed lookup does not leave the
                // animation running.
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // 隐藏loading
                    if (null != loadingMarker) {
                        loadingMarker.setVisible(false);
                    }

                    if (null == reverseGeoCodeResult || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        return;
                    }

                    if (null != reverseGeoCodeResult.getPoiList()) {
                        reverseGeoCodeResult.getPoiList().isEmpty();
                    }

                    // The semantic description becomes the window text. The window opens at
                    // currentLatLng, so a tap made after this request was sent moves the window to
                    // the newer point.
                    String address = reverseGeoCodeResult.getSematicDescription();
                    showInfoWindow(currentLatLng, address);
                }
            });
        }
        return geoCoder;
    }

    /**
     * 发起定位
     */
    private void requestLocation() {
        // When checkPermission returns true, starting is deferred. onRequestPermissionsResult
        // calls this method again unless handleResult reports a denial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getPermissionHelper().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
        }

        // The listener stops the client after each result, so the my-location button starts it
        // again for one more fix.
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // The geocoder is destroyed and cleared after mapView, so a later getGeoCoder call would
        // build a new one.
        super.onDestroy();

        //在activity执行onDestroy时执行mapView.onDestroy()
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here and registering in onResume means sport state callbacks only reach
        // this screen while it is in the foreground.
        super.onPause();
        //在activity执行onPause时执行mapView. onPause ()
        mapView.onPause();
        if (null != sportDataReceiver) {
            sportDataReceiver.unregister(this);
            sportDataReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A false result from handleResult (no denial reported) retries requestLocation; a denial
        // leaves location stopped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!getPermissionHelper().handleResult(requestCode, permissions, grantResults)) {
            requestLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //在activity执行onResume时执行mapView. onResume ()
        mapView.onResume();

        // Registered with priority 101, one receiver per resume; onPause drops it.
        if (null == sportDataReceiver) {
            sportDataReceiver = new SportDataReceiver(this);
            sportDataReceiver.registerWithPriority(this, 101);
        }

        updateDistance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_run_tv:
                // The run can only start once both endpoints are set and a route line exists;
                // otherwise the tap is ignored.
                if (startLatLng == null || endLatLng == null || walkingRouteLine == null) {
                    break;
                }
                onStartRunClick();
                break;
            case R.id.my_location_iv:
                requestLocation();
                break;
        }
    }

    /**
     * Checks run in order: a bound service, Bluetooth enabled, connection state, then sport state.
     * Each failed check ends the method with a toast, a Bluetooth enable request or the device
     * list.
     */
    private void onStartRunClick() {
        if (getBleService() == null) {
            ToastUtil.showToast(this, R.string.state_connection_error);
            return;
        }

        if (!BluetoothStateManager.getInstance().isEnabled()) {
            requestEnableBluetooth();
            return;
        }

        int state = getBleService().getConnectionState();
        // Connection state 0 or 3 opens DevicesActivity4 with a prompt instead of starting a run.
        if (state == 0
                || state == 3
                ) {
            ToastUtil.showToast(MapActivity.this, R.string.state_connection_tip);
            Intent intent = new Intent(MapActivity.this, DevicesActivity4.class);
            startActivity(intent);
            return;
        }
        int mSportState = SportManager.getInstance().getState();
        switch (mSportState) {
            case 0:
            case 5:
                // Start command sent as MASTER that waits for a response and is written at most 3
                // times.
                TxPacket packet = new TxPacket();
                packet.setCommand(CommandType.CONTROL);
                packet.setType(TypeCode.TYPE_CONTROL_START.getValue());
                packet.setRole(DeviceRole.MASTER);
                packet.setWaitingForResponse(true);
                packet.setMaxWriteCount(3);
                // 发送启动指令
                if (null != getBleService()) {
                    // The flag is set before the packet is queued, so the later move to state 2 in
                    // onStateChanged is treated as this screen's own start.
                    setPrepared(true);
                    getBleService().enqueueOrder(packet);
                }
                break;
            // In states 2 and 4 this opens QuickstartActivity and sends no start command.
            case 2:
            case 4:
                gotoQuickstart();
                break;
            case 6:
                ToastUtil.showToast(MapActivity.this, R.string.state_unsafe);
                break;
            case 7:
                getMyApp().showErrorDialog();
                break;
            case 8:
                // State 8 checks the connection again: a connection state of 0 or 3 leads to the
                // device list, anything else to the state_disabled toast.
                state = getBleService().getConnectionState();
                if (state == 0
                        || state == 3
                        ) {
                    ToastUtil.showToast(MapActivity.this, R.string.state_connection_tip);
                    Intent intent = new Intent(MapActivity.this, DevicesActivity4.class);
                    startActivity(intent);
                    return;
                }
                ToastUtil.showToast(MapActivity.this, R.string.state_disabled);
                break;

        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Ends a running countdown with cancel(); pausePrepareTask below ends it with finish()
     * instead. Both do nothing when no countdown is running.
     */
    public void cancelPrepareTask() {
        if (null != prepareHelper) {
            if (prepareHelper.isRunning()) {
                prepareHelper.cancel();
            }
        }
    }

    public void pausePrepareTask() {
        if (null != prepareHelper) {
            if (prepareHelper.isRunning()) {
                prepareHelper.finish();
            }
        }
    }

    public void onSportStateChanged(boolean running) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onSportDataChanged(final SportData sportData) {

    }

    @Override
    public void onSportStartFailed() {

    }

    @Override
    public void onSportPaused() {

    }

    @Override
    public void onSportResumed() {

    }

    @Override
    public void onFanStateChanged(int state) {

    }

    @Override
    public void onSportStopped() {

    }

    /**
     * Example: old state 0 and new state 2 with prepared set. Any countdown is finished,
     * SportManager is disabled, the flag is cleared and MapRunActivity opens. Without the flag,
     * the only effect of moving to 2 is finishing the countdown.
     */
    @Override
    public void onStateChanged(final int oldState, final int newState) {
        if ((oldState == 0 || oldState == 5)
                && oldState != newState && newState == 1) {
            SportManager.getInstance().getState();
        } else if ((oldState != newState)
                && newState == 2) {
            pausePrepareTask();
            if (isPrepared()) {
                SportManager.getInstance().setEnabled(false);
                setPrepared(false);
                startMapRun();
            }
        } else if (newState == 6) {
            cancelPrepareTask();
            setPrepared(false);
            Log.e(MapActivity.class.getSimpleName(), "Statement.STATE_UNSAFE,安全锁脱落");
            getMyApp().showUnsafeDialog();
        } else if (newState == 7
                || newState == 0
                || newState == 5) {
            cancelPrepareTask();
            setPrepared(false);
        }
    }

    @Override
    public void onDataTimeout() {

    }

    /**
     * Each countdown value, first or later, replaces the dialog through showPrepareDialog.
     */
    @Override
    public void onCountdownStart(int prepareTime) {
        Log.e(tag, "onPrepareStart: prepareTime=" + prepareTime);
        showPrepareDialog(prepareTime);
    }

    @Override
    public void onTick(int prepareTime) {
        Log.e(tag, "onPreparePreparing: prepareTime=" + prepareTime);
        // 显示倒数num
        showPrepareDialog(prepareTime);
    }

    @Override
    public void onCancel() {
        dismissPrepareDialog();
    }

    @Override
    public void onFinish() {
        dismissPrepareDialog();
    }

    /**
     * The previous dialog is dismissed before a new one is made, so only one countdown dialog is
     * on screen at a time.
     */
    private void showPrepareDialog(int prepareTime) {
        dismissPrepareDialog();
        prepareDialog = new PrepareDialog(this);
        prepareDialog.showTime(String.valueOf(prepareTime));
    }

    private PrepareDialog prepareDialog;

    private void dismissPrepareDialog() {
        if (prepareDialog != null) {
            prepareDialog.dismiss();
            prepareDialog = null;
        }
    }


    void gotoQuickstart() {
        Intent intent = new Intent(this, QuickstartActivity.class);
        startActivity(intent);
    }


    /**
     * Sends the first planned walking route line under the key MAP_ROUTE_LINE to MapRunActivity.
     */
    public void startMapRun() {
        Intent intent = new Intent(this, MapRunActivity.class);
        intent.putExtra("MAP_ROUTE_LINE", walkingRouteLine);
        startActivity(intent);
    }
}
