/*
 * Tests outdoor GPS tracking by feeding OutdoorSportActivity location fixes and accelerometer
 * samples through Robolectric shadows. setUp enables the GPS provider and registers an
 * accelerometer, so the screen has both inputs to listen to. The first test carries one run
 * through the result screen and back to OutdoorActivity, where the stored distance shows as the
 * month total and on today's tab. The second shows that a coarse first fix and movement while the
 * phone is still add no distance. A counter shared by all fixes gives every fix a later timestamp
 * than the one before.
 */
package com.ralvomex.zhipao.core.map.out;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** An outdoor run tracked by GPS, its result and the day's page. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorRunTest {

    /** 0.0009 degrees of latitude, in metres (great circle). */
    private static final double STEP_M = 100.0754;

    private Application app;
    private Sensor accelerometer;
    /**
     * Counts the fixes sent so far; each fix is stamped that many 2 s spans ahead of the clock, so
     * timestamps keep rising.
     */
    private long fixes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow sensor must be added to SensorManager so the screen finds an accelerometer to
        // listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /**
     * Four fixes 0.0009 degrees of latitude apart make three steps of STEP_M metres, about 300.2 m
     * in all.
     */
    @Test
    public void trackedRunShowsItsDistanceInTheResultAndOnTodaysPage() {
        ActivityController<OutdoorActivity> outdoorController = Robolectric.buildActivity(OutdoorActivity.class).setup();
        OutdoorActivity outdoor = outdoorController.get();
        idle();
        assertEquals("0.00", text(outdoor, R.id.outdoor_distance_tv));
        outdoor.findViewById(R.id.outdoor_start_iv).performClick();
        // The intent started by the start button is reused to build the sport screen. The outdoor
        // screen is paused and stopped, as if the new screen covered it.
        Intent start = shadowOf(outdoor).getNextStartedActivity();
        outdoorController.pause().stop();

        ActivityController<OutdoorSportActivity> controller = Robolectric.buildActivity(OutdoorSportActivity.class, start).setup();
        OutdoorSportActivity sport = controller.get();
        // The motion samples go in before the fixes, so the phone reads as moving when the
        // distance is counted.
        moving();
        for (int i = 0; i < 4; i++) {
            fix(0.0009 * i, 10);
        }
        // Worked: 3 × 100.0754 m is 0.3002 km, shown as 0.30. The calories are 0.3002 × 65 × 1.036
        // ≈ 20.22.
        assertEquals("0.30", text(sport, R.id.outdoor_dis_tv));
        // kcal = km x 65 kg x 1.036
        assertEquals(String.format("%.2f", 3 * STEP_M / 1000 * 65 * 1.036), text(sport, R.id.outdoor_calorie_tv));

        // The run is suspended and then stopped; the result screen is started with the four
        // tracked points.
        sport.findViewById(R.id.outdoor_suspend_iv).performClick();
        sport.findViewById(R.id.outdoor_stop_iv).performClick();
        controller.pause().stop().destroy();
        Intent resultIntent = shadowOf(sport).getNextStartedActivity();
        assertEquals(OutdoorSportResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals(4, resultIntent.getParcelableArrayListExtra("points").size());

        OutdoorSportResultActivity result = Robolectric.buildActivity(OutdoorSportResultActivity.class, resultIntent).setup().get();
        idle();
        assertEquals("0.30", text(result, R.id.outdoor_result_distance_tv));
        // The result screen shows calories with one decimal, so 20.22 becomes 20.2.
        assertEquals("20.2", text(result, R.id.outdoor_result_calorie_tv));

        // back on the outdoor screen: this month's total and today's page
        outdoorController.restart().resume();
        idle();
        assertEquals("0.30", text(outdoor, R.id.outdoor_total_dis_tv));
        assertEquals("0.30", text(outdoor, R.id.outdoor_distance_tv));
        assertEquals(app.getString(R.string.outdoor_date_today),
                ((android.support.design.widget.TabLayout) outdoor.findViewById(R.id.outdoor_tab_layout))
                        .getTabAt(0).getText().toString());
    }

    /**
     * The standing samples go in first, so the phone reads as still while the drifting fixes
     * arrive.
     */
    @Test
    public void inaccurateFirstFixAndDriftWhileStandingDoNotCount() {
        OutdoorSportActivity sport = Robolectric.buildActivity(OutdoorSportActivity.class).setup().get();
        standing();
        fix(0.0018, 80);   // first fix too coarse: skipped
        fix(0, 10);        // the start
        fix(0.0003, 10);   // drift of 33 m while standing
        fix(0, 10);
        fix(0.0003, 10);
        assertEquals("0.00", text(sport, R.id.outdoor_dis_tv));
        moving();
        // The moving fixes at 0.0012, 0.0021 and 0.0030 each lie 0.0009 degrees beyond the one
        // before, starting from the last drifted point at 0.0003. Together they add 3 × STEP_M ≈
        // 0.30 km.
        for (int i = 1; i <= 3; i++) {
            fix(0.0003 + 0.0009 * i, 10);
        }
        // the start and the three moving fixes: 3 x 100 m from the last drifted point
        assertEquals("0.30", text(sport, R.id.outdoor_dis_tv));
    }

    /** Accelerometer samples of a phone that shakes: the linear acceleration is well over 1. */
    private void moving() {
        // Eight samples alternate z between 0 and 20, each far from gravity alone.
        for (int i = 0; i < 8; i++) {
            sample(i % 2 == 0 ? 0f : 20f);
        }
    }

    /** A phone at rest: gravity alone, long enough for the filter to take it out. */
    private void standing() {
        // One hundred equal samples of 9.81 on z and nothing on the other axes.
        for (int i = 0; i < 100; i++) {
            sample(9.81f);
        }
    }

    /**
     * Sends one accelerometer event, with only the z axis set, to every registered listener.
     */
    private void sample(float z) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).build());
    }

    /**
     * Sends a fix at latitude 39.9 plus dLat and a fixed longitude, with the given accuracy in
     * metres. It then idles, so the screen handles the fix before the next one.
     */
    private void fix(double dLat, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9 + dLat);
        location.setLongitude(116.4);
        location.setAccuracy(accuracy);
        // one fix per scan span (2 s)
        fixes++;
        // Both clocks move 2 s further on each call, so consecutive fixes are one scan span apart.
        location.setTime(System.currentTimeMillis() + fixes * 2000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 2_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
