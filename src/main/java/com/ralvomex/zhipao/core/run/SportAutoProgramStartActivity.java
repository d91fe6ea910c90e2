/*
 * Runs a stored workout program, either a saved custom program or an auto program, as a timed run
 * of stages that each set the machine's speed and incline. onCreate loads the stage list from the
 * intent through a DAO, then calls super.onCreate, turns on time mode with a goal of MODE_TIME
 * minutes, and posts the first stage message. Each message runs applyCurrentStage, which pushes
 * the current stage to the machine and the dashboard; scheduleNext then posts the next stage after
 * one sixteenth of the target time. The chain stops when the index runs past the list. It also
 * stops when onDestroy sets destroyed and removes pending messages.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.data.AutoProgramDao;
import com.ralvomex.zhipao.core.data.ProgramDataDao;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.util.SportDisplay;
import com.ralvomex.zhipao.core.util.UnitFormat;

import app.log.DebugLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动程式进行界面 只包含速度和坡度两个数据
 */
public class SportAutoProgramStartActivity extends RunActivity {

	/**
	 * Set on the first goal callback, so later callbacks return early.
	 */
	private boolean timeUp = false;
	private List<ProgramData> programList;
	protected SportDisplay controller;
	/**
	 * Selects the rounding mode when a stage speed is converted to imperial units.
	 */
	private boolean isAutoMode = false; // 是否是自动程式;默认是手动程式
	/**
	 * Program length in minutes from MODE_TIME, default 30; onCreate multiplies it by 60 for the
	 * target.
	 */
	private int totalTime;
	/**
	 * Index into programList of the stage the next message applies; scheduleNext increments it and
	 * applyCurrentStage reads it.
	 */
	int stageIndex = 0;
	
	/**
	 * Checked by stageHandler, so a message handled after onDestroy does not push a stage.
	 */
	private boolean destroyed = false;

	// 进入下一段，延时后处理
	private void scheduleNext(long delay) {
		// The index is advanced before the delay, so the next message shows the next stage. Once
		// it passes the list end, applyCurrentStage returns without rescheduling and the chain stops.
		stageIndex++;
		stageHandler.sendEmptyMessageDelayed(8, delay);
	}
	
	/**
	 * Built during field initialisation, so it uses the looper of the thread that constructs the
	 * activity; only message 8 is handled.
	 */
	private Handler stageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 8) {
				if (!destroyed)
					applyCurrentStage();
			}

			// Returning false lets the Handler's own handleMessage run as well, and this anonymous
			// Handler leaves it unchanged.
			return false;
		}
	});

	/**
	 * 读取传递过来的程式数据(自定义程式或自动程式)
	 * @return
	 */
	private List<ProgramData> loadProgram() {
		Intent intent = getIntent();

		// Program id for a custom program or program number for an auto program, default 0.
		int num = intent.getIntExtra("MODE_DATA1", 0);

		String programType = intent.getStringExtra("MODE_TYPE");

		// 总时间
		totalTime = intent.getIntExtra("MODE_TIME", 30);
		Log.d(tag, "程式类型：" + programType + ", 总时间time=" + totalTime + ", num=" + num);
		// Zero minutes yields an empty list: no stage is pushed, and the time goal is reached at
		// once.
		if (totalTime == 0) {
			return new ArrayList<ProgramData>();
		}
		List<ProgramData> list;
		
		// Only the exact type "ManualProgram" reads a saved custom program; any other value,
		// including a missing extra, loads an auto program.
		if ("ManualProgram".equals(programType)) {
			isAutoMode = false;
			
			ProgramDataDao dao = new ProgramDataDao(this.getApplicationContext());
			list = dao.findListById(num);
			// The custom program must have at least one stored stage, or this read fails.
			ProgramData mProgramData = list.get(0);
			Log.i(tag, "自定义程式：" + mProgramData);
			
			dao.release();
		} else {
			isAutoMode = true;
			Log.i(tag, "自动程式");
			AutoProgramDao dao = new AutoProgramDao(this.getApplicationContext());
			list = dao.queryPrograms(num);
			dao.release();
		}

		return list;

	}

	/**
	 * 处理每次的速度坡度随着变化
	 */
	private void applyCurrentStage() {
		if (DebugLog.isEnabled())
			DebugLog.log(tag, "第" + stageIndex + "段");
		if (stageIndex < 0 || stageIndex >= programList.size()) {
			return;
		}

		ProgramData data = programList.get(stageIndex);
		if (DebugLog.isEnabled())
			DebugLog.log(tag, "第" + stageIndex + "段-->" + data.toString());
		int speed = data.getSpeed();
		if (getMyApp().isImperialUnit()) {
			BigDecimal speedInMiles = new BigDecimal(
					UnitFormat.kmToMile(speed));
			// Auto programs round the mile speed down and custom ones round half up, so a
			// converted 6.8 becomes 6 or 7.
			RoundingMode mode = isAutoMode ? RoundingMode.DOWN
					: RoundingMode.HALF_UP;
			speed = speedInMiles.setScale(0, mode).intValue();
		}
		// Stage 0 goes through sendSpeedIncline and every later stage through
		// changeSpeedAndIncline.
		if (stageIndex == 0) {
			sendSpeedIncline(speed, data.getSlope(), 100, 5);
		} else {
			changeSpeedAndIncline(speed, data.getSlope(), 100);
			if (DebugLog.isEnabled())
				DebugLog.log(tag, data.getSlope() + "|" + controller.getIncline());
		}
		
		// On an exercise bike the program speed is not shown; the display keeps the controller's
		// current speed.
		if (!isExerciseBike()) {
			controller.setSpeed(speed);
		} else {
			controller.setSpeedDisplay(controller.getSpeed());
		}
		
		
		controller.setIncline(data.getSlope());

		// The target time is split into 16 equal stages, and stage 15 and later also get the
		// remainder. The target is held in ms: 30 minutes gives 1800000, so 112500 ms per stage.
		long targetTime = stageIndex >= 15 ? controller.getTargetTime() / 16
				+ controller.getTargetTime() % 16 : controller.getTargetTime() / 16;
		scheduleNext(targetTime);
	}

	@Override
	public void initViews() {
		super.initViews();
		getDashboard();
	}

	/**
	 * Returns the first stage's slope when a program is loaded, otherwise the base floor.
	 */
	@Override
	protected int getInclineFloor() {
		if (1 <= programList.size())
			return programList.get(0).getSlope() ;
		else
			return super.getInclineFloor();
	}
	
	/**
	 * Bikes get a floor of 0; otherwise the first stage's speed, or the base floor if the list is
	 * empty.
	 */
	@Override
	protected int getSpeedFloor() {
		if (isExerciseBike()) {
			return 0;
		}
		
		if (1 <= programList.size())
			return programList.get(0).getSpeed();
		else
			return super.getSpeedFloor();
	}
	
	/**
	 * Keeps the recorder the base class creates so this activity can set goals and push stage
	 * values to it.
	 */
	@Override
	public SportDisplay createRecorder() {
		this.controller = super.createRecorder();
		return controller;
	}

	@Override
	protected void resetRecorder() {
		super.resetRecorder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, so programList and totalTime are set before any base-class
		// setup runs.
		programList = loadProgram();
		super.onCreate(savedInstanceState);
		controller.setTimeMode(true);
		controller.setGoalListener(new SportDisplay.GoalListener() {

			@Override
			public void onGoalReached() {
				// Guards against repeated goal callbacks so sendStopCommand runs once.
				if (timeUp) {
					return;
				}
				Log.d(tag, "时间到了，停止程式");
				timeUp = true;
				SportAutoProgramStartActivity.this.sendStopCommand();

			}
		});
		// Minutes to seconds, e.g. the default 30 gives 1800.
		controller.setTargetTime(totalTime * 60);

		boolean hideView = isExerciseBike();
		
		if (hideView) {
		}
		// The first stage runs 100 ms after creation rather than inline.
		stageHandler.sendEmptyMessageDelayed(8, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.destroyed = true;
		
		// Drops any queued stage message so the chain ends with the activity.
		stageHandler.removeMessages(8);
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		// Leaving the screen turns SportManager back on.
		SportManager.getInstance().setEnabled(true);
	}
}
