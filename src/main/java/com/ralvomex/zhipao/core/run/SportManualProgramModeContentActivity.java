/*
 * Edits the stages of a saved custom program. onCreate opens a ProgramDataDao, and initEditor
 * loads the stages for the intent's id and sets up three seek bars: stage number, speed and slope.
 * Moving the stage bar shows that stage through showStage. Speed and slope changes made by the
 * user are written into the stage object and saved at once. Speed is stored at ten times the bar's
 * unit, so a metric bar value of 7 is stored as 70. The DAO is released in onDestroy.
 */
package com.ralvomex.zhipao.core.run;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.data.ProgramDataDao;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.util.UnitFormat;

import app.network.ActivityHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SportManualProgramModeContentActivity extends
		BaseBleActivity {

	private DiscreteSeekBar stageSeekBar;
	private DiscreteSeekBar speedSeekBar;
	private DiscreteSeekBar slopeSeekBar;

	/**
	 * Zero-based index of the stage being edited; the stage bar's value minus one.
	 */
	private int stageIndex = 0;
	/**
	 * Created in onCreate and released and cleared in onDestroy.
	 */
	ProgramDataDao programStore = null;

	private List<ProgramData> programStages = null;
	private int programId;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_manual_program_mode_content);
		programStore = new ProgramDataDao(this);
		initEditor();
		
	}

	private void initEditor() {
		View leftLayout = getTitleBar().getCustomView().findViewById(R.id.left_box);
		leftLayout.setVisibility(View.VISIBLE);
		TextView tv = ((TextView) leftLayout.findViewById(R.id.left_text));
		tv.setVisibility(View.VISIBLE);
		tv.setText(getResources().getString(R.string.Return));
		getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getTitleBar().setDisplayShowTitleEnabled(false);
		getTitleBar().setDisplayShowHomeEnabled(false);
		getTitleBar().setDisplayHomeAsUpEnabled(false);
		getTitleBar().setDisplayUseLogoEnabled(false);
		getTitleBar().setDisplayShowCustomEnabled(true);
		
		// The program id defaults to -1 when the intent has none.
		programId = this.getIntent().getIntExtra("id", -1);
		programStages = programStore.findListById(programId);
		

		stageSeekBar = (DiscreteSeekBar) findViewById(R.id.NumberOfStages);
		speedSeekBar = (DiscreteSeekBar) findViewById(R.id.speed);
		slopeSeekBar = (DiscreteSeekBar) findViewById(R.id.slope);
		// The stage bar goes up to 16; the listener maps bar value v to stage v - 1.
		stageSeekBar.setMax(16);
		// The speed bar spans getMinSpeed()/10 to getMaxSpeed()/10, in whole display steps, and
		// the minimum is at least 1.
		speedSeekBar.setMax(SportManager.getInstance().getMaxSpeed() / 10);
		slopeSeekBar.setMax(SportManager.getInstance().getMaxIncline());

		// SportManager speeds are divided by 10 to get bar steps, and the minimum is at least 1.
		int min = SportManager.getInstance().getMinSpeed() / 10;
		if (min < 1)
			min = 1;
		speedSeekBar.setMin(min);
		slopeSeekBar.setMin(0);

		// Runs before the listeners are attached, so setting the first stage's values triggers no
		// callbacks.
		showStage(stageIndex);

		stageSeekBar.setOnProgressChangeListener(new SeekBarListener());
		speedSeekBar.setOnProgressChangeListener(new SeekBarListener());
		slopeSeekBar.setOnProgressChangeListener(new SeekBarListener());

		// A machine with a maximum incline of 0 hides pulse_layout.
		if (SportManager.getInstance().getMaxIncline() == 0) {
			findViewById(R.id.pulse_layout).setVisibility(View.GONE);
		}
		
		if (isExerciseBike()) {
			findViewById(R.id.speedLayout).setVisibility(View.GONE);
		}
		
	}

	/**
	 * 保存到数据库
	 * 
	 * @param data
	 */
	private void saveStage(ProgramData data) {
		// Every user change is saved immediately, so nothing has to be saved when the screen
		// closes.
		programStore.updateProgram(data);
	}

	private void showStage(int stageIndex) {

		// The stage list must contain an entry at stageIndex, or this read fails.
		ProgramData data = programStages.get(stageIndex);

		double speed = data.getSpeed();
		int slope = data.getSlope();

		// 转换单位
		if (getMyApp().isImperialUnit()) {
			UnitFormat.kmToMile(speed);
		}

		// 限制在设备允许的范围内
		if (speed > SportManager.getInstance().getMaxSpeed()) {
			speed = SportManager.getInstance().getMaxSpeed();
		} else if (speed< SportManager.getInstance().getMinSpeed()) {
			speed = SportManager.getInstance().getMinSpeed();
		}

		if (slope > SportManager.getInstance().getMaxIncline()) {
			slope = SportManager.getInstance().getMaxIncline();
		} else if (slope < SportManager.getInstance().getMinIncline()) {
			slope = SportManager.getInstance().getMinIncline();
		}
		
		
		// Imperial converts speed / 10 to miles and rounds half up; metric truncates speed / 10,
		// so a stored 65 shows as 6.
		if (getMyApp().isImperialUnit()) {
			// 速度转换
			BigDecimal speedInMiles = new BigDecimal(
					UnitFormat.kmToMile(speed / 10D));
			speedSeekBar.setProgress(speedInMiles.setScale(0, RoundingMode.HALF_UP).intValue());
		} else {
			// 速度转换
			speedSeekBar.setProgress((int) (speed / 10));
		}
		
		// Slope is shown unscaled, after clamping to the incline range.
		slopeSeekBar.setProgress(slope);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DAO only once, and clearing the field marks it as released.
		if (programStore != null) {
			programStore.release();
			programStore = null;
		}
	}

	/**
	 * One instance is attached to each bar, and each call is routed by comparing the bar it
	 * receives.
	 */
	public class SeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {

		@Override
		public void onProgressChanged(DiscreteSeekBar seekBar, int value,
				boolean fromUser) {
			if (seekBar == stageSeekBar) {
				// A stage bar value of 3 shows stage index 2.
				stageIndex = value - 1;
				showStage(stageIndex);
			} else if (seekBar == speedSeekBar) {
				// Only user moves write back, so setProgress calls from showStage do not re-save
				// the stage.
				if (fromUser) {

					ProgramData data = programStages.get(stageIndex);
					int speedKm = 0;
					if (getMyApp().isImperialUnit()) {
						// Mile steps are turned back into stored units by multiplying by 10,
						// dividing by KM_TO_MILE and rounding half up.
						double exactSpeedKm = value * 10D / UnitFormat.KM_TO_MILE; // 换算成千米/时
						speedKm = new BigDecimal(exactSpeedKm).setScale(0, RoundingMode.HALF_UP).intValue();
					} else {
						// A metric bar value of 7 is stored as 70.
						speedKm = value * 10;
					}
					data.setSpeed(speedKm);

					saveStage(data);
					Log.d(SeekBarListener.class.getCanonicalName(),
							"setSpeed:" + data.getSpeed() + ",value=" + value
									+ ",stage=" + stageIndex);
				}
			} else if (seekBar == slopeSeekBar) {
				if (fromUser) {
					ProgramData data = programStages.get(stageIndex);
					// The slope is stored as the raw bar value.
					data.setSlope(value);
					saveStage(data);
				}
			}

		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		}

	}



	/**
	 * The BLE callbacks below do nothing on this screen.
	 */
	@Override
	public void onBleConnected() {
		
	}

	@Override
	public void onBleDisconnected() {
		
	}

	@Override
	public void onBleConnecting() {
		
	}

	@Override
	public void onBleServicesDiscovered() {
		
	}

	@Override
	public void onBleScanStarted() {
		
	}

	@Override
	public void onBleScanStopped() {
		
	}

	@Override
	public void onBleDeviceFound() {
		
	}

	@Override
	public void onBleDataReceived() {
		
	}
}
