/*
 * Runs a custom workout whose stage inclines and speeds arrive as float arrays in the intent.
 * After super.onCreate, buildSteps turns the arrays into ProgramStep objects and sets a time goal
 * of MODE_TIME minutes; if any input is missing it returns null and the activity finishes. The
 * first stage is applied at once. Each stage then posts the next after one sixteenth of the target
 * time, until the index passes the list end or the goal listener removes the pending message and
 * sends the stop command.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.ProgramStep;
import com.ralvomex.zhipao.core.util.SportDisplay;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动设定程式进行界面 只包含速度和坡度两个数据
 */
public class SportManualStartActivity extends RunActivity {

	/**
	 * Null when buildSteps rejected the intent; onCreate then finishes before any stage runs.
	 */
	private List<ProgramStep> segments;

	protected SportDisplay controller;

	private boolean finished = false;
	/**
	 * Index of the stage the next message applies; scheduleNext increments it before posting.
	 */
	int stageIndex = 0;

	private void scheduleNext(long delay) {
		stageIndex++;
		stageHandler.sendEmptyMessageDelayed(8, delay);
	}
	
	
	private Handler stageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 8) {
				applyCurrentStage();
			}

			return false;
		}
	});

	/**
	 * 处理当传递过来的数据是人手动设定(非直接选择的)
	 * 
	 * @return
	 */
	private ArrayList<ProgramStep> buildSteps() {
		ArrayList<ProgramStep> list = new ArrayList<ProgramStep>();
		Intent intent = getIntent();

		float[] inclines;
		float[] speeds;
		inclines = intent.getFloatArrayExtra("MODE_DATA1");
		speeds = intent.getFloatArrayExtra("MODE_DATA2");
		// Program length in minutes, default 8.
		int minutes = intent.getIntExtra("MODE_TIME", 8);

		// A missing array or a length of zero returns null, which onCreate treats as a signal to
		// finish.
		if (inclines == null) {
			return null;
		}

		if (speeds == null) {
			return null;
		}

		// 总时间
		if (minutes == 0) {
			return null;
		}
		// MODE_TIME is in minutes; the target is set in seconds, as the auto program does.
		controller.setTimeMode(true);
		controller.setTargetTime(minutes * 60);

		// The stage count follows inclines.length, so speeds needs at least that many entries;
		// fractions are truncated, e.g. 3.7 becomes 3.
		for (int i = 0; i < inclines.length; i++) {
			ProgramStep s = new ProgramStep();
			s.setIncline(((int) inclines[i]));
			s.setSpeed((int) speeds[i]);
			s.setIndex(i);
			list.add(s);
		}

		return list;

	}

	/**
	 * 处理每次的速度坡度随着变化
	 */
	private void applyCurrentStage() {
		if (DebugLog.isEnabled())
			DebugLog.log(tag, "第" + stageIndex + "段");
		if (stageIndex < 0 || stageIndex >= segments.size()) {
			return;
		}

		ProgramStep data = segments.get(stageIndex);
		if (DebugLog.isEnabled())
			DebugLog.log(tag, "第" + stageIndex + "段-->" + data.toString());

		// Both branches make the same call with 1800; the stage speed is multiplied by 10 for the
		// machine and the display, so 6 becomes 60.
		if (stageIndex == 0) {
			changeSpeedAndIncline((int) data.getSpeed() * 10, data.getIncline(), 1800);
		} else {
			changeSpeedAndIncline((int) data.getSpeed() * 10, data.getIncline(), 1800);
			if (DebugLog.isEnabled())
				DebugLog.log(tag, data.getIncline() + "|" + controller.getIncline());
		}

		// 向表盘发送速度坡度等数据
		controller.setSpeed(data.getSpeed() * 10.0F);
		controller.setIncline(data.getIncline());

		// Same split as the auto program: sixteen equal parts, with stage 15 and later also
		// getting the remainder.
		long targetTime = stageIndex >= 15 ? controller.getTargetTime() / 16
				+ controller.getTargetTime() % 16 : controller.getTargetTime() / 16;
		scheduleNext(targetTime);
	}

	@Override
	public void initViews() {
		super.initViews();
		getDashboard();
	}

	@Override
	public SportDisplay createRecorder() {
		this.controller = super.createRecorder();
		return controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because buildSteps calls controller methods, and controller is
		// assigned in createRecorder.
		segments = buildSteps();
		
		if (segments == null) {
			Log.e(tag, "list=null");
			finish();
			return;
		}

		controller.setGoalListener(new SportDisplay.GoalListener() {

			@Override
			public void onGoalReached() {
				if (finished) {
					return;
				}
				finished = true;
				// Removes the queued stage message so no further stage is pushed once the goal is
				// reached.
				stageHandler.removeMessages(8);
				sendStopCommand();

			}
		});

		// The first stage is pushed immediately. Later stages follow through stageHandler.
		applyCurrentStage();

	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending stage message when the activity is destroyed.
		stageHandler.removeMessages(8);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen turns SportManager back on.
		SportManager.getInstance().setEnabled(true);
	}
}
