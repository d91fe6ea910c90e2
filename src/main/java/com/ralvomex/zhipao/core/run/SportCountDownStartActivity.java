/*
 * Runs a countdown workout toward one goal: time, distance or calories. After super.onCreate it
 * attaches a goal listener that sends the stop command once, then initDashboard reads the goal
 * type from MODE_DATA2 and the target amount from MODE_DATA1. Leaving the screen turns
 * SportManager back on.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.util.SportDisplay;

/**
 * 倒计时模式界面
 */
public class SportCountDownStartActivity extends RunActivity {

    protected SportDisplay controller;

    public SportCountDownStartActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    private void initDashboard() {
        Intent intent = getIntent();

        // 0 sets a time goal, 1 a distance goal, 2 a calorie goal; any other value, including the
        // default -1, sets no goal.
        int mode = intent.getIntExtra("MODE_DATA2", -1);
        if (mode == 0) {
            controller.setTimeMode(true);
            // Minutes arrive as a double and are truncated before conversion to seconds, e.g. 12.5
            // becomes 12 and then 720.
            int time = (int) intent.getDoubleExtra("MODE_DATA1", 0);
            controller.setTargetTime(time * 60);
        } else if (mode == 1) {
            controller.setDistanceMode(true);
            double distance = intent.getDoubleExtra("MODE_DATA1", 0);
            controller.setTargetDistance(distance);
        } else if (mode == 2) {
            controller.setCalorieMode(true);
            double calories = intent.getDoubleExtra("MODE_DATA1", 0);
            controller.setTargetCalories(calories);
        }

    }

    @Override
    public void initViews() {
        super.initViews();

        this.setTitle("倒计模式");
    }

    @Override
    public SportDisplay createRecorder() {
        this.controller = super.createRecorder();
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Attached before initDashboard sets the goal, so a goal that is reached is never missed.
        controller.setGoalListener(new SportDisplay.GoalListener() {

            @Override
            public void onGoalReached() {
                // Ensures sendStopCommand runs once even if the goal is reported again.
                if (finished) {
                    return;
                }
                sendStopCommand();
                finished = true;
            }
        });

        initDashboard();

    }

    /**
     * Guard flag for the goal listener; it is never reset.
     */
    private boolean finished = false;

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen turns SportManager back on.
        SportManager.getInstance().setEnabled(true);
    }
}
