/*
 * A workout screen: it plays a looping background video through a caching proxy, shows live
 * readings from the machine, and turns dashboard, metrics-bar and gesture input into speed and
 * incline commands through changeSpeedAndIncline. onCreate uses the dashboard, recorder and video
 * views right after super.onCreate, so it expects initViews to have created them by then. Sport
 * data flows from onSportDataChanged into the SportDisplay recorder, and the first sample is kept
 * as a snapshot that finishSportData later compares against. Machine-state callbacks enable or
 * disable the dashboard, reset the stop button, show the result or close the screen. A flag
 * cleared by onSportDataChanged's sibling onSpeedCommandSent and restored by a delayed handler
 * message holds back dashboard commands while one is pending.
 */
package com.ralvomex.zhipao.core.run;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.mythinkutils.widget.Dashboard2;
import com.danikula.videocache.CacheListener;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.SportDisplay;
import com.ralvomex.zhipao.core.widget.GestureView;
import com.ralvomex.zhipao.core.widget.MetricsView;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;
import com.ralvomex.zhipao.core.widget.video.SurfaceVideoView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;

public class RunActivity extends BaseRunActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MetricsView.FieldClickListener {
	/**
	 * Installed by both setVideoView and playVideo; it keeps the prepared player, turns on looping
	 * and hands over to onPlaybackReady to start playback.
	 */
	private class PreparedListener implements MediaPlayer.OnPreparedListener {

		public PreparedListener() {
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;
			mediaPlayer.setLooping(true);//重复播放
			Log.i(tag, "onPrepared");
			onPlaybackReady();
		}

	}
	private TextView infoText;
	private ImageView pulseIcon, timeIcon, distanceIcon, caloriesIcon;
	private AnimationDrawable pulseAnim,timeAnim, distanceAnim, caloriesAnim;

	private CircularProgressButton stop;

	/**
	 * States 6 and 7 are the same ones that make onStateChanged close the screen, so a tap then
	 * just finishes; in any other state it asks the machine to stop and halts the recorder's
	 * executor.
	 */
	public class StopClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (R.id.stop == id) {
				// A second tap within the throttle window is dropped so the stop command is not
				// sent twice.
				if (ClickThrottle.isRapidClick()) return;

				int state = SportManager.getInstance().getState();
				if (state == 7 ||
						state == 6) {
					finish();
				} else {
					sendStopCommand();
					recorder.stopExecutor();
				}
			}
		}
	}
	private void syncTargetSpeed() {
		SportData sportData = SportManager.getInstance().getSportData();
		int speed = sportData.getSpeed();
		onSpeedUpdate(speed);
	}
	/**
	 * Reached both when the player is prepared and, through onBufferReady, when at least ten
	 * seconds are buffered ahead. The cover is hidden here only if the proxy already holds the
	 * whole URL; otherwise onBufferingUpdate hides it.
	 */
	private void onPlaybackReady() {
		videoView.startPlayback();
		boolean cached = getMyApp().getProxyCache(this).isCached(currentUrl);
		if (cached) {
			coverView.setVisibility(View.GONE);
		}
		syncTargetSpeed();
	}

	/**
	 * Called on state 4; progress 50 in the indeterminate mode set in initViews leaves the button
	 * showing progress while it is re-enabled.
	 */
	private void resetStopButton() {
		stop.setEnabled(true);
		stop.setProgress(50);
		recorder.stopExecutor();
	}

	private View coverView;
	private String currentUrl;
	private Dashboard2 dashboard = null;
	/**
	 * Shared by the toggle button and the state 4 handler: true means the next toggle expands the
	 * panel. The automatic expand on state 4 sets it to false, so the following tap collapses.
	 */
	private boolean expandNext = true;
	/**
	 * Replaced by the reported type in initDashboard when one is known; onSportDataChanged writes
	 * it into the upload record.
	 */
	private MachineType deviceType = MachineType.TREADMILLI;
	public int getCurrentVideoPosition() {
		return videoView.getCurrentPosition();
	}
	/**
	 * Order matters: the layout must be set before any findViewById, and dataBar and runLayout
	 * must be found before createRecorder, which passes both to the new SportDisplay.
	 */
	@Override
	public void initViews() {
		super.initViews();
		setContentView(getLayoutResId());
		dataBar = (MetricsView) findViewById(R.id.data_bar);
		runLayout = findViewById(R.id.runLayout);
		TextView distanceUnit = (TextView) findViewById(R.id.distanceUnit);
		distanceUnit.setText(getMyApp().getDistanceUnit());
		createRecorder();
		initDataBar();

		dashboard = (Dashboard2) findViewById(R.id.dashboard);
		stop = (CircularProgressButton) findViewById(R.id.stop);
		stop.setIndeterminateProgressMode(true);
		dragView = findViewById(R.id.dragView);

		stop.setOnClickListener(new StopClickListener());
		stop.setEnabled(true);


		// For an exercise bike the speed limit and the max-speed text are turned off.
		dashboard.setLimitSpeed1(!isExerciseBike());
		dashboard.setDrawMaxSpeedText(!isExerciseBike());
		dashboard.setOnControlListener(new Dashboard2.OnControlListener() {

			@Override
			public void onSpeedChanged(int diff) {
				// The dashboard is enabled on state 2 and disabled on states 4 and 5, so turns
				// outside an active run are ignored.
				if (!dashboard.isEnabled()) {
					return;
				}
				if (diff == 0) return;

				// a speed command is still pending
				if (!speedCommandAllowed) {
					return;
				}
				SportManager sm = SportManager.getInstance();
				// Only the sign of diff counts: a diff of 3 moves the target incline by one step,
				// just as a diff of 1 does.
				int step = diff > 0 ? 1 : -1;
				int targetIncline = sm.getSportData().getTargetIncline() + step;
				changeSpeedAndIncline(sm.getSportData().getTargetSpeed(), targetIncline, 0);
			}

			@Override
			public void onInclineChanged(int diff) {
				if (!dashboard.isEnabled()) {
					return;
				}
				if (diff == 0) return;
				Log.e(tag, "TreadmillType=" + getDeviceType());
				boolean bikeOrElliptical = MachineType.EXERCISEBIKE.equals(getDeviceType()) || MachineType.ELLMACHINE.equals(getDeviceType());
				SportManager sm = SportManager.getInstance();

				 // A bike or elliptical whose minimum and maximum incline are both 0 has nothing
				 // to adjust, so the turn is dropped.
				 if (bikeOrElliptical && sm.getMinIncline() == sm.getMaxIncline() && sm.getMaxIncline() == 0) {//椭圆仪最大阻力为0时，点击无效
					return;
				}

				// a speed command is still pending
				if (!speedCommandAllowed) {
					return;
				}
				int targetSpeed = sm.getSportData().getTargetSpeed();
				int newSpeed;
				// Steps to the next multiple of ten up or down: 57 goes up to 60 or down to 50,
				// and 60 goes up to 70 or down to 50.
				if (diff > 0) {
					newSpeed = ((targetSpeed / 10)) * 10 + 10;
				} else {
					if ((targetSpeed % 10) > 0) {
						newSpeed = ((targetSpeed / 10)) * 10;
					} else {
						newSpeed = targetSpeed - 10;
					}
				}
				Log.i(tag, "targetSpeed changed=" + newSpeed);
			changeSpeedAndIncline(newSpeed,sm.getSportData().getTargetIncline(), 0);
			}
		});

		// Each icon is given an animation resource and started at once; the cast needs each
		// resource to inflate to an AnimationDrawable.
		pulseIcon = (ImageView) findViewById(R.id.pulseIcon);
		pulseIcon.setImageResource(R.drawable.heart_animation);
		pulseAnim = (AnimationDrawable)pulseIcon.getDrawable();
		pulseAnim.start();

		timeIcon = (ImageView) findViewById(R.id.timeIcon);
		timeIcon.setImageResource(R.drawable.time_animation);
		timeAnim = (AnimationDrawable)timeIcon.getDrawable();
		timeAnim.start();

		distanceIcon = (ImageView) findViewById(R.id.distanceIcon);
		distanceIcon.setImageResource(R.drawable.distance_animation);
		distanceAnim = (AnimationDrawable)distanceIcon.getDrawable();
		distanceAnim.start();

		caloriesIcon = (ImageView) findViewById(R.id.caloriesIcon);
		caloriesIcon.setImageResource(R.drawable.calories_animation);
		caloriesAnim = (AnimationDrawable)caloriesIcon.getDrawable();
		caloriesAnim.start();

		initSlidingPanel();

		if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
	}

	/**
	 * The percent display is shown only for a treadmill; any other type, or no type, hides it. The
	 * dashboard's maximum incline and speed unit come from the shared manager and app.
	 */
	private void initDashboard() {
		MachineType type = getDeviceType();
		if (type != null) {
			deviceType = type;
			switch (type) {
				case TREADMILLI:
					dashboard.setShowPercent(true);
					break;
				default:
					dashboard.setShowPercent(false);
					break;
			}
		} else {
			dashboard.setShowPercent(false);
		}
		dashboard.setMaxIncline(SportManager.getInstance().getMaxIncline());
		dashboard.setSpeedUnit(getMyApp().getSpeedUnit());
	}

	public Dashboard2 getDashboard() {
		return dashboard;
	}


	private ImageButton panelToggleButton;
	private View dragView;

	public MetricsView getDataBar() {
		return dataBar;
	}

	private MetricsView dataBar;
	/**
	 * These defaults are replaced in initDataBar once the machine's maximum speed is known.
	 */
	private String[] speedValues = new String[]{"-", "3", "6", "+", "9", "12"};
	private String[] inclineValues = new String[]{"-", "3", "6", "+", "9", "12"};

	private void initDataBar() {
		if (dataBar != null) {
			dataBar.setFieldClickListener(this);
			dataBar.setCanClick(true);
			// The machine's maximum speed is held by getMaxSpeed (getMinSpeed holds the minimum).
			int maxSpeed = SportManager.getInstance().getMaxSpeed();
			// The preset buttons scale with the maximum speed: a max of 75 gives group 7 and
			// presets 2 to 5, a max of 100 gives group 10 and presets 2 to 8, and a max of 120 or
			// more gives 3 to 12. onFieldValueClick multiplies a preset by ten, so "6" sends 60.
			int group = maxSpeed / 10;
			if ((group) < 8) {
				speedValues = new String[]{"-", "2", "3", "+", "4", "5"};
			} else if (group >= 8 && group < 12) {
				speedValues = new String[]{"-", "2", "4", "+", "6", "8"};
			} else {
				speedValues = new String[]{"-", "3", "6", "+", "9", "12"};
			}
			dataBar.setSpeedValues(speedValues);
			dataBar.setInclineValues(inclineValues);
			dataBar.setPressedTextColor(Color.RED);
			dataBar.setShowStep(false);
			dataBar.setAutoChangStateMillis(5000L);
			dataBar.setLabelTime(getMyApp().getResources().getString(R.string.databar_label_usage_time));
			dataBar.setLabelPulse(getMyApp().getResources().getString(R.string.databar_label_pulse));
			dataBar.setLabelSpeed(getMyApp().getResources().getString(R.string.databar_label_speed, getMyApp().getSpeedUnit()));
			dataBar.setLabelIncline(isTreadmill() ? getMyApp().getResources().getString(R.string.databar_label_incline) : getMyApp().getResources().getString(R.string.databar_label_incline2));
			dataBar.setLabelDistance(getMyApp().getResources().getString(R.string.databar_label_distance, getMyApp().getDistanceUnit()));
			dataBar.setLabelCalorie(getMyApp().getResources().getString(R.string.databar_label_calories));
			dataBar.setLabelStep(getMyApp().getResources().getString(R.string.databar_label_step));
			dataBar.setGenerateInterface(new MetricsView.TextFormatter() {
				@Override
				public String generateSpeedText(String text) {
					return getMyApp().getResources().getString(R.string.databar_label_cur_speed, text, getMyApp().getSpeedUnit());
				}

				@Override
				public String generateInclineText(String text) {
					if (isExerciseBike())
						return getMyApp().getResources().getString(R.string.databar_label_cur_incline2, text);
					else
						return getMyApp().getResources().getString(R.string.databar_label_cur_incline1, text);
				}
			});
		}
		// An exercise bike always shows the incline field; other machines hide it when their
		// maximum incline is 0 or less and otherwise keep the bar's own setting.
		if (isExerciseBike()) {
			getDataBar().setShowIncline(true);
		} else if (SportManager.getInstance().getMaxIncline() <= 0) {
			getDataBar().setShowIncline(false);
		}
	}

	public void pauseVideo() {
		videoView.pausePlayback();
	}

	public void resumeVideo() {
		videoView.resumePlayback();
	}

	/**
	 * The player is given the proxy URL so the video is cached while it plays, while currentUrl
	 * keeps the original path because the cache is queried by that path in onPlaybackReady. The
	 * registered cache listener only logs progress.
	 */
	private void playVideo(String path) {
		videoView.setVisibility(View.VISIBLE);
		String proxyUrl = getMyApp().getProxyCache(this).getProxyUrl(path);
		currentUrl = path;
		getMyApp().getProxyCache(this).registerCacheListener(new CacheListener() {
			@Override
			public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
				Log.e(tag, "onCacheAvailable:1 cacheFile=" + cacheFile + ", url=" + url + ", percentsAvailable=" + percentsAvailable);
			}
		}, path);
		videoView.setVideoPath(proxyUrl);
		videoView.setOnPreparedListener(new PreparedListener());
		Log.i(tag, "播放path=" + path);
	}

	public void playVideoAt(int index) {
		String path = videoUrls[index];
		playVideo(path);
	}

	/**
	 * Math.random is in [0, 1), so the product stays below the array length; with 11 URLs, 0.95
	 * gives 10.45, cast to 10.
	 */
	public int randomVideoIndex() {
		return (int) (videoUrls.length * Math.random()) % videoUrls.length;
	}

	protected int getInclineFloor() {
		SportManager sm = SportManager.getInstance();
		int incline = sm.getMinIncline();
		int reportedIncline = sm.getSportData().getIncline();
		// Returns the larger of the minimum incline and the reported incline; resetRecorder passes it
		// to setIncline.
		if (incline < reportedIncline) {
			// For example, a minimum of 0 and a reported incline of 3 give a floor of 3.
			incline = reportedIncline;
		}
		return incline;
	}

	protected int getSpeedFloor() {
		// Resistance mode has no speed floor; otherwise this is the larger of the machine's minimum
		// speed (held by getMinSpeed) and the reported speed.
		if (isExerciseBike()) return 0;
		int speed = SportManager.getInstance().getMinSpeed();
		if (speed < SportManager.getInstance().getSportData().getSpeed()) {
			speed = SportManager.getInstance().getSportData().getSpeed();
		}
		return speed;
	}
	private SportDisplay recorder = null;

	/**
	 * The timing flag follows the imperial-unit setting; initDisplay then resetDisplay put the new
	 * display in its starting state.
	 */
	public SportDisplay createRecorder() {
		recorder = new SportDisplay(runLayout);
		if (recorder != null) {
			recorder.setInfoWidget(dataBar);
			recorder.setTimingFlag(getMyApp().isImperialUnit());
			recorder.initDisplay();
			recorder.resetDisplay();
			return recorder;
		}
		return null;
	}

	/**
	 * Runs from onCreate after initDashboard; a bike shows 0.0 speed instead of a speed floor,
	 * then incline is set and timing starts.
	 */
	protected void resetRecorder() {
		recorder.initDisplay();
		if (isExerciseBike()) {
			recorder.setSpeedDisplay(0.0);
		} else {
			// Uses getSpeedFloor, so in non-resistance mode the display starts from the larger
			// of the two speed readings.
			recorder.setSpeed(getSpeedFloor());
		}
		recorder.setIncline(getInclineFloor());
		recorder.startTiming();
	}
	public void onBufferReady() {
		onPlaybackReady();
	}

	private View runLayout;
	private SurfaceVideoView videoView;

	private MediaPlayer mediaPlayer;

	/**
	 * This activity handles errors, buffering, info and completion for the view, and the prepared
	 * listener is set again by playVideo.
	 */
	public void setVideoView(SurfaceVideoView videoView) {
		this.videoView = videoView;
		this.videoView.setOnPreparedListener(new PreparedListener());
		this.videoView.setLooping(true);

		this.videoView.setOnErrorListener(this);
		this.videoView.setOnBufferingUpdateListener(this);
		this.videoView.setOnInfoListener(this);
		this.videoView.setOnCompletionListener(this);
	}
	/**
	 * Guards onDestroy when the screen closes before a video view was attached.
	 */
	public void stopVideo() {
		if (videoView == null) return;
		videoView.releasePlayback();
	}

	@Override
	public void onFanStateChanged(int status) {
	}

	int getLayoutResId() {
		return R.layout.activity_sport;
	}

	/**
	 * State 2 enables the dashboard; state 5 disables it and shows the result; state 4 disables
	 * it, resets the stop button and expands the panel once per run through expandNext; states 6
	 * and 7 close the screen.
	 */
	@Override
	public void onStateChanged(int preState, int state) {//运动状态改变
		if (state == 2) {
			dashboard.setEnabled(true);
		}
		if (state == 5) {
			dashboard.setEnabled(false);
			finishSportData();
		} else if (state == 4) {
			dashboard.setEnabled(false);
			resetStopButton();
			if (expandNext) {
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				expandNext = false;
			}
		} else if (state == 6 ||
				state == 7) {
			// exit sport activity
			finish();
		}
	}
	/**
	 * usd is the snapshot taken at the first sport-data callback, and each figure is compared to
	 * the recorder's current value. Distance: snapshot 1.5 and current 0.4 give 1.1, while
	 * snapshot 0.2 and current 0.4 give 0.4. Time and calories use the difference only when the
	 * snapshot is larger and otherwise keep the current value.
	 */
	public void finishSportData() {
		UploadSportData usd = recorder.getSportData();
		double maxDistance = 0;
		double duration = 0;
		double maxCalorie = 0;

		if (usd != null) {
			maxDistance = usd.getDistance();
			duration = usd.getTimeLength();
			maxCalorie = usd.getCalori();
		}
		recorder.setSportData(usd);
		double distanceDiff = maxDistance > recorder.getDistance() ? (maxDistance - recorder.getDistance()) : recorder.getDistance();
		long runTime = recorder.getTime();
		if (duration > recorder.getTime()) {
			runTime = (long) (duration - recorder.getTime());
		}
		double calorie = recorder.getCalories();
		if (maxCalorie > recorder.getCalories()) {
			calorie = maxCalorie - recorder.getCalories();
		}
		showResult(distanceDiff, runTime, calorie);
	}
	SlidingUpPanelLayout slidingUpPanelLayout = null;

	/**
	 * Sliding tints the drag view, collapsing makes it transparent again, and the toggle icon
	 * points down when expanded and up when collapsed.
	 */
	private void initSlidingPanel() {
		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(tag, "onPanelSlide, offset " + slideOffset);
				dragView.setBackgroundResource(R.color.dragViewColor);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				Log.i(tag, "onPanelStateChanged " + newState);
				switch (newState) {
					case EXPANDED:
						Log.i(tag, "onPanelExpanded");
						panelToggleButton.setImageResource(R.drawable.sporting_icon_down);
						break;
					case COLLAPSED:
						Log.i(tag, "onPanelCollapsed");
						dragView.setBackgroundResource(R.color.transparent);
						panelToggleButton.setImageResource(R.drawable.sporting_icon_up);
						break;
				}
			}
		});
		panelToggleButton = (ImageButton) findViewById(R.id.main);
		// The button alternates between expanding and collapsing according to expandNext and flips
		// the flag after each tap.
		panelToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandNext) {
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				} else {
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
				expandNext = !expandNext;
			}
		});
	}
	/**
	 * Checked only by the dashboard callbacks; gestures and metrics-bar taps send commands without
	 * waiting for it.
	 */
	private boolean speedCommandAllowed = true;
	@Override
	public void changeSpeedAndIncline(int speed, int incline, int delay) {
		super.changeSpeedAndIncline(speed, incline, delay);
	}
	// re-allows speed commands once the delay after the last command has passed
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 0) {
				speedCommandAllowed = true;
			}

			return false;
		}
	});
	@Override
	public void onSpeedCommandSent(int speed, int incline, int delay, int extra) {
		super.onSpeedCommandSent(speed, incline, delay, extra);

		// Removing the pending message first means only the latest command's delay counts: two
		// commands 100 ms apart with a 500 ms delay reopen the gate 500 ms after the second.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delay);
		speedCommandAllowed = false;
	}

	private void onSpeedUpdate(final int speed) {

	}

	/**
	 * The first callback stores an upload record built from this sample with upload set to false,
	 * which finishSportData later uses as its baseline. After that, a zero-time sample from an
	 * exercise bike is ignored so the display does not drop back to zero. Speed is shown from the
	 * target speed, not the measured one.
	 */
	@Override
	public void onSportDataChanged(SportData sportData) {
		Log.d(tag, "receiveSportData: 运动数据回调 sportData = " + sportData);
		if (recorder.getSportData() == null) {
			UploadSportData usd = new UploadSportData();
			usd.setCalori(sportData.getCalories());
			usd.setDistance(sportData.getDistance());
			usd.setDeviceType(deviceType.toString());
			usd.setTimeLength(sportData.getTime());
			usd.setUpload(false);
			recorder.setSportData(usd);
		} else {
			if (sportData.getTime() == 0 && isExerciseBike()) {
				return;
			}
		}
		recorder.setCalories(sportData.getCalories());
		recorder.setDistance(sportData.getDistance());
		recorder.setTime(sportData.getTime());
		recorder.setPulse(sportData.getPulse());
		recorder.setIncline(sportData.getIncline());
		recorder.setSpeedDisplay(sportData.getTargetSpeed());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopVideo();
	}

	public void seekVideo(int position) {
		videoView.seekTo(position);
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.e(tag, "onInfo: 缓存" + percent);
		// Below 5 percent there is too little data to judge how far the buffer reaches.
		if (percent < 5) return;

		int currentPosition = mp.getCurrentPosition();
		// Milliseconds buffered ahead of playback: a 120000 ms video at 20 percent is buffered to
		// 24000 ms, and at position 10000 that leaves 14000, which passes the ten-second test, so
		// the cover is hidden and playback starts.
		int timeDiff = ((percent * mp.getDuration()) / 100) - currentPosition;
		if (timeDiff >= 10000) {
			coverView.setVisibility(View.GONE);
			Log.e(tag, "onInfo: 缓存超过10秒,percent=" + percent);
			onBufferReady();
		} else {
			Log.e(tag, "onInfo: 缓存没有超过10秒,percent=" + percent + ", " + (infoText == null ? "NULL" : infoText.getText()));
		}
	}

	/**
	 * Restarting here keeps the video going in a loop even if looping on the player does not take
	 * effect.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.start();
		Log.e(tag, "onCompletion:");
	}

	/**
	 * Eleven entries; randomVideoIndex picks one when the screen opens.
	 */
	public final String[] videoUrls = new String[]{"http://media.example/video/1.mp4",
			"http://media.example/video/2.mp4",
			"http://media.example/video/3.mp4",
			"http://media.example/video/4.mp4",
			"http://media.example/video/5.mp4",
			"http://media.example/video/6.mp4",
			"http://media.example/video/7.mp4",
			"http://media.example/video/8.mp4",
			"http://media.example/video/9.mp4",
			"http://media.example/video/10.mp4",
			"http://media.example/video/11.mp4"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			setTitle(getIntent().getStringExtra("KEY_SPORT_MODE"));
		}
		initDashboard();
		resetRecorder();

		coverView = findViewById(R.id.cover_view);
		SurfaceVideoView surfaceVideoView = (SurfaceVideoView) findViewById(R.id.surface_videoView);
		setVideoView(surfaceVideoView);
		int index = randomVideoIndex();
		playVideoAt(index);

		gestureView = (GestureView) findViewById(R.id.gesture_view);
		gestureView.setOnGestureChangedListener(new GestureView.OnGestureChangedListener() {
			@Override
			public void onGestureChanged(int event, int value) {
				SportManager sm = SportManager.getInstance();

				if (event == 1) {
					int targetSpeed;
					Log.e(tag, "onFling: 改变速度，value=" + value + ", value2=" + (value / 2f));
					// Speed moves by half the gesture value, truncated: a target of 50 with value
					// 7 gives 53.5 and then 53.
					targetSpeed = (int) (sm.getSportData().getTargetSpeed() + (value / 2f));
					changeSpeedAndIncline(targetSpeed, sm.getSportData().getTargetIncline(), 0);
				} else {
					Log.e(tag, "onFling: 改变坡度，value=" + value);
					// Incline moves by a quarter of the value with integer division, so 7 gives +1
					// and 3 gives no change.
					changeSpeedAndIncline(sm.getSportData().getTargetSpeed(), sm.getSportData().getTargetIncline() + (value / 4), 0);
				}
			}
		});
	}
	private GestureView gestureView;
	/**
	 * After an error, playback resumes and seeks back to where it was. Returning true marks the
	 * error as handled, so MediaPlayer does not go on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(tag, "onError: what=" + what + ", extra=" + extra);
		int currentPosition = getCurrentVideoPosition();
		resumeVideo();
		seekVideo(currentPosition);
		return true;
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.e(tag, "onInfo: MEDIA_INFO_BUFFERING_START");
				// Playback is paused while buffering; it is resumed through onBufferingUpdate and
				// onBufferReady once ten seconds are buffered ahead, not on BUFFERING_END.
				pauseVideo();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.e(tag, "onInfo: MEDIA_INFO_BUFFERING_END");
				break;
		}
		return false;
	}

	/**
	 * Field 2 opens the speed presets (state 1), field 3 opens the incline presets (state 2)
	 * unless the machine is a bike or elliptical with zero incline range, and -2 returns to state
	 * 0; any other index is ignored.
	 */
	@Override
	public void onFieldClick(MetricsView dataBar, int index) {
		int state;

		if (index == 2) {
			state = 1;
		} else if (index == 3) {
			if (MachineType.EXERCISEBIKE.equals(getMyApp().getDeviceType()) || MachineType.ELLMACHINE.equals(getMyApp().getDeviceType())) {
				if (SportManager.getInstance().getMinIncline() == SportManager.getInstance().getMaxIncline() && SportManager.getInstance().getMaxIncline() == 0) {//椭圆仪最大阻力为0时，点击按钮界面不变化
					return;
				}
			}
			state = 2;
		} else if (index == -2) {
			state = 0;
		} else {
			return;
		}
		dataBar.setState(state);
	}

	/**
	 * An action of -1 on "+" or "-" is ignored. A speed "-" rounds down to the multiple of ten
	 * below, so 57 gives 50 and 60 gives 50. A numeric preset is applied only on action 0; it also
	 * closes the presets and is sent as value times ten. Incline "+" and "-" move by one, and an
	 * incline preset is sent as is, so "9" means 9. Speed changes need the Bluetooth service to be
	 * present.
	 */
	@Override
	public void onFieldValueClick(MetricsView dataBar, int state, long value, int action, String[] values, int index) {
		int speed = 0, incline = 0;
		if (state == MetricsView.SPEED) {
			if (getBleService() == null) return;
			if ("-".equals(values[index])) {
				if (action == -1) return;
				SportManager sm = SportManager.getInstance();
				int targetSpeed = sm.getSportData().getTargetSpeed();
				targetSpeed = ((targetSpeed / 10)) * 10 + ((targetSpeed % 10) > 0 ? 0 : -10);
				changeSpeedAndIncline(targetSpeed, sm.getSportData().getTargetIncline(), 0);
				return;
			} else if ("+".equals(values[index])) {
				if (action == -1) return;
				SportManager sm = SportManager.getInstance();
				// 57 -> 60, 60 -> 70; the shared changeSpeedAndIncline call at the end sends it.
				speed = ((sm.getSportData().getTargetSpeed() / 10)) * 10 + 10;
				incline = sm.getSportData().getTargetIncline();
			} else {
				if (action == 0) {
					dataBar.setState(0);
					changeSpeedAndIncline(Integer.parseInt(values[index]) * 10, SportManager.getInstance().getSportData().getTargetIncline(), 0);
				}
				return;
			}
		} else if (state == MetricsView.INCLINE) {
			SportManager sm = SportManager.getInstance();
			if ("-".equals(values[index])) {
				if (action == -1) return;
				incline = sm.getSportData().getTargetIncline() - 1;
				speed = sm.getSportData().getTargetSpeed();
			} else if ("+".equals(values[index])) {
				if (action == -1) return;
				incline = sm.getSportData().getTargetIncline() + 1;
				speed = sm.getSportData().getTargetSpeed();
			} else {
				if (action == 0) {
					dataBar.setState(0);
					incline = Integer.parseInt(values[index]);
					speed = SportManager.getInstance().getSportData().getTargetSpeed();
				} else {
					return;
				}
			}
		} else {
			return;
		}
		changeSpeedAndIncline(speed, incline, 0);
	}



	@Override
	public void sendStopCommand() {
		super.sendStopCommand();
		// Puts the button into its in-progress look at once, before the machine reports the stop.
		stop.setProgress(50);
	}
}
