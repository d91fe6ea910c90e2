/*
 * Lets the user step through a ring of 3 editable manual programs, open the editor for the one
 * shown by tapping its name, and start the run screen with it. showProgram wraps the running index
 * into 0..2, re-reads that program's rows from ProgramDataDao, converts speeds to miles under
 * imperial units, and builds a ProgramController on the switcher's hidden child before showing it.
 * Nothing is loaded during view creation; the first load happens in onResume, so programs stays
 * null until then. The first row supplies the initial speed and slope, and jump2RunActivity passes
 * the wrapped index and the seek bar time on.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import base.lib.core.callback.Callback;
import app.log.DebugLog;
import app.network.ToastUtil;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.ProgramDataDao;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * 手动模式界面
 * 
 */
public class ManualProgramFragment extends BaseModeFragment implements Callback,
		ViewSwitcher.ViewFactory {

	private ImageButton leftButton;

	private ImageButton rightButton;

	private TextView modeNameView;

	private ViewSwitcher modeSwitcher;

	private float downX, upX;

	/**
	 * Ring size for the wrap: index -1 becomes 2 and index 4 becomes 1.
	 */
	private int programCount = 3;

	/**
	 * 当前模式在列表的下标
	 */
	private int programIndex;

	private ProgramController programController;

	private TextView inclineText;

	/**
	 * Unbounded step count, which can be negative or larger than 2.
	 */
	private int currentIndex = 0;

	private DiscreteSeekBar timeSeekBar;

	private List<ProgramData> programs = null;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no state is saved
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sport_manual_fragment_mode, container,
				false);
		// setupViews runs initViews before binding the start button, so the views are found before
		// the button is wired.
		setupViews();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void setupViews() {
		initViews();
		CircularProgressButton startButton = (CircularProgressButton) rootView
				.findViewById(R.id.start);
		bindStartButton(startButton);
	}

	private void initViews() {
		inclineText = (TextView) findView(R.id.incline_tv);
		modeSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		leftButton = (ImageButton) rootView.findViewById(R.id.btn_left);
		rightButton = (ImageButton) rootView.findViewById(R.id.btn_right);
		modeNameView = (TextView) rootView.findViewById(R.id.modeName);
		timeSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.time);

		modeSwitcher.setFactory(this);
		modeNameView.setOnClickListener(new ManualClickListener());
		rightButton.setOnClickListener(new ManualClickListener());
		leftButton.setOnClickListener(new ManualClickListener());
		modeSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

	}

	/**
	 * Load the programs data of the current program index
	 */
	private void loadPrograms() {
		ProgramDataDao programDataDao = new ProgramDataDao(getActivity());
		// Queries by the wrapped programIndex, never by the raw currentIndex.
		programs = programDataDao.findListById(programIndex);
		programDataDao.release();
	}

	@Override
	public View makeView() {
		return View.inflate(getActivity(), R.layout.sport_manual_program_fragment, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are re-read from the DAO on every resume, so returning from another screen shows
		// the stored program again.
		showProgram(currentIndex);

		if (getApp().getBtConfig().getMachineType() == MachineType.TREADMILLI) {
			inclineText.setText(R.string.Slope);
		} else {
			inclineText.setText(R.string.Level);
		}

	}

	@Override
	protected int getInitialSpeed() {
		if (programs != null && programs.size() > 0) {
			Log.w(ManualProgramFragment.class.getCanonicalName(), "开始速度："
					+ programs.get(0).getSpeed() * 10);
			// A stored first-row speed of 5 returns 50; before the first onResume, programs is
			// null and the base value is used.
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

	/**
	 * 根据模式下标，显示模式详情
	 * 
	 * @param index
	 */
	private void showProgram(int index) {
		currentIndex = index;
		programIndex = currentIndex % programCount;
		if (programIndex < 0) {
			programIndex = programIndex + programCount;
		}
		loadPrograms();
		if (getApp().isImperialUnit()) {
			List<ProgramData> programList = new ArrayList<ProgramData>();
			// Copies are converted so that programs keeps the stored speeds that getInitialSpeed
			// reads.
			for (ProgramData programData : programs) {
				ProgramData copy = new ProgramData();
				copy.setGid(programData.getGid());
				copy.setId(programData.getId());
				copy.setIndex(programData.getIndex());
				copy.setSlope(programData.getSlope());
				int speed = programData.getSpeed();
				copy.setSpeed(new BigDecimal(UnitFormat.kmToMile(speed)).setScale(0,
						RoundingMode.DOWN).intValue());
				programList.add(copy);
			}
			// The controller draws into the hidden child that showNext then brings into view.
			this.programController = new ProgramController(getActivity(), modeSwitcher
					.getNextView(), new ManualSwitchHandler(), programList);
		} else {
			this.programController = new ProgramController(getActivity(), modeSwitcher
					.getNextView(), new ManualSwitchHandler(), programs);
		}
		this.programController.start();
		// The label is 1-based, so programIndex 0 shows as program 1.
		modeNameView.setText(getString(R.string.manualprogram) + (programIndex + 1));
		modeSwitcher.showNext();
	}

	class ManualSwitchHandler implements ProgramSwitchListener {

		@Override
		public void previous() {
			previousProgram();
		}

		@Override
		public void next() {
			nextProgram();
		}

	}

	public class ManualClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DebugLog.logClick();
			if (R.id.btn_left == v.getId()) {
				previousProgram();
			} else if (R.id.btn_right == v.getId()) {
				nextProgram();
			} else if (R.id.modeName == v.getId()) {
				// The editor is refused when the minimum incline equals the maximum incline, that
				// maximum is 0, and the machine is not a treadmill.
				if (SportManager.getInstance().getMinIncline() == SportManager.getInstance()
						.getMaxIncline()
						&& SportManager.getInstance().getMaxIncline() == 0
						&& getApp().getBtConfig().getMachineType() != MachineType.TREADMILLI) {
					ToastUtil.showToast(getActivity(), R.string.state_unsupport);
					return;
				}
				Intent intent = new Intent(getActivity(),
						SportManualProgramModeContentActivity.class);
				// The editor receives the wrapped index 0..2 under the key "id".
				intent.putExtra("id", programIndex);
				startActivity(intent);
			}
		}
	}

	@Override
	public void jump2RunActivity() {
		Log.d(ManualProgramFragment.class.getSimpleName(), "jump2RunActivity, num="
				+ programIndex);
		// This uses the same start screen as the automatic programs, told apart by MODE_TYPE
		// "ManualProgram".
		Intent intent = new Intent(getActivity(), SportAutoProgramStartActivity.class);
		intent.putExtra("MODE_TYPE", "ManualProgram");
		intent.putExtra("MODE_DATA1", programIndex);
		intent.putExtra("MODE_TIME", timeSeekBar.getProgress());
		startActivity(intent);
	}

	public void nextProgram() {
		modeSwitcher.setInAnimation(getActivity(), R.anim.slide_in_right);
		// Animations are set before showProgram, whose showNext call plays them.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
