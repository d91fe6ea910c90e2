/*
 * Lets the user pick a countdown target that cycles through three kinds, time, distance and
 * calories, each shown on a cyclic horizontal wheel inside a ViewSwitcher, and then starts the
 * countdown run screen. updateWheel is the single place where a kind is chosen: it fills the wheel
 * on the switcher's hidden child with that kind's value range, sets the icon and label, and
 * records countdownType and countdownBase, which jump2RunActivity later reads together with the
 * wheel position. Buttons and swipes move valueIndex up or down, and onResume rebuilds the
 * distance wheel when the unit setting has changed. The click listener also holds a start path
 * that checks the service, Bluetooth and machine state before acting.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import app.log.DebugLog;
import app.network.ToastUtil;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.BluetoothStateManager;
import com.ralvomex.zhipao.core.bt.DevicesActivity4;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

/**
 * CountDown-Select mode
 */
public class CountDownFragment extends BaseModeFragment implements ViewSwitcher.ViewFactory {

	private ImageButton leftButton;

	private ImageButton rightButton;

	private ViewSwitcher modeSwitcher;

	private float downX, upX;

	private WheelHorizontalView wheel;

	/**
	 * Unbounded step count, which can be negative; updateWheel maps it onto one of the three
	 * kinds.
	 */
	private int valueIndex = 0;

	/**
	 * 0 is time, 1 is distance and 2 is calories, matching the branches in updateWheel and
	 * jump2RunActivity.
	 */
	private int countdownType;

	/**
	 * Value of wheel item 0, so a selected value is countdownBase plus the item position.
	 */
	int countdownBase;

	int countdownMax;

	/**
	 * Unit setting at the time the wheel was last built, compared in onResume to detect a change.
	 */
	boolean imperialUnitShown = false;

	private int valueDivisor = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sport_countdown_mode, container, false);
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

	private void initViews() {
		modeSwitcher = (ViewSwitcher) findView(R.id.viewSwitcher);
		leftButton = (ImageButton) findView(R.id.btn_left);
		rightButton = (ImageButton) findView(R.id.btn_right);
		modeSwitcher.setFactory(this);
		rightButton.setOnClickListener(new CountDownClickListener());
		leftButton.setOnClickListener(new CountDownClickListener());
		modeSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getX();
					if (upX - downX > 30) {
						previousValue();
					} else if (downX - upX > 30) {
						nextValue();
					}
					return true;
				}
				return false;
			}
		});
		imperialUnitShown = getApp().isImperialUnit();
		// Builds the first wheel (index 0, time) while the view is being created.
		updateWheel(valueIndex);
	}

	/**
	 * Adjust wheel view, according its index
	 * 
	 * @param i
	 */
	private void updateWheel(int i) {
		this.valueIndex = i;
		ImageView imageView = (ImageView) rootView.findViewById(R.id.img);
		TextView textView = (TextView) rootView.findViewById(R.id.textValue);
		// The field is rebound to the hidden child's wheel on each update, so jump2RunActivity
		// reads the wheel that showNext has just made visible.
		wheel = (WheelHorizontalView) modeSwitcher.getNextView().findViewById(R.id.wheel);
		int flag = i % valueDivisor;
		// % can be negative for negative indices. Adding the divisor maps -1 to 2 and -2 to 1, so
		// going back from time shows calories.
		if (flag < 0) flag += valueDivisor;
		// The array holds countdownMax - countdownBase entries, so the time wheel lists 8 to 99.
		if (flag == 0) {
			countdownBase = 8;
			countdownMax = 100;
			String[] showValues = new String[countdownMax - countdownBase];
			for (int j = 0; j < showValues.length; j++) {
				int num = countdownBase + j;
				showValues[j] = (num > countdownMax ? countdownMax : num) + "";
			}

			AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(
					getActivity(), showValues);
			wheelAdapter.setItemResource(R.layout.wheel_text_centered);
			wheelAdapter.setItemTextResource(R.id.text);
			wheel.setViewAdapter(wheelAdapter);
			// Preselects 30: item 30 - 8 = 22.
			wheel.setCurrentItem(30 - countdownBase);

			imageView.setImageResource(R.drawable.countdown_icon_time);
			textView.setText(getResources().getString(R.string.TextTime));
			textView.setTextColor(getResources().getColor(R.color.cyan));
			countdownType = 0;

		} else if (flag == 1) {
			// The distance wheel lists 1 to 99, and setCurrentItem(0) preselects 1.
			countdownBase = 1;
			countdownMax = 100;
			String[] showValues = new String[countdownMax - countdownBase];
			for (int j = 0; j < showValues.length; j++) {
				int num = countdownBase + j;
				showValues[j] = (num > countdownMax ? countdownMax : num) + "";
			}
			AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(
					getActivity(), showValues);

			wheelAdapter.setItemResource(R.layout.wheel_text_centered);
			wheelAdapter.setItemTextResource(R.id.text);
			wheel.setViewAdapter(wheelAdapter);
			wheel.setCurrentItem(1 - countdownBase);
			imageView.setImageResource(R.drawable.countdown_icon_distance);
			textView.setText(getResources().getString(R.string.TextDistance)
					+ getApp().getDistanceUnit());
			textView.setTextColor(getResources().getColor(R.color.red));
			countdownType = 1;
		} else if (flag == 2) {
			// The calories wheel has 971 entries, 20 to 990, and preselects 50 at item 30.
			countdownBase = 20;
			countdownMax = 991;
			String[] showValues = new String[countdownMax - countdownBase];
			for (int j = 0; j < showValues.length; j++) {
				int num = countdownBase + j;
				showValues[j] = (num > countdownMax ? countdownMax : num) + "";
			}
			AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(
					getActivity(), showValues);

			wheelAdapter.setItemResource(R.layout.wheel_text_centered);
			wheelAdapter.setItemTextResource(R.id.text);
			wheel.setViewAdapter(wheelAdapter);
			wheel.setCurrentItem(50 - countdownBase);
			imageView.setImageResource(R.drawable.countdown_icon_calories);
			textView.setText(getResources().getString(R.string.TextKcal));
			textView.setTextColor(getResources().getColor(R.color.yellow));
			countdownType = 2;
		}
		// Runs after the hidden child has been filled, so the new kind slides in with the
		// animations chosen by nextValue or previousValue.
		modeSwitcher.showNext();
	}

	@Override
	public View makeView() {
		View view = View.inflate(getActivity(), R.layout.sport_countdown_time, null);
		AbstractWheel wheel = (WheelHorizontalView) view.findViewById(R.id.wheel);
		// Both switcher children get a cyclic wheel with three visible items, so scrolling past
		// the last value wraps back to the first.
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		return view;
	}

	public class CountDownClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (R.id.btn_left == v.getId()) {
				previousValue();
			} else if (R.id.btn_right == v.getId()) {
				nextValue();
			} else if (R.id.start == v.getId()) {
				// Guards run in order: rapid repeat clicks are dropped, then a missing service
				// shows a toast, then disabled Bluetooth shows the dialog.
				if (ClickThrottle.isRapidClick()) {
					return;
				}
				if (getService() == null) {
					ToastUtil.showToast(getActivity(), R.string.state_connection_tip);
					return;
				}
				if (!BluetoothStateManager.getInstance().isEnabled()) {
					getBluetoothDialog().show();
					return;
				}
				FragmentActivity context = getActivity();
				int messageId = 0;
				int sportState = SportManager.getInstance().getState();
				// react to the current machine state
				switch (sportState) {
				case 2:
				case 4:
					startQuickstart();
					break;
				case 0:
				case 5:
					// A start control packet sent as master and allowed up to 3 writes.
					TxPacket txPacket = new TxPacket(); // 获取Tx数据包对象
					txPacket.setCommand(CommandType.CONTROL);
					txPacket.setType(TypeCode.TYPE_CONTROL_START.getValue());
					txPacket.setRole(DeviceRole.MASTER);
					txPacket.setMaxWriteCount(3);
					if (getService() != null) {
						// The running flag is set just before the packet is sent, and only when
						// the service exists.
						setRunning(true);
						getService().enqueueOrder(txPacket);
					}
					break;
				case 8:
					// getService was already checked as non-null above, so this call has a service
					// to read from.
					int connectionState = getService().getConnectionState();
					// For connection states 0 and 3, the toast is followed by opening the device
					// list, while other states only show the disabled message.
					if (connectionState == 0 || connectionState == 3) {
						messageId = R.string.state_connection_tip;
						ToastUtil.showToast(context, messageId);
						Intent intent = new Intent(getActivity(), DevicesActivity4.class);
						startActivity(intent);
					} else {
						messageId = R.string.state_disabled;
						ToastUtil.showToast(context, messageId);
					}
					break;
				case 7:
					messageId = R.string.state_error;
					ToastUtil.showToast(context, messageId);
					break;
				case 6:
					messageId = R.string.state_unsafe;
					ToastUtil.showToast(context, messageId);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding resets the wheel to its default item, so a distance the user had picked is
		// lost when the unit changes.
		if (imperialUnitShown != getApp().isImperialUnit() && countdownType == 1) {
			imperialUnitShown = getApp().isImperialUnit();
			updateWheel(valueIndex);
		}
	}

	@Override
	public void jump2RunActivity() {
		Log.d(CountDownFragment.class.getCanonicalName(), "jump2RunActivity: 跳转界面 开始运动");
		double data = 0;
		Intent intent = new Intent(getActivity(), SportCountDownStartActivity.class);
		intent.putExtra("MODE_TYPE", "CountDownMode");
		if (countdownType == 0) {
			// The value is base plus position: for time, item 22 gives 8 + 22 = 30.
			data = countdownBase + wheel.getCurrentItem();
		} else if (countdownType == 1) {
			// Dividing by 1 leaves both ints unchanged, so distance item 0 gives 1.
			data = (countdownBase / 1) + (wheel.getCurrentItem() / 1);
		} else if (countdownType == 2) {
			data = countdownBase + wheel.getCurrentItem();
		}
		// data is a double, so MODE_DATA1 is stored as a double extra even for whole numbers.
		intent.putExtra("MODE_DATA1", data);
		intent.putExtra("MODE_DATA2", countdownType);
		startActivity(intent);
	}

	public void nextValue() {
		// Animations are set before updateWheel, because its showNext call plays them.
		modeSwitcher.setInAnimation(getActivity(), R.anim.slide_in_right);
		modeSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_left);
		updateWheel(valueIndex + 1);
		DebugLog.logClick();
	}

	public void previousValue() {
		modeSwitcher.setInAnimation(getActivity(), android.R.anim.slide_in_left);
		modeSwitcher.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
		updateWheel(valueIndex - 1);
		DebugLog.logClick();
	}

}
