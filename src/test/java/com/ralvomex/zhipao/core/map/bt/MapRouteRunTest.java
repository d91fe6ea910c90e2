/*
 * Drives the map route feature end to end against FakeTreadmill, connected through the app's own
 * BLE service. setUp links the service to the machine and blocks until the handshake leaves
 * SportManager idle. Each test then opens MapActivity and feeds a GPS fix through Robolectric's
 * LocationManager shadow. It takes the start from the fix and the end from a tap on the map view,
 * then follows the started intents from the map screen to MapRunActivity and on to
 * SportResultActivity. SportManager is a singleton read by the service, the screens and the
 * assertions alike, so its state links every check.
 */
package com.ralvomex.zhipao.core.map.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.run.SportResultActivity;
import com.ralvomex.zhipao.testing.FakeTreadmill;
import com.ralvomex.zhipao.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


/** A route picked on the map and run on the (stand-in) machine. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteRunTest {

    private MyApplication app;
    private FakeTreadmill machine;
    /**
     * Kept from setUp so tearDown destroys the same service instance the screens were linked to.
     */
    private ServiceController<BluetoothLeService2> serviceController;
    private BluetoothLeService2 service;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        machine = new FakeTreadmill(app);
        machine.timeScale = 600;
        TestHost.bindBleService(app);
        // the app's BLE service, bound by the screens, linked to the machine
        serviceController = TestHost.serve(app, BluetoothLeService2.class);
        service = serviceController.get();
        // disconnected (8) until the handshake is done and the machine reports idle (0)
        SportManager.getInstance().changeState(8);
        // connect() only begins the handshake. waitFor polls until the connection state reads 2
        // and SportManager reports 0, so no screen opens before the machine is ready.
        service.connect(FakeTreadmill.ADDRESS);
        waitFor(() -> service.getConnectionState() == 2 && SportManager.getInstance().getState() == 0);
    }

    @After
    public void tearDown() {
        // The service is destroyed and the looper idled, so callbacks posted on teardown run
        // inside this test instead of leaking into the next.
        serviceController.destroy();
        idle();
    }

    /**
     * Start from the fix, end from a tap, then the run on the machine and the result screen.
     */
    @Test
    public void fixStartEndRouteRunOnTheMachineAndResult() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        fix(39.9, 116.4);

        // the fix opens the info window at the own position; it becomes the start
        assertEquals("39.90000, 116.40000", text(map, R.id.map_address_tv));
        // With only the start set, the bottom panel stays hidden; it appears once both ends exist
        // and a route was found.
        map.findViewById(R.id.info_set_start_tv).performClick();
        assertEquals("39.90000, 116.40000", text(map, R.id.start_address_tv));
        assertEquals(View.GONE, map.findViewById(R.id.bottom_panel_layout).getVisibility());

        // a tap 100 px east and 150 px south of the centre (zoom 18: 1 m a pixel) is the end
        MapView mapView = map.findViewById(R.id.bmapView);
        // Worked: the end lies 100 m east and 150 m south of the start, sqrt(100² + 150²) ≈ 180.3
        // m away. The panel rounds this to 0.18km, and the route's distance must match within 1 m.
        tap(mapView, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f + 150);
        // Idling lets the tap open the info window before its end button is clicked.
        idle();
        map.findViewById(R.id.info_set_end_tv).performClick();
        idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.bottom_panel_layout).getVisibility());
        assertEquals("0.18km", text(map, R.id.map_total_distance_tv));

        map.findViewById(R.id.start_run_tv).performClick();
        // the machine counts down and runs: the run screen opens with the route
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent runIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(MapRunActivity.class.getName(), runIntent.getComponent().getClassName());
        assertEquals(180, ((WalkingRouteLine) runIntent.getParcelableExtra("MAP_ROUTE_LINE")).getDistance(), 1);

        // along the route: past its end the machine is stopped, and the result opens
        MapRunActivity run = Robolectric.buildActivity(MapRunActivity.class, runIntent).setup().get();
        waitFor(() -> shadowOf(run).peekNextStartedActivity() != null);
        Intent result = shadowOf(run).getNextStartedActivity();
        assertEquals(SportResultActivity.class.getName(), result.getComponent().getClassName());
        // the run ends at the route's end; the distance handed on follows MapRunActivity.finishRun's
        // rule (the stored snapshot less the local count when the snapshot is larger), which
        // depends on when the last running report came in
        double km = result.getDoubleExtra("distance", 0);
        // The upper bound is the route length plus a small allowance for floating-point rounding;
        // the lower bound only asks for some distance.
        assertTrue("distance " + km, km > 0 && km <= 0.18 + 1e-9);
        assertTrue(run.isFinishing());
        // The stop reaches the machine asynchronously, so SportManager's return to 0 is polled.
        waitFor(() -> SportManager.getInstance().getState() == 0);
    }

    /**
     * A route with zero length is refused: a toast appears, the bottom panel stays hidden, and
     * Start neither opens a screen nor moves SportManager off 0.
     */
    @Test
    public void startAndEndAtOnePointGiveNoRoute() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        fix(39.9, 116.4);
        map.findViewById(R.id.info_set_start_tv).performClick();
        // a tap on the map centre (the start itself) as the end
        MapView mapView = map.findViewById(R.id.bmapView);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        idle();
        map.findViewById(R.id.info_set_end_tv).performClick();
        idle();
        assertEquals(app.getString(R.string.map_no_route), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.bottom_panel_layout).getVisibility());
        map.findViewById(R.id.start_run_tv).performClick();
        idle();
        // getNextStartedActivity returns null when nothing was started, which shows that the click
        // was ignored.
        assertNull(shadowOf(map).getNextStartedActivity());
        assertEquals(0, SportManager.getInstance().getState());
    }

    /**
     * A route holding only one point cannot be run, so MapRunActivity finishes during setup.
     */
    @Test
    public void routeOfOnePointEndsTheRunScreen() {
        // The parcel is written as distance, step count and points, then rewound with
        // setDataPosition(0) so CREATOR reads it from the first byte.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0); // metres
        parcel.writeInt(1); // one step of one point
        parcel.writeTypedList(Collections.singletonList(new LatLng(39.9, 116.4)));
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, MapRunActivity.class)
                .putExtra("MAP_ROUTE_LINE", WalkingRouteLine.CREATOR.createFromParcel(parcel));
        MapRunActivity run = Robolectric.buildActivity(MapRunActivity.class, intent).setup().get();
        assertTrue(run.isFinishing());
    }

    /**
     * Pushes one GPS fix with 10 m accuracy through the LocationManager shadow. Both its
     * wall-clock and elapsed-realtime stamps come from the current clocks. Idling delivers the
     * listener callbacks before the method returns.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /**
     * Sends a down and an up at the same point 50 ms apart straight to the view, which takes them
     * as a single tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The view is asserted to exist first, so a wrong id fails as a plain assertion instead of a
     * NullPointerException.
     */
    private static String text(MapActivity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /**
     * Robolectric's main looper holds posted tasks until it is idled; this runs all of them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
