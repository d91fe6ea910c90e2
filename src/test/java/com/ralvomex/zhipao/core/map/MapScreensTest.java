/*
 * Opens each screen of the map and outdoor area once under Robolectric and checks one view or
 * starting text per screen. Location permissions are granted first, for the screens that ask for a
 * position. The run screen needs a route in its MAP_ROUTE_LINE extra, which route() gets by
 * running a walking search and letting its callback arrive on the main looper. Every screen goes
 * through open(), which builds the activity from the intent's own component and flushes the main
 * looper. That way, work a screen posts during setup has run before its views are read.
 */
package com.ralvomex.zhipao.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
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
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.map.bt.MapActivity;
import com.ralvomex.zhipao.core.map.bt.MapRunActivity;
import com.ralvomex.zhipao.core.map.out.OutdoorActivity;
import com.ralvomex.zhipao.core.map.out.OutdoorSportActivity;
import com.ralvomex.zhipao.core.map.out.OutdoorSportResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the map and outdoor area opens with its views and resources. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Test
    public void eachScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // MapActivity only has to have its start-run button.
        assertNotNull(open(new Intent(app, MapActivity.class)).findViewById(R.id.start_run_tv));

        Intent run = new Intent(app, MapRunActivity.class).putExtra("MAP_ROUTE_LINE", route());
        Activity mapRun = open(run);
        // Given a usable route, the run screen stays open and labels its distance in km.
        assertFalse(mapRun.isFinishing());
        assertEquals("km", text(mapRun, R.id.distanceUnit));

        Activity outdoor = open(new Intent(app, OutdoorActivity.class));
        // A fresh outdoor screen, with no runs recorded, shows 0.00 for both the total and the
        // current distance.
        assertEquals("0.00", text(outdoor, R.id.outdoor_total_dis_tv));
        assertEquals("0.00", text(outdoor, R.id.outdoor_distance_tv));

        assertEquals("00:00:00", text(open(new Intent(app, OutdoorSportActivity.class)), R.id.outdoor_time_tv));
        assertEquals("00:00:00", text(open(new Intent(app, OutdoorSportResultActivity.class)), R.id.outdoor_result_time_tv));
    }

    /**
     * setup() takes the activity through create, start and resume. The main looper is then idled,
     * so anything posted during those callbacks runs before the caller reads views.
     */
    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Robolectric needs the activity class as well as the intent; reading it back from the
     * intent's component lets each call site name the screen once. A class that cannot be found
     * fails the test with an AssertionError instead of a checked exception.
     */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs a walking search between two points 0.005 degrees of latitude apart and returns the
     * first route line the callback delivers. The one-element array lets the anonymous listener
     * pass the line out, since it can only capture effectively final locals. The array is read
     * after the main looper is idled; if no walking result arrived by then, null is returned.
     */
    private static WalkingRouteLine route() {
        final WalkingRouteLine[] line = new WalkingRouteLine[1];
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            // Only the walking callback is used; it keeps the first route line of the result.
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                line[0] = result.getRouteLines().get(0);
            }

            // The other route kinds are never requested, so their callbacks do nothing.
            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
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
        search.walkingSearch(new WalkingRoutePlanOption().from(PlanNode.withLocation(new LatLng(39.9, 116.4)))
                .to(PlanNode.withLocation(new LatLng(39.905, 116.4))));
        shadowOf(Looper.getMainLooper()).idle();
        return line[0];
    }

    /**
     * The id must name a TextView present on that screen; otherwise the cast or the null view
     * fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
