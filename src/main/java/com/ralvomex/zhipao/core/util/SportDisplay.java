/*
 * Drives a workout screen. Setters clamp incoming time, distance, calorie, incline, speed and
 * pulse values and write them to the dashboard gauge, the text views and, when one is attached, a
 * MetricsView. In time, distance or calorie mode, the matching setter shows what remains to the
 * target instead of the running total. startTiming schedules a one-second tick on a thread pool
 * that posts message 0 to handler, which compares the stored values with the targets and calls the
 * GoalListener; stopExecutor ends the ticks. Set mode flags and targets before the values they
 * affect, since each setter reads them when it formats.
 */
package com.ralvomex.zhipao.core.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talviren.mythinkutils.widget.Dashboard2;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.widget.MetricsView;

import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SportDisplay {
    private Dashboard2 dashboard;
    private TextView timeView;
    private TextView distanceView;
    private TextView caloriesView;
    private TextView pulseView;
    /**
     * Only cancelTimer reads these, and it does nothing while timer is null.
     */
    Timer timer;
    TimerTask timerTask;
    Runnable tickRunnable;
    ProgressListener progressListener;
    GoalListener goalListener;
    /**
     * These hold the last values passed to the setters; in a goal mode the setter caps its value
     * at the target, so the goal check's >= comparison is met exactly there.
     */
    long elapsedMillis = 0;
    double distanceKm = 0;
    double calories = 0;
    long incline = 0;
    /**
     * Kept in the unit the setters receive; the gauge and widget show it divided by ten, so 85
     * reads as 8.5.
     */
    double speed = 0;
    long targetTime = 0;
    double targetDistance = 0;
    double targetCalories = 0;
    private boolean timeMode = false;
    private boolean distanceMode = false;
    private boolean calorieMode = false;
    private MetricsView infoWidget;
    private UploadSportData sportData = null;
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * True until startTiming runs and again after stopExecutor; a tick already queued on the pool
     * checks it and posts nothing.
     */
    boolean stopped = true;
    /**
     * Tick interval in milliseconds, used as both the initial delay and the rate.
     */
    private long period = 1000;
    double accumulated = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each mode is tested on its own and nothing here stops the ticks, so
                // onGoalReached is called again on every later tick while the goal holds and
                // timing runs.
                case 0:

                    // 时间模式 跑步完成作用域
                    if (isTimeMode() && getTime() >= getTargetTime())
                        if (getGoalListener() != null)
                            goalListener.onGoalReached();

                    if (isDistanceMode() && getDistance() >= getTargetDistance())
                        if (getGoalListener() != null)
                            goalListener.onGoalReached();

                    if (isCalorieMode() && getCalories() >= getTargetCalories())
                        if (getGoalListener() != null)
                            goalListener.onGoalReached();
                    break;
                case 1:
                    decreaseSpeed();
                    break;
                case 2:
                    // Speed from SportManager divided by 3600; accumulated grows by a thousand
                    // times this value, and only while a progressListener is set.
                    double hours = SportManager.getInstance().getSportData().getSpeed() / 3600d;
                    if (null != progressListener) {
                        accumulated += hours * 1000;
                        progressListener.onProgress(getDistance(), hours, targetDistance);
                        if (getDistance() >= targetDistance) {
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler pulseHandler = new Handler(new Handler.Callback() {
        int counter=0;
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0)
            {
                // counter counts messages: remainders 41 to 49 of each 50 show 0, and the other 41
                // show a random value from 0 to 99, so message 45 shows 0 and message 50 a random
                // value.
                if (counter++ % 50 > 40) {
                    setPulse(0);
                } else {
                    setPulse((int) ((Math.random() * 100)));
                }
                pulseHandler.sendEmptyMessageDelayed(0, 300);
            }

            return false;
        }
    });


    public MetricsView getInfoWidget() {
        return infoWidget;
    }

    public UploadSportData getSportData() {
        return sportData;
    }


    /**
     * The view must contain the dashboard and the four value ids; initDisplay then writes zeros
     * before any mode or MetricsView is set, so totals are shown and the widget is skipped.
     */
    public SportDisplay(final View view) {
        dashboard = view.findViewById(R.id.dashboard);

        timeView = view.findViewById(R.id.timeValue);
        distanceView = view.findViewById(R.id.distanceValue);
        caloriesView = view.findViewById(R.id.caloriesValue);

        pulseView = view.findViewById(R.id.pulseValue);

        initDisplay();

        setPulse(0);
    }

    public GoalListener getGoalListener() {
        return goalListener;
    }

    public void setGoalListener(GoalListener goalListener) {
        this.goalListener = goalListener;
    }


    public void setSportData(UploadSportData sportData) {
        this.sportData = sportData;
    }


    public void setInfoWidget(MetricsView infoWidget) {
        this.infoWidget = infoWidget;
    }

    public double getCalories() {
        return calories;
    }

    // 这里 在更改的时候进行判断生效
    public void setCalories(double calories) {
        // In calorie mode the stored value is capped at the target and the remainder is shown
        // (target 300 with 120 burned shows 180.0); otherwise the total is shown, and both paths
        // go through formatDistanceModKm, which wraps at 1000.
        this.calories = calories;
        if (isCalorieMode()) {
            if (getTargetCalories() - calories < 0) {
                this.calories = getTargetCalories();
            }
            caloriesView.setText(UnitFormat.formatDistanceModKm(getTargetCalories() - this.calories, RoundingMode.UP));
            if (null == getInfoWidget())
                return;
            getInfoWidget().setCaloriesStr(UnitFormat.formatOneDecimal(getTargetCalories() - this.calories, RoundingMode.UP));
        } else {
            caloriesView.setText(UnitFormat.formatDistanceModKm(this.calories, RoundingMode.DOWN));
            if (null == getInfoWidget())
                return;
            getInfoWidget().setCaloriesStr(UnitFormat.formatOneDecimal(this.calories, RoundingMode.DOWN));
        }
    }

    public synchronized void setPulse(int pulse) {
        if (pulse < 0) {
            pulse = 0;
        }

        if (pulseView != null) {
            pulseView.setText(String.valueOf(pulse));
        }
        if (getInfoWidget() != null)
            getInfoWidget().setPulseStr(String.valueOf(pulse));
    }

    public void setIncline(long incline) {
        // The cap applies only from above, so a negative incline is stored and shown as given.
        if (incline > SportManager.getInstance().getMaxIncline()) {
            incline = SportManager.getInstance().getMaxIncline();
        }
        this.incline = incline;
        if (dashboard != null)
            dashboard.setIncline((int) incline);
        if (getInfoWidget() != null)
            getInfoWidget().setInclineStr(String.valueOf(incline));
    }

    public void setCalorieMode(boolean calorieMode) {
        this.calorieMode = calorieMode;
    }

    public double getDistance() {
        return distanceKm;
    }

    // 这里 在更改的时候进行判断生效
    public void setDistance(double distance) {
        // In distance mode the stored distance is capped at the target and the remainder is shown:
        // target 5 with distance 3.2 gives 1.80, while distance 6 is stored as 5 and shows 0.00;
        // the text view wraps at 100, the widget does not.
        distanceKm = distance;

        if (isDistanceMode()) {

            if (targetDistance - distance < 0) {
                distanceKm = targetDistance;
            }
            distance = targetDistance - distanceKm;

            distanceView.setText(UnitFormat
                    .formatTwoDecimalModHundred(distance, RoundingMode.UP));
            if (null == getInfoWidget())
                return;
            getInfoWidget()
                    .setDistanceStr(
                            UnitFormat.formatTwoDecimal(distance,
                                    RoundingMode.UP));
        } else {
            distanceView.setText(UnitFormat.formatTwoDecimalModHundred(
                    distance, RoundingMode.DOWN));
            if (null == getInfoWidget())
                return;
            getInfoWidget()
                    .setDistanceStr(
                            UnitFormat.formatTwoDecimal(distance,
                                    RoundingMode.DOWN));
        }

    }

    public void setDistanceMode(boolean distanceMode) {
        this.distanceMode = distanceMode;
    }

    // 时间模式下显示剩余时间（倒计时）
    public void setTime(long millis) {
        // In time mode the elapsed time is capped at the target and a countdown is shown: a 600000
        // ms target with 605000 passed stores 600000 and shows 0:00.
        this.elapsedMillis = millis;
        if (timeMode) {

            if (targetTime - millis < 0) {
                elapsedMillis = targetTime;
            }

            timeView.setText(UnitFormat
                    .formatMillisMinSec((targetTime - elapsedMillis)));

            if (getInfoWidget() != null)
                getInfoWidget()
                        .setTimeStr(
                                UnitFormat
                                        .formatMillisMinSecShort((targetTime - elapsedMillis)));
        } else {
            timeView.setText(UnitFormat.formatMillisMinSec(millis));
            if (getInfoWidget() != null)
                getInfoWidget().setTimeStr(
                        UnitFormat.formatMillisMinSecShort(millis));
        }
    }

    public long getTime() {
        return elapsedMillis;
    }

    public void setTargetTime(int seconds) {
        // Converted to milliseconds, so 1800 becomes 1800000, matching elapsedMillis in the goal
        // check.
        targetTime = seconds * 1000;
    }

    public void setTimingFlag(boolean flag) {

    }

    public void setTimeMode(boolean timeMode) {
        this.timeMode = timeMode;
    }

    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public void setTargetCalories(double targetCalories) {
        this.targetCalories = targetCalories;
    }

    public void setSpeed(double speed) {

        // Capped at SportManager's maximum, then shown divided by ten with one decimal, rounded
        // half-up, so 85 reads as 8.5; dashboard must be non-null here.
        if (speed > SportManager.getInstance().getMaxSpeed()) {
            speed = SportManager.getInstance().getMaxSpeed();
        }
        this.speed = speed;

        double spd = speed / 10d;
        dashboard.setCurrentSpeed1((float) spd);
        if (getInfoWidget() != null)
            getInfoWidget().setSpeedStr(
                    UnitFormat.formatOneDecimalRounded(spd, RoundingMode.HALF_UP));
    }

    public void setSpeedDisplay(double speed) {
        // No cap: the raw value goes to the second gauge reading and a tenth of it to the first.
        this.speed = speed;
        dashboard.setCurrentSpeed2((float) speed);
        double spd = speed / 10d;
        dashboard.setCurrentSpeed1((float) spd);
        if (getInfoWidget() != null)
            getInfoWidget().setSpeedStr(
                    UnitFormat.formatOneDecimalRounded(spd, RoundingMode.HALF_UP));
    }

    public long getIncline() {
        return incline;
    }

    public double getSpeed() {
        return speed;
    }

    public double getTargetCalories() {
        return targetCalories;
    }

    public double getTargetDistance() {
        return targetDistance;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public boolean isCalorieMode() {
        return calorieMode;
    }

    public boolean isDistanceMode() {
        return distanceMode;
    }

    public boolean isTimeMode() {
        return timeMode;
    }

    public void decreaseSpeed() {
        // Each call lowers speed by one unit (0.1 on the gauge); at zero or below it calls
        // cancelTimer instead, and the widget is not updated.
        if (speed > 0)
            speed -= 1;
        else {
            cancelTimer();
        }
        dashboard.setCurrentSpeed1((float) (speed / 10d));

    }

    public void resetDisplay() {
        // Time, distance and calories keep their values; only incline and speed go back to zero.
        setIncline(0);
        setSpeed(0);
    }

    //初始状态
    public void initDisplay() {
        // Zeros every value through its setter, so in a goal mode that is active when this runs,
        // the views show the full target.
        setTime(0);
        setCalories(0);
        setDistance(0);
        setIncline(0);
        setSpeed(0);
    }

    //开始计时，每个周期检查是否达到目标
    public void startTiming() {

        Log.i(SportDisplay.class.getCanonicalName(), "startTiming");
        // Shutting down any earlier pool first leaves a single tick source; this also calls
        // SportManager.release if a pool existed and sets stopped, which is cleared just below.
        stopExecutor();
        executor = new ScheduledThreadPoolExecutor(5);

        stopped = false;

        tickRunnable = new Runnable() {

            @Override
            public void run() {
                if (!stopped)
                    handler.sendEmptyMessage(0);
            }
        };
        // The first tick fires one period after the start and then at a fixed rate; the tick only
        // posts to handler, so the goal checks run on the handler's thread.
        executor.scheduleAtFixedRate(tickRunnable, period, period,
                TimeUnit.MILLISECONDS);
    }

    public void cancelTimer() {
        if (null != timer) {
            // Fields are nulled after cancelling, so a second call is a no-op.
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    public void stopExecutor() {

        if (null != executor) {
            // shutdown blocks future runs without interrupting a current one, and stopped stops
            // such a run from posting; SportManager.release runs only when a pool existed.
            executor.shutdown();
            executor = null;
            SportManager.release();
        }
        stopped = true;
    }

    /**
     * Called on the handler's thread by each goal check that finds a met target.
     */
    public interface GoalListener {
        void onGoalReached();
    }

    /**
     * Receives the current distance, the per-tick value computed for message 2, and the target
     * distance.
     */
    public interface ProgressListener {
        void onProgress(double distance, double hours, double targetDistance);
    }

}
