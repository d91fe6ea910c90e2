/*
 * Runs a treadmill-style workout along a walking route passed in the intent, with the machine's
 * reported distance moving a map marker along that route. onCreate turns the route into a flat
 * list of points and places a marker on the first one. Each onSportDataChanged call then moves the
 * marker along the segment that the distance has reached, and refreshes the text readouts and the
 * dashboard. Dashboard controls and gestures send new target speed and incline through
 * changeSpeedAndIncline. After each command is sent, further dashboard changes are held off for a
 * while. onStateChanged takes the run through stopping and the result screen to closing the
 * activity.
 */
package com.ralvomex.zhipao.core.map.bt;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talviren.mythinkutils.widget.Dashboard2;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.run.BaseRunActivity;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.SportDisplay;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.widget.GestureView;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MapRunActivity extends BaseRunActivity {

    private MapView mapView = null;
    private Dashboard2 dashboard = null;
    private GestureView gestureView;
    private BaiduMap baiduMap;
    private Marker locationMarker;
    private TextView speedText = null;
    private TextView inclineNameText = null;
    private TextView inclineText = null;
    private ImageButton panelToggleButton;
    /**
     * Only the toggle button and the stopping state change this flag; dragging the panel by hand
     * calls onPanelStateChanged, which leaves it as it is.
     */
    private boolean panelCollapsed = true;
    private CircularProgressButton stopButton;
    private View dragView;
    private MachineType machineType = MachineType.TREADMILLI;
    /**
     * Route vertices in travel order, from every walking step of the route; onCreate fills it and
     * then never changes it. updatePosition measures cumulative distance along it.
     */
    private List<LatLng> routePoints = new ArrayList<>();

    private SportDisplay sportTracker;

    private WalkingRouteLine walkingRouteLine;
    private View runLayout;
    /**
     * Shared by updatePosition and the goal listener, so whichever sees the route length passed
     * first calls onRunEnded, and only once.
     */
    private boolean finishTriggered = false;
    /**
     * Cleared by onSpeedCommandSent and set again by the handler below. While it is false, the
     * dashboard ignores its own controls and stops showing new machine values.
     */
    private boolean speedAdjustAllowed = true;
    SlidingUpPanelLayout slidingLayout = null;
    private WalkingRouteOverlay routeOverlay;
    /**
     * Message 0 is the only message this handler acts on; it re-enables speed and incline
     * adjustment once the delay set in onSpeedCommandSent has passed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                speedAdjustAllowed = true;
            }
            return false;
        }
    });
    private ImageView distanceIcon;
    private ImageView timeIcon;
    private ImageView heartIcon;
    private AnimationDrawable heartAnimation;
    private AnimationDrawable timeAnimation;
    private AnimationDrawable distanceAnimation;

	private ImageView caloriesIcon;
	private AnimationDrawable caloriesAnimation;

    /**
     * Index into routePoints of the end point of the segment the marker is on; 0 means no segment
     * has been found yet.
     */
    private int routeIndex = 0;
    /**
     * Cumulative route distance in metres at the start of the current segment; segmentDistance
     * below is the cumulative distance at its end.
     */
    private double previousDistance = 0;
    private double segmentDistance = 0;

    /**
     * Percent display is on only for a treadmill; a null or any other device type turns it off.
     */
    private void initDashboard() {
        MachineType type = getDeviceType();
        if (type != null) {
            switch (type) {
                default:// 其他
                    dashboard.setShowPercent(false);
                    break;
                case TREADMILLI:// 跑步机
                    dashboard.setShowPercent(true);
                    break;
            }
        } else {
            dashboard.setShowPercent(false);
        }

        // A machine whose maximum incline is 0 has no incline to show, so both incline labels are
        // removed from the layout.
        if (0 == SportManager.getInstance().getMaxIncline()) {
            inclineText.setVisibility(View.GONE);
            inclineNameText.setVisibility(View.GONE);
        }
        dashboard.setMaxIncline(SportManager.getInstance().getMaxIncline());
        dashboard.setSpeedUnit(getMyApp().getSpeedUnit());
    }

    private void initSlidingPanel() {
        // 滑动面板初始化
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(MapRunActivity.this.tag, "onPanelSlide, offset " + slideOffset);
                dragView.setBackgroundResource(R.color.dragViewColor);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                    SlidingUpPanelLayout.PanelState newState) {

                Log.i(MapRunActivity.this.tag, "onPanelStateChanged " + newState);
                switch (newState) {
                    case COLLAPSED:
                        Log.i(MapRunActivity.this.tag, "onPanelCollapsed");
                        dragView.setBackgroundResource(R.color.transparent);
                        panelToggleButton.setImageResource(R.drawable.sporting_icon_up);
                        break;
                    case EXPANDED:
                        Log.i(MapRunActivity.this.tag, "onPanelExpanded");
                        panelToggleButton.setImageResource(R.drawable.sporting_icon_down);
                        break;
                }
            }
        });
        // The toggle reads panelCollapsed rather than the panel's real state, so after a manual
        // drag one tap may ask for the state the panel is already in.
        panelToggleButton = (ImageButton) findViewById(R.id.main);
        panelToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!panelCollapsed) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    panelCollapsed = true;
                } else {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    panelCollapsed = false;
                }
            }
        });
    }

    /**
     * Called on the stopping state: the stop button shows progress while the display's executor is
     * stopped.
     */
    private void beginStop() {
        stopButton.setEnabled(true);
        stopButton.setProgress(50);
        sportTracker.stopExecutor();
    }

    /**
     * Returns a marker rotation in degrees that treats latitude as y and longitude as x on a flat
     * plane, with no scaling for latitude. North gives 0, west 90, south 180 and east 270, so the
     * angles run counterclockwise from north. The two equal-coordinate cases are handled first, so
     * slopeBetween never returns its MAX_VALUE case here.
     */
    private double bearingBetween(LatLng from, LatLng to) {
        if (from.latitude == to.latitude) {
            if (to.longitude > from.longitude)
                return 270;
            else
                return 90;
        }
        if (from.longitude == to.longitude) {
            if (to.latitude > from.latitude)
                return 0;
            else
                return 180;
        }
        double k = slopeBetween(from, to);
        float add = 0;
        // Since k is dLat/dLon, (dLat)*k has the sign of dLon, so 180 is added whenever the target
        // lies west. Example: from (0,0) to (1,-1), k=-1, atan gives -45, adding 180 gives 135,
        // and subtracting 90 gives 45, which is northwest.
        if ((to.latitude - from.latitude) * k < 0) {
            add = 180;
        }
        // For (0,0) to (1,1), k=1 and atan gives 45, so the result is 45-90 = -45, which is
        // northeast on the same counterclockwise scale.
        double angle = Math.atan(k) / Math.PI * 180;
        angle += add;
        return angle - 90.0;
    }

    private double slopeBetween(LatLng from, LatLng to) {
        if (to.longitude == from.longitude)
            return Double.MAX_VALUE;
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    /**
     * Turns the reported distance into a marker position on the route. It finds the segment that
     * contains the distance, turns the marker when the segment changes, and places it by linear
     * interpolation between the segment's two end points.
     */
    private void updatePosition(SportData sportData) {
        // SportData distance is in km, or in miles under imperial units; times 1000 gives metres,
        // or thousandths of a mile, which are divided by KM_TO_MILE below to get metres.
        double distanceM = sportData.getDistance() * 1000;// 为了比较方面对distance
        // 单位换算
        if (getMyApp().isImperialUnit()) {// 英里
            distanceM = distanceM / UnitFormat.KM_TO_MILE;
        }
        // distanceM is in the route's metres. Once it passes the route length the run is ended
        // (once), but the marker is still placed below.
        if (distanceM > walkingRouteLine.getDistance() && !finishTriggered) {
            finishTriggered = true;
            onRunEnded();
        }
        // Remembers the segment index from before the search, so the marker is turned only when
        // the segment has changed.
        int last = routeIndex;
        // The search only runs once the distance moves past the start of the current segment. At
        // the start previousDistance is 0, so a distance of 0 leaves routeIndex at 0 and the
        // marker stays on the first point.
        if (distanceM > previousDistance) {
            double accumulateDistance = 0;
            // Scans from the first segment and adds up segment lengths until the sum passes
            // distanceM. Example: segments of 100 m and 50 m with distanceM 120 give routeIndex 2,
            // previousDistance 100 and segmentDistance 150. If distanceM is past the whole route,
            // nothing matches and the previous segment values stay.
            for (int i = 1; i < routePoints.size(); i++) {
                double sum = DistanceUtil.getDistance(routePoints.get(i), routePoints.get(i - 1)) + accumulateDistance;
                if (sum > distanceM) {
                    routeIndex = i;
                    segmentDistance = sum;
                    previousDistance = accumulateDistance;
                    break;
                } else {
                    accumulateDistance = sum;
                }
            }
        }
        // routeIndex 0 means no segment has been found yet, so the marker is left on its starting
        // point.
        if (routeIndex >= 1 && routeIndex < routePoints.size()) {
            LatLng fromLatLng = routePoints.get(routeIndex - 1);
            LatLng toLatLng = routePoints.get(routeIndex);

            if (routeIndex != last) {
                float rotate = (float) bearingBetween(fromLatLng, toLatLng);
                locationMarker.setRotate(rotate);
                Log.e("TAGTAGTAG", "run1: angle=" + rotate);
            }
            // Guards against a zero-length segment (repeated points), which would divide by zero.
            // In the example above, (120-100)/(150-100) = 0.4, so the marker sits 40% of the way
            // from point 1 to point 2.
            if (segmentDistance - previousDistance > 0) {

                LatLng next = new LatLng(
                        fromLatLng.latitude + (toLatLng.latitude - fromLatLng.latitude) * (distanceM - previousDistance) / (segmentDistance - previousDistance),
                        fromLatLng.longitude + (toLatLng.longitude - fromLatLng.longitude) * (distanceM - previousDistance) / (segmentDistance - previousDistance));
                Log.e("TAGTAGTAG", "run1: destLatLng=" + next);
                locationMarker.setPosition(next);
            }
        }
    }

    /**
     * Finds the views and wires their listeners. onCreate uses mapView and sportTracker from here,
     * so this must run before the route is set up.
     */
    @Override
    public void initViews() {
        super.initViews();
        setContentView(getLayoutId());
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        speedText = (TextView) findViewById(R.id.data_speed_tv);
        inclineNameText = (TextView) findViewById(R.id.data_name_incline_tv);
        inclineText = (TextView) findViewById(R.id.data_incline_tv);
        runLayout = findViewById(R.id.runLayout);
        TextView distanceUnitView = (TextView) findViewById(R.id.distanceUnit);
        distanceUnitView.setText(getMyApp().getDistanceUnit());
        // createTracker needs runLayout, which is why it comes after runLayout is looked up.
        createTracker();
        dashboard = (Dashboard2) findViewById(R.id.dashboard);

        stopButton = (CircularProgressButton) findViewById(R.id.stop);
        stopButton.setIndeterminateProgressMode(true);
        dragView = findViewById(R.id.dragView);

        stopButton.setOnClickListener(new StopClickListener());
        stopButton.setEnabled(true);
        dashboard.setLimitSpeed1(isExerciseBike() ? false : true);
        dashboard.setDrawMaxSpeedText(isExerciseBike() ? false : true);

        // Both callbacks do nothing while the dashboard is disabled, for a zero diff, or while a
        // recent command still blocks changes.
        dashboard.setOnControlListener(new Dashboard2.OnControlListener() {
            @Override
            public void onSpeedChanged(int diff) {
                if (!dashboard.isEnabled()) return;
                if (diff == 0) return;
                if (!speedAdjustAllowed) return;
                SportManager sm = SportManager.getInstance();
                // Only the sign of diff counts here: the target incline moves by exactly one in
                // that direction, and the target speed stays as it is.
                int factor = diff > 0 ? 1 : -1;
                changeSpeedAndIncline(sm.getSportData().getTargetSpeed(), sm.getSportData().getTargetIncline() + factor, 0);
            }

            @Override
            public void onInclineChanged(int diff) {
                if (!dashboard.isEnabled()) return;
                if (diff == 0) return;
                Log.e(MapRunActivity.this.tag, "TreadmillType=" + getDeviceType());
                // On bike and elliptical machines, nothing happens when the minimum and maximum
                // incline are both zero.
                if (MachineType.EXERCISEBIKE.equals(getDeviceType()) || MachineType.ELLMACHINE.equals(getDeviceType())) {
                    if (SportManager.getInstance().getMinIncline() == SportManager.getInstance()
                            .getMaxIncline() && SportManager.getInstance().getMaxIncline() == 0) {
                        return;
                    }
                }
                if (!speedAdjustAllowed) return;
                SportManager sm = SportManager.getInstance();
                int targetSpeed = sm.getSportData().getTargetSpeed();
                // Target speed is in tenths of a display unit, so these steps move to the next
                // whole unit. Going up, 47 becomes 50 and 50 becomes 60. Going down, 47 becomes 40
                // and 50 also becomes 40.
                if (diff > 0) {
                    targetSpeed = targetSpeed / 10 * 10 + 10;
                } else {
                    if (targetSpeed % 10 > 0) {
                        targetSpeed = targetSpeed / 10 * 10;
                    } else {
                        targetSpeed = targetSpeed - 10;
                    }
                }
                Log.i(MapRunActivity.this.tag, "targetSpeed changed=" + targetSpeed);
                int targetIncline = sm.getSportData().getTargetIncline();
                changeSpeedAndIncline(targetSpeed, targetIncline, 0);
            }
        });

        heartIcon = (ImageView) findViewById(R.id.pulseIcon);
        heartIcon.setImageResource(R.drawable.heart_animation);
        heartAnimation = (AnimationDrawable) heartIcon.getDrawable();
        heartAnimation.start();
        timeIcon = (ImageView) findViewById(R.id.timeIcon);
        timeIcon.setImageResource(R.drawable.time_animation);
        timeAnimation = (AnimationDrawable) timeIcon.getDrawable();
        timeAnimation.start();
        distanceIcon = (ImageView) findViewById(R.id.distanceIcon);
        distanceIcon.setImageResource(R.drawable.distance_animation);
        distanceAnimation = (AnimationDrawable) distanceIcon.getDrawable();
        distanceAnimation.start();

		caloriesIcon = (ImageView) findViewById(R.id.caloriesIcon);
		caloriesIcon.setImageResource(R.drawable.calories_animation);
		caloriesAnimation = (AnimationDrawable) caloriesIcon.getDrawable();
		caloriesAnimation.start();

        initSlidingPanel();
    }

    @Override
    public void onRunEnded() {
        super.onRunEnded();
        // Sends STOP to the machine; its stopping/finished states then lead to finishRun.
        sendStopCommand();
        stopButton.setProgress(50);
    }

    /**
     * Used by initViews; a subclass in the same package can override it to supply a different
     * layout.
     */
    int getLayoutId() {
        return R.layout.activity_map_bt_sport;
    }

    /**
     * Returns the larger of the minimum incline and the current incline.
     */
    protected int getStartIncline() {
        int incline = SportManager.getInstance().getMinIncline();
        if (incline < SportManager.getInstance().getSportData().getIncline()) {
            incline = SportManager.getInstance().getSportData().getIncline();
        }
        return incline;
    }

    /**
     * Returns the larger of the minimum speed and the current speed, or 0 in unrestricted mode.
     */
    protected int getStartSpeed() {
        if (isExerciseBike()) {
            return 0;
        }
        int speed = SportManager.getInstance().getMinSpeed();
        if (speed < SportManager.getInstance().getSportData().getSpeed()) {
            speed = SportManager.getInstance().getSportData().getSpeed();
        }
        return speed;
    }

    /**
     * Builds the display over runLayout, sets its timing flag from the unit setting, and clears it
     * before the run starts.
     */
    public SportDisplay createTracker() {
        sportTracker = new SportDisplay(runLayout);
        if (null != sportTracker) {
            sportTracker.setTimingFlag(getMyApp().isImperialUnit());
            sportTracker.initDisplay();
            sportTracker.resetDisplay();
        }
        return sportTracker;
    }

    /**
     * Called from onCreate after initDashboard. It seeds the display with the starting speed and
     * incline, then starts the clock; an exercise bike always starts its speed display at 0.
     */
    protected void initDashboardValues() {
        sportTracker.initDisplay();
        if (isExerciseBike()) {
            sportTracker.setSpeedDisplay(0);
        } else {
            sportTracker.setSpeed(getStartSpeed());
        }
        sportTracker.setIncline(getStartIncline());
        sportTracker.startTiming();
    }

    /**
     * Builds the result from the UploadSportData snapshot taken on the first data update and the
     * display's current values. For distance, duration and calories alike, the difference is used
     * when the snapshot value is larger, and the display value otherwise.
     */
    public void finishRun() {
        UploadSportData sportData = sportTracker.getSportData();
        double serverDistance = 0;
        double serverDuration = 0;
        double serverCalories = 0;
        if (sportData != null) {
            serverDistance = sportData.getDistance();
            serverDuration = sportData.getTimeLength();
            serverCalories = sportData.getCalori();
        }
        sportTracker.setSportData(sportData);
        // Example: snapshot 3.0 and display 1.2 give 1.8; snapshot 1.0 and display 1.2 give 1.2.
        double distance = serverDistance > sportTracker.getDistance() ? serverDistance
                - sportTracker.getDistance() : sportTracker.getDistance();

        double localTime = sportTracker.getTime();
        double duration = sportTracker.getTime();
        if (serverDuration > localTime) {
            duration = serverDuration - duration;
        }
        // The duration is cut to a whole number for showResult, so any fractional part is dropped.
        long time = (long) duration;
        double calories = serverCalories > sportTracker.getCalories() ? serverCalories
                - sportTracker.getCalories() : sportTracker.getCalories();
        showResult(distance, time, calories);
    }

    public void onProgressTick(int ticks) {

    }

    /**
     * State 2 enables the controls. State 4 (stopping) disables them, stops the display and opens
     * the panel so the stop button shows. State 5 (finished) shows the result, and states 6 and 7
     * close the activity.
     */
    @Override
    public void onStateChanged(int oldState, int newState) {
        // Transitions are keyed on the new state only.
        if (newState == 2) {
            dashboard.setEnabled(true);
        }
        if (newState == 5) {// 跑步结束
            dashboard.setEnabled(false);
            finishRun();
        } else if (newState == 4) {// 停止运动中
            dashboard.setEnabled(false);
            beginStop();
            if (panelCollapsed) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                panelCollapsed = false;
            }
        } else if (newState == 6 || newState == 7) {
            finish();
        }
    }

    @Override
    public void changeSpeedAndIncline(int targetSpeed, int targetIncline, int targetTime) {
        super.changeSpeedAndIncline(targetSpeed, targetIncline, targetTime);
    }

    @Override
    public void onSpeedCommandSent(int targetSpeed, int targetIncline, int targetTime, int flag) {
        super.onSpeedCommandSent(targetSpeed, targetIncline, targetTime, flag);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, targetTime);
        speedAdjustAllowed = false;
    }

    /**
     * Replaces any route already drawn with routeLine and zooms the map to fit it. routeOverlay
     * must already exist, so onCreate creates it before calling this.
     */
    public void drawRoute(WalkingRouteLine routeLine) {
        if (routeLine == null) {
            return;
        }

        routeOverlay.removeFromMap();
        routeOverlay.setData(routeLine);
        routeOverlay.addToMap();

        routeOverlay.zoomToSpan();
    }

    /**
     * The marker is moved before anything else, so it still follows the distance on the bike
     * updates skipped below.
     */
    @Override
    public void onSportDataChanged(SportData data) {
        updatePosition(data);
        // The first update stores a snapshot of the machine's values at that moment, which
        // finishRun later compares against.
        if (null == sportTracker.getSportData()) {
            UploadSportData sportData = new UploadSportData();
            sportData.setCalori(data.getCalories());
            sportData.setDistance(data.getDistance());
            sportData.setDeviceType(machineType.toString());
            sportData.setTimeLength(data.getTime());
            sportData.setUpload(false);
            sportTracker.setSportData(sportData);
        } else {
            // After the first update, a bike that reports a time of 0 leaves the readouts
            // unchanged.
            if (data.getTime() == 0 && isExerciseBike()) {
                return;
            }
        }
        sportTracker.setCalories(data.getCalories());
        sportTracker.setDistance(data.getDistance());
        sportTracker.setTime(data.getTime());
        sportTracker.setPulse(data.getPulse());
        // Target speed is in tenths of a unit, so 53 is shown as 5.3 followed by the speed unit.
        speedText.setText(UnitFormat.formatOneDecimalRounded(data.getTargetSpeed() / 10.0, RoundingMode.DOWN)
                + getMyApp().getSpeedUnit());
        // A treadmill's incline is shown with a percent sign, and any other machine's as a bare
        // number.
        inclineText.setText(MachineType.TREADMILLI.equals(getDeviceType()) ? (data.getIncline() + "%") : ""
                + data.getIncline());
        // Skipped while a command is pending, so the dashboard needles are not pulled back to old
        // values during the change.
        if (speedAdjustAllowed) {
            dashboard.setIncline(data.getIncline());
            dashboard.setCurrentSpeed2((float) (data.getSpeed() / 10.0));
            dashboard.setCurrentSpeed1((float) (data.getTargetSpeed() / 10.0));
        }
    }

    /**
     * Relies on initViews having run during super.onCreate, because mapView, sportTracker and
     * stopButton are used here. Without a route, or with fewer than two usable points, the run is
     * ended and the activity closes before anything is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null != getIntent()){
 		setTitle(getIntent().getStringExtra("KEY_SPORT_MODE"));
        }
        // The route arrives as a parcelable WalkingRouteLine; its getDistance is in metres and is
        // compared with distanceM in updatePosition.
        walkingRouteLine = getIntent().getParcelableExtra("MAP_ROUTE_LINE");
        if (walkingRouteLine == null) {
            onRunEnded();
            finish();
            return;
        }
        initDashboard();
        initDashboardValues();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        // Steps without way points are skipped, and the remaining points are joined into one list
        // in step order.
        List<WalkingRouteLine.WalkingStep> stepList = walkingRouteLine.getAllStep();
        for (WalkingRouteLine.WalkingStep step : stepList) {
            List<LatLng> thisStepPoints = step.getWayPoints();
            if (thisStepPoints == null) {
                continue;
            }
            for (int i = 0; i < thisStepPoints.size(); i++) {
                LatLng latLng = thisStepPoints.get(i);
                // Points with a latitude of zero or less are left out of routePoints.
                if (latLng.latitude <= 0 || latLng.latitude <= 0)
                    continue;
                routePoints.add(latLng);
            }
        }
        // With fewer than two points there is no path to follow either, so the run is ended too.
        if (routePoints.size() < 2) {
            onRunEnded();
            finish();
            return;
        }
        // The marker is flat and anchored at its centre, so turning it pivots about the route
        // point. It starts pointing along the first segment; bearingAt(0) is only safe because the
        // size check above guarantees a second point.
        MarkerOptions options = new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.running_ic_locationging))
                .position(routePoints.get(0)).zIndex(11).rotate((float) bearingAt(0));
        locationMarker = (Marker) baiduMap.addOverlay(options);
        routeOverlay = new WalkingRouteOverlay(baiduMap);
        drawRoute(walkingRouteLine);
        // Zooms to the route again once the map has finished loading. The null check on mapView
        // guards a callback that arrives late.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mapView == null) {
                    return;
                }
                routeOverlay.zoomToSpan();
            }
        });

        // Route metres, converted to miles when imperial, divided by 1000 give the target in the
        // app's distance unit. The display then reports onGoalReached when it gets there.
        sportTracker.setTargetDistance((getMyApp().isImperialUnit() ? UnitFormat.kmToMile(walkingRouteLine
                .getDistance()) : walkingRouteLine.getDistance()) / 1000.0);
        sportTracker.setDistanceMode(true);
        // Works as a second trigger next to the length check in updatePosition; finishTriggered
        // lets only one of them end the run.
        sportTracker.setGoalListener(new SportDisplay.GoalListener() {
            @Override
            public void onGoalReached() {
                if (finishTriggered) {
                    return;
                } else {
                    onRunEnded();
                    finishTriggered = true;
                }
            }
        });
        // Gestures go straight to changeSpeedAndIncline and, unlike the dashboard, skip the
        // speedAdjustAllowed and enabled checks.
        gestureView = (GestureView) findViewById(R.id.gesture_view);
        gestureView.setOnGestureChangedListener(new GestureView.OnGestureChangedListener() {
            @Override
            public void onGestureChanged(int type, int verticalValue) {
                SportManager sm = SportManager.getInstance();
                if (type == 1) {
                    // 加速/减速
                    Log.e(MapRunActivity.this.tag, "onFling: 改变速度，value=" + verticalValue);
                    // Half the gesture value is added as a float and then cut to an int. Example:
                    // target 50 with value 7 gives 53.5, which becomes 53; with -7 it gives 46.5,
                    // which becomes 46.
                    int targetSpeed = (int) (sm.getSportData().getTargetSpeed() + verticalValue / 2.0f);
                    changeSpeedAndIncline(targetSpeed, sm.getSportData().getTargetIncline(), 0);
                } else {
                    // 改变坡度
                    Log.e(MapRunActivity.this.tag, "onFling: 改变坡度，value=" + verticalValue);
                    // Integer division truncates toward zero, so a value of 7 raises the incline
                    // by 1, -7 lowers it by 1, and values from -3 to 3 change nothing.
                    changeSpeedAndIncline(sm.getSportData().getTargetSpeed(), sm.getSportData().getTargetIncline() + verticalValue / 4, 0);
                }
            }
        });
    }

    /**
     * Bearing of the segment that starts at point i; it throws when i has no next point.
     */
    private double bearingAt(int i) {
        if (i + 1 >= routePoints.size()) {
            throw new RuntimeException("index out of bonds");
        }
        return bearingBetween(routePoints.get(i), routePoints.get(i + 1));
    }

    /**
     * A rapid repeat click does nothing. In state 6 or 7 the click closes the activity; in any
     * other state it ends the run and stops the display.
     */
    public class StopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (R.id.stop == v.getId()) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                } else {
                    int currentState = SportManager.getInstance().getState();
                    if (currentState == 7 || currentState == 6) {
                        finish();
                    } else {
                        onRunEnded();
                        sportTracker.stopExecutor();
                    }
                }
            }
        }
    }

    /**
     * The Baidu MapView needs the activity's lifecycle calls passed on to it, which is what these
     * overrides do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Sets SportManager's enabled flag to true whenever the activity leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SportManager.getInstance().setEnabled(true);
    }

}
