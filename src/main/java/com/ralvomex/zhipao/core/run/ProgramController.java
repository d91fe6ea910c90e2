/*
 * Draws a program's speed and slope profile as a line chart inside R.id.linechart, and turns
 * horizontal swipes on it into previous() or next() calls on a ProgramSwitchListener. start() must
 * be called after construction. It seeds the shared animation settings, creates the handler, wires
 * the chart and its touch listener in initChart(), then draws through renderChart(). Tapping a
 * point shows a small round tooltip with that program step's speed; a later tap animates the old
 * tooltip away before showing the new one. The chart view and the animation settings are static
 * fields, so all instances share them.
 */
package com.ralvomex.zhipao.core.run;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.QuintEase;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.model.ProgramData;

import java.text.DecimalFormat;
import java.util.List;

public class ProgramController {
    /**
     * Static: every instance shares this reference, and the latest initChart() decides which view
     * all of them draw into and attach tooltips to.
     */
    private static LineChartView chartView;
    Context context;
    View rootView;
    ProgramSwitchListener swipeListener;
    /**
     * X position of the last ACTION_DOWN, compared with touchUpX to detect a swipe.
     */
    private float touchDownX;
    private float touchUpX;
    /**
     * Overwritten in the constructor with the configured machine type, which decides which lines
     * renderChart() draws.
     */
    private MachineType deviceType = MachineType.TREADMILLI;
    private Paint gridPaint;
    private TextView tooltip;
    /**
     * The tooltip show animation decelerates and the hide animation accelerates.
     */
    private final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * End action for the chart animation; it does nothing.
     */
    private final Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private Handler handler;
    /**
     * When run, it waits 500 ms on handler, copies the current animation settings into the
     * previous ones and redraws. handler is created in start(), so this must not run before
     * start().
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previousOverlapFactor = currentOverlapFactor;
                    previousEasing = currentEasing;
                    previousX = currentX;
                    previousY = currentY;
                    previousAlpha = currentAlpha;
                    renderChart();
                }
            }, 500);
        }
    };
    /**
     * The previous* and current* fields hold two sets of chart animation settings for
     * buildAnimation(). After start(), both are alpha -1, x -1, y 0 and overlap 1 with quint
     * easing.
     */
    private static int previousAlpha;
    private static float previousOverlapFactor;
    private static BaseEasingMethod previousEasing;
    private static float previousX;
    private static float previousY;
    private static int[] previousOverlapOrder;

    private static int currentAlpha;
    private static float currentOverlapFactor;
    private static BaseEasingMethod currentEasing;
    private static float currentX;
    private static float currentY;
    private static int[] currentOverlapOrder;
    private static final String[] choices = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
            "10", "11", "12", "13", "14", "15", "16"};
    private List<ProgramData> programs = null;

    public ProgramController(Context context, View rootView, ProgramSwitchListener swipeListener, List<ProgramData> programs) {
        // Tooltip handler for message 0; created but not kept
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        Rect rect = (Rect) msg.obj;
                        replaceTooltip(msg.arg1, -1, rect);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        this.context = context;
        this.rootView = rootView;
        this.swipeListener = swipeListener;
        this.programs = programs;
        // The context's application must be MyApplication, or the cast in getApp() throws
        // ClassCastException.
        this.deviceType = getApp().getBtConfig().getMachineType();
    }

    /**
     * Builds a chart animation from either the current or the previous static settings, starting
     * at the stored x and y (-1 and 0 after start()).
     */
    private Animation buildAnimation(boolean isCurrent) {
        Animation animation;
        float posX;
        float posY;
        if (isCurrent) {
            animation = new Animation();
            animation.setAlpha(currentAlpha);
            animation.setEasing(currentEasing);
            animation.setOverlap(currentOverlapFactor, currentOverlapOrder);
            posX = currentX;
            posY = currentY;
        } else {
            animation = new Animation();
            animation.setAlpha(previousAlpha);
            animation.setEasing(previousEasing);
            animation.setOverlap(previousOverlapFactor, previousOverlapOrder);
            posX = previousX;
            posY = previousY;
        }
        animation.setStartPoint(posX, posY);
        return animation;
    }

    /**
     * Removes the visible tooltip and, unless entryIndex is -1, shows one for the new entry. On
     * API 16 and later the old tooltip shrinks and fades over 100 ms, and the swap happens in the
     * end action; older versions swap at once. tooltip must not be null here, which LineListener
     * ensures.
     */
    @SuppressLint("NewApi")
    private void replaceTooltip(final int setIndex, final int entryIndex, final Rect rect) {

        // Hide previous tooltip
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tooltip.animate().setDuration(100).scaleX(0).scaleY(0).alpha(0)
                    .setInterpolator(accelerateInterpolator).withEndAction(new Runnable() {
                @Override
                public void run() {
                    chartView.removeView(tooltip);
                    tooltip = null;

                    // Show new tooltip
                    if (entryIndex != -1) {
                        showTooltip(setIndex, entryIndex, rect);
                    }
                }
            });
        } else {
            chartView.removeView(tooltip);
            tooltip = null;

            if (entryIndex != -1) {
                showTooltip(setIndex, entryIndex, rect);
            }
        }
    }

    /**
     * Inflates a tooltip showing the raw getSpeed() of programs.get(entryIndex), while the chart
     * plots that speed divided by 10: for a speed of 65 the point sits at 6.5 but the tooltip
     * reads 65. setIndex is only logged, so a tap on the slope line shows the speed of the same
     * step.
     */
    @SuppressLint("NewApi")
    private void showTooltip(int setIndex, int entryIndex, Rect rect) {
        System.out.println(setIndex + "setindex" + entryIndex + "entry");
        tooltip = (TextView) getInflater().inflate(R.layout.circular_tooltip, null, false);
        tooltip.setText(Integer.toString(programs.get(entryIndex).getSpeed()));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(35),
                (int) Tools.fromDpToPx(35));
        // Centres the square on the tapped point: with rect.centerX() at 200 and a 70 px width (35
        // dp at density 2), leftMargin is 200 - 35 = 165.
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
        tooltip.setLayoutParams(layoutParams);


        // For devices with API >= 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The pivot sits at the centre, so the spin-and-grow animation runs around the middle,
            // from invisible at scale 0 to full size over 150 ms.
            tooltip.setPivotX(layoutParams.width / 2);
            tooltip.setPivotY(layoutParams.height / 2);
            tooltip.setAlpha(0);
            tooltip.setScaleX(0);
            tooltip.setScaleY(0);
            tooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1)
                    .rotation(360).setInterpolator(decelerateInterpolator);
        }

        chartView.addView(tooltip);
    }

    private LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    private MyApplication getApp() {
        return (MyApplication) context.getApplicationContext();
    }

    class LineListener implements OnEntryClickListener {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            // The first tap shows a tooltip; later taps replace it.
            if (tooltip == null) showTooltip(setIndex, entryIndex, rect);
            else replaceTooltip(setIndex, entryIndex, rect);
        }
    }

    private final OnEntryClickListener entryClickListener = new LineListener();

    /**
     * Must run before renderChart(), which uses chartView.
     */
    private void initChart() {
        chartView = (LineChartView) findView(R.id.linechart);
        chartView.setOnEntryClickListener(entryClickListener);
        chartView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN keeps the gesture coming to this listener, so
                    // the matching ACTION_UP arrives.
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        return true;

                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();

                        // A swipe needs more than 30 px of horizontal travel. Going from 100 to
                        // 140 calls previous(), and from 140 to 100 calls next(); 30 px or less
                        // does nothing.
                        if (touchUpX - touchDownX > 30) {
                            swipeListener.previous();

                        } else if (touchDownX - touchUpX > 30) {
                            swipeListener.next();
                        }
                        return true;
                }
                return false;
            }
        });
        chartView.setFocusableInTouchMode(false);
        chartView.setFocusable(false);
        gridPaint = new Paint();
        gridPaint.setColor(getContext().getResources().getColor(R.color.line_grid));
        // Grid lines are dashed, 5 px on and 5 px off.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        gridPaint.setAntiAlias(true);
    }

    private void initLegend() {
    }

    /**
     * Builds and shows the speed and slope chart.
     */
    private void renderChart() {
        // With no program list, nothing is reset or drawn.
        if (programs == null) {
            return;
        }
        chartView.reset();

        LineSet speedSet = new LineSet();
        LineSet slopeSet = new LineSet();

        // Both sets get one point per program in list order, so entry index i in either set is
        // programs.get(i); speed is divided by 10 for plotting.
        for (int i = 0; i < programs.size(); i++) {
            ProgramData data = programs.get(i);
            speedSet.addPoint(new Point(
                            "" + data.getIndex(), data.getSpeed() / 10f)
            );
            slopeSet.addPoint(new Point(
                            "" + data.getIndex(), data.getSlope())
            );
        }


        int length = 0;
        // The slope line is drawn for any machine that is not a treadmill, and on a treadmill only
        // when the maximum incline is above 0.
        if (SportManager.getInstance().getMaxIncline() > 0
                || deviceType != MachineType.TREADMILLI) {
            slopeSet.setColor(getContext().getResources().getColor(R.color.line_tooltip));
            slopeSet.setThickness(Tools.fromDpToPx(3));
            slopeSet.setSmooth(true);
            chartView.addData(slopeSet);
            ++length;

        }
        // Only treadmills get the speed line; when the slope line is present, speed is added after
        // it as the second set.
        if (deviceType == MachineType.TREADMILLI) {
            // The dots show once they have a colour.
            speedSet.setDotsColor(getContext().getResources().getColor(R.color.line_bg));
            speedSet.setDotsRadius(Tools.fromDpToPx(5));
            speedSet.setDotsStrokeThickness(Tools.fromDpToPx(2));
            speedSet.setDotsStrokeColor(getContext().getResources().getColor(R.color.line_tooltip2));
            speedSet.setColor(getContext().getResources().getColor(R.color.line_tooltip2));
            speedSet.setThickness(Tools.fromDpToPx(3));

            ++length;
            chartView.addData(speedSet);
        }


        // Both lines share one y axis from 0 to 25 in steps of 5, so a speed of 120 plots at 12
        // and a slope of 8 at 8; labels show no decimals.
        if (length > 0) {
            ChartView chart = chartView
                    .setBorderSpacing(Tools.fromDpToPx(4))
                    .setGrid(ChartView.GridType.FULL, gridPaint).setXAxis(false)
                    .setXLabels(AxisController.LabelPosition.OUTSIDE).setYAxis(false)
                    .setYLabels(AxisController.LabelPosition.OUTSIDE)
                    .setAxisBorderValues(0, 25, 5).setLabelsFormat(new DecimalFormat("#"));

            Animation animation = buildAnimation(true);
            animation.setEndAction(noopRunnable);
            chart.show(animation);
        } else {
            chartView.reset();

        }
    }

    public Context getContext() {
        return context;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Seeds both animation settings, creates the handler, then builds and draws the chart;
     * rootView must already contain R.id.linechart.
     */
    public void start() {

        currentOverlapFactor = 1;
        currentEasing = new QuintEase();
        currentX = -1;
        currentY = 0;
        currentAlpha = -1;

        previousOverlapFactor = 1;
        previousEasing = new QuintEase();
        previousX = -1;
        previousY = 0;
        previousAlpha = -1;
        handler = new Handler();

        initLegend();
        initChart();
        renderChart();

    }

}
