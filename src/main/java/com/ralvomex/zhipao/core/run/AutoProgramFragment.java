/*
 * Shows a ring of 24 automatic programs and lets the user step through it with the left and right
 * buttons, a horizontal swipe on the switcher, or callbacks from ProgramController, then starts
 * the run screen with the chosen one. Every step goes through showProgram, which wraps the running
 * index into 0..23, reloads that program's rows from AutoProgramDao, converts speeds to miles
 * under imperial units, and builds a new ProgramController on the switcher's hidden child before
 * bringing it into view. The first loaded row also supplies the initial speed and slope, and
 * jump2RunActivity hands the wrapped index and the time seek bar value on.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.AutoProgramDao;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * AutoProgram mode fragment
 */
public class AutoProgramFragment extends BaseModeFragment implements ViewSwitcher.ViewFactory {

	private ImageButton leftButton;

	private ImageButton rightButton;

	private TextView modeNameView;

	private ViewSwitcher modeSwitcher;

	private TextView inclineText;

	private float downX, upX;

	/**
	 * Size of the ring that showProgram wraps currentIndex into.
	 */
	private int programCount = 24;

	private ProgramController programController;

	private DiscreteSeekBar timeSeekBar;

	/** 当前模式在列表的下标 */
	int programIndex = 0;

	/**
	 * Running step count that is never bounded: it grows past 23 or goes negative as the user
	 * steps, and only programIndex is kept in range.
	 */
	private int currentIndex = 0;

	private List<ProgramData> programs = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must exist before initViews, because the seek bar lookup in initViews reads it
		// directly.
		rootView = inflater.inflate(R.layout.sport_program_mode, container, false);
		initViews();
		setupStartButton();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void setupStartButton() {
		CircularProgressButton startButton = (CircularProgressButton) rootView
				.findViewById(R.id.start);
		bindStartButton(startButton);
	}

	@Override
	protected int getInitialSpeed() {
		if (programs != null && programs.size() > 0) {
			// Reads the first row of the unconverted DAO list, so the speed stays in the stored
			// unit even in imperial mode; a stored speed of 5 returns 50. Before the first
			// showProgram, programs is null and the base value is used.
			return programs.get(0).getSpeed() * 10;
		}
		return super.getInitialSpeed();
	}

	@Override
	protected int getInitialSlope() {
		if (programs != null && programs.size() > 0) {
			return programs.get(0).getSlope();
		}
		return super.getInitialSlope();
	}

	private void initViews() {
		inclineText = (TextView) findView(R.id.incline_tv);
		modeSwitcher = (ViewSwitcher) findView(R.id.viewSwitcher);
		leftButton = (ImageButton) findView(R.id.btn_left);
		rightButton = (ImageButton) findView(R.id.btn_right);
		modeNameView = (TextView) findView(R.id.modeName);
		timeSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.time);

		// The factory must be set before showProgram, because getNextView and showNext need the
		// two children that the factory creates.
		modeSwitcher.setFactory(this);
		rightButton.setOnClickListener(new ModeClickListener());
		leftButton.setOnClickListener(new ModeClickListener());
		modeSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
				// A swipe counts only past 30 pixels: down at 100 and up at 150 steps back, while
				// down at 150 and up at 100 steps forward.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getX();
					if (upX - downX > 30) {
						previousProgram();
					} else if (downX - upX > 30) {
						nextProgram();
					}
					return true;
				}
				return false;
			}
		});
		// onResume calls showProgram for the same index again, so the program is loaded once here
		// and once more on resume.
		showProgram(currentIndex);
	}

	private void loadPrograms(int id) {
		// A new DAO is opened for each load and released right after the query, so no connection
		// is held between steps.
		AutoProgramDao autoProgramDao = new AutoProgramDao(getActivity());
		programs = autoProgramDao.queryPrograms(id);
		autoProgramDao.release();
	}

	@Override
	public View makeView() {
		return View.inflate(getActivity(), R.layout.sport_manual_program_fragment, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		showProgram(currentIndex);
		if (getApp().getBtConfig().getMachineType() == MachineType.TREADMILLI) {
			inclineText.setText(R.string.Slope);
		} else {
			inclineText.setText(R.string.Level);
		}
	}

	/**
	 * Show the program for the given index
	 * 
	 * @param index
	 *            program index
	 */
	private void showProgram(int index) {
		currentIndex = index;
		// Java's % keeps the sign, so -1 % 24 gives -1 and the correction turns it into 23, while
		// 25 gives 1.
		programIndex = currentIndex % programCount;
		if (programIndex < 0) {
			programIndex = programIndex + programCount;
		}
		loadPrograms(programIndex);
		if (getApp().isImperialUnit()) {
			// Converted copies are built rather than changing the DAO rows, so programs keeps the
			// stored speeds that getInitialSpeed reads.
			List<ProgramData> programList = new ArrayList<ProgramData>();
			for (ProgramData programData : programs) {
				ProgramData copy = new ProgramData();
				copy.setGid(programData.getGid());
				copy.setId(programData.getId());
				copy.setIndex(programData.getIndex());
				copy.setSlope(programData.getSlope());
				int speed = programData.getSpeed();
				// The converted speed is truncated toward zero, so a result such as 6.9 becomes 6.
				copy.setSpeed(new BigDecimal(UnitFormat.kmToMile(speed)).setScale(0,
						RoundingMode.DOWN).intValue());
				programList.add(copy);
			}
			// The controller draws into the switcher's hidden child, which showNext then slides in
			// using the animations set by nextProgram or previousProgram.
			this.programController = new ProgramController(getActivity(), modeSwitcher
					.getNextView(), new ProgramSwitchHandler(), programList);
		} else {
			this.programController = new ProgramController(getActivity(), modeSwitcher
					.getNextView(), new ProgramSwitchHandler(), programs);
		}
		// The label is 1-based, so programIndex 0 shows as program 1.
		modeNameView.setText(getString(R.string.automaticProgram1) + (programIndex + 1));
		programController.start();
		modeSwitcher.showNext();
	}

	/**
	 * Routes step requests from ProgramController into the same navigation that the buttons and
	 * swipes use.
	 */
	class ProgramSwitchHandler implements ProgramSwitchListener {

		@Override
		public void previous() {
			previousProgram();
		}

		@Override
		public void next() {
			nextProgram();
		}

	}

	/**
	 * Click listener for change mode
	 */
	public class ModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DebugLog.logClick();
			if (R.id.btn_left == v.getId()) {
				previousProgram();
			} else if (R.id.btn_right == v.getId()) {
				nextProgram();
			} else if (R.id.modeName == v.getId()) {
			}

		}
	}

	@Override
	public void jump2RunActivity() {
		Intent intent = new Intent(getActivity(), SportAutoProgramStartActivity.class);
		intent.putExtra("MODE_TYPE", "ProgramMode");
		// MODE_DATA1 carries the wrapped index 0..23, not the unbounded currentIndex.
		intent.putExtra("MODE_DATA1", programIndex);
		intent.putExtra("MODE_TIME", timeSeekBar.getProgress());
		startActivity(intent);
	}

	public void nextProgram() {
		// Animations are set before showProgram, because its showNext call is what plays them.
		modeSwitcher.setInAnimation(getActivity(), R.anim.slide_in_right);
		modeSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_left);
		showProgram(currentIndex + 1);
		DebugLog.logClick();
	}

	public void previousProgram() {
		modeSwitcher.setInAnimation(getActivity(), android.R.anim.slide_in_left);
		modeSwitcher.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
		showProgram(currentIndex - 1);
		DebugLog.logClick();
	}

}
