/*
 * Base fragment for a run-mode screen that checks the link and starts the machine from a bound
 * start button. A click checks the BLE service, the adapter and the connection. When SportManager
 * is in state 0 or 5, it marks the fragment running and queues a CONTROL start packet. While
 * resumed, the fragment listens through a SportDataReceiver. When the machine reports a change
 * into state 2 and the running flag is set, it hands over to the mode's run screen through
 * jump2RunActivity(). A countdown runnable can instead count the button down and then queue a
 * running-state packet carrying the initial speed and slope.
 */
package com.ralvomex.zhipao.core.run;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.BluetoothStateManager;
import com.ralvomex.zhipao.core.bt.DevicesActivity4;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.DialogFactory;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

public class BaseModeFragment extends Fragment implements SportDataReceiver.SportDataListener{
	/**
	 * Created in onResume() and released in onPause(), so listener callbacks reach this fragment
	 * only while it is resumed.
	 */
	private SportDataReceiver receiver = null;
	/**
	 * Handler bound to the thread that constructs the fragment; countdownTask reschedules itself
	 * on it.
	 */
	private Handler handler = new Handler();
	public BaseModeFragment() {

	}
	@Override
	public void onFanStateChanged(int type) {

	}

	@Override
	public void onStateChanged(int lastState, int curState) {
		Log.i(getClass().getSimpleName(),
				"onStateChanged,curState=" + curState);
		// Repeated reports of the same state are ignored. Only a real change into state 2 while
		// this fragment is flagged running clears the flag, disables SportManager and opens the run
		// screen of the mode.
		if (lastState != curState) {
			switch (curState) {
			case 2:
				if (isRunning()) {
					SportManager.getInstance().setEnabled(false);
					setRunning(false);
					jump2RunActivity();
				}
				break;
			default:

				break;
			}

		}
	}
	private void dismissDialog(){
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	private Dialog dialog = null;
	/**
	 * dismissDialog() runs first, so dialog is always null at the check below and each call builds
	 * a new state-off dialog. Its button turns the adapter on, or shows the not_Support_Bluetooth
	 * tip when the adapter is already enabled.
	 */
	public Dialog getBluetoothDialog() {
		dismissDialog();
		if (dialog == null) {
			dialog = DialogFactory
					.createStateOffDialog(getActivity(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
									if (!mBluetoothAdapter.isEnabled()) {
										mBluetoothAdapter.enable();
									} else {
										TipHelper
												.showTip(
														getActivity(),
														getActivity()
																.getText(
																		R.string.not_Support_Bluetooth));
									}

								}
							});
		}
		return dialog;

	}
	
	/**
	 * Opens the run screen of the mode; each mode fragment overrides it.
	 */
	public void jump2RunActivity(){
	}
	/**
	 * Countdown length in seconds; prepareCountdown is set back to it after each completed
	 * countdown.
	 */
	int initialPrepareTime = 3;// seconds
	int prepareCountdown = initialPrepareTime;

	/**
	 * Runs once per second: with initialPrepareTime 3 it shows 3, 2 and 1 on the start button,
	 * then on the fourth run, with the count at 0, shows 0 and starts the machine. Each tick first
	 * checks the link: if getService() is null or its connection state is not 2, it resets the
	 * button progress, dismisses any progress dialog and stops without rescheduling.
	 */
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (prepareCountdown > 0) {
				int state = 0;
				if (getService() != null) {
					state = getService().getConnectionState();
				}
				if (state != 2) {
					startButton.setProgress(0);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					return;
				}
				// Copied into a final local because the UI runnable reads it after
				// prepareCountdown has already been decremented.
				final int time = prepareCountdown;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						System.err.println("prepare time=" + time);
						startButton.setText("" + time);
					}
				});

				prepareCountdown--;

				startButton.setEnabled(true);
				handler.postDelayed(countdownTask, 1000);
			} else {// prepare done
				// start count
				startButton.setText("0");
				startButton.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				BluetoothLeService2 service = getService();
				// Nothing is sent unless the fragment is still flagged running and a service
				// exists. States 7 and 6 also block the send; these are the states for which the
				// click handler shows the error dialog and the unsafe toast.
				if (isRunning() && service != null) {
					int state = SportManager.getInstance().getState();
					if (state != 7
							&& state != 6) {
						TxPacket packet = new TxPacket();
						packet.setCommand(CommandType.GET_STATE);
						packet.setType(TypeCode.TYPE_STATE_RUNNING
								.getValue());
						packet.setRole(DeviceRole.MASTER);
						// The running packet is queued without waiting for a reply, unlike the
						// CONTROL start packet, which waits and may be written up to 3 times.
						packet.setWaitingForResponse(false);
						if (getService() != null)
							if (MachineType.EXERCISEBIKE.equals(getService()
									.getDeviceType())) {
							}
						// The payload order is getInitialSpeed() first, then getInitialSlope().
						packet.addData(getInitialSpeed());
						
						packet.addData(getInitialSlope());
						Log.d(getClass().getSimpleName(),
								"发送运行状态：" + packet + "---1---"
										+ SportManager.getInstance().getSportData());
						startButton.setProgress(50);
						service.enqueueOrder(packet);
						// SportManager is moved to state 2 right after queuing; the button
						// progress of 50 marks the pending start.
						SportManager.getInstance().changeState(2);
					}
				}
				// Reset only on the completed path, so the next countdown starts again from
				// initialPrepareTime.
				prepareCountdown = initialPrepareTime;
			}

		}
	};

	private Dialog progressDialog = null;

	/**
	 * Returns the larger of getMinIncline() and the sport data's getIncline(); for example, 2 and
	 * 5 give 5.
	 */
	protected int getInitialSlope() {
		int slope = SportManager.getInstance().getMinIncline();// default
		if (slope < SportManager.getInstance().getSportData().getIncline()) {
			slope = SportManager.getInstance().getSportData().getIncline();
		}
		return slope;
	}

	/**
	 * Returns the larger of getMinSpeed() and the sport data's getSpeed(); for example, 10 and 35
	 * give 35.
	 */
	protected int getInitialSpeed() {
		int speed = SportManager.getInstance().getMinSpeed();// default

		if (speed < SportManager.getInstance().getSportData().getSpeed()) {
			speed = SportManager.getInstance().getSportData().getSpeed();
		}
		return speed;
	}

	/**
	 * Set by bindStartButton(); countdownTask dereferences it, so a button must be bound before
	 * the countdown runs.
	 */
	private CircularProgressButton startButton;

	/**
	 * Attaches the current click handler and puts the button in indeterminate progress mode; a
	 * null argument only clears the field.
	 */
	public void bindStartButton(CircularProgressButton start) {
		this.startButton = start;
		if (startButton != null) {
			startButton.setOnClickListener(startClickListener);
            start.setIndeterminateProgressMode(true);
            start.setEnabled(true);
		}
	}

	/**
	 * Set by the start click when the start packet is queued and cleared in onStateChanged() once
	 * state 2 arrives; countdownTask also requires it before sending.
	 */
	private boolean running = false;

	public boolean isRunning() {
		return running;
	}

	public void startQuickstart() {
		startActivity(new Intent(getActivity(), QuickstartActivity.class));
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	View rootView;

	/**
	 * rootView must be assigned before this is called, or it throws NullPointerException.
	 */
	protected View findView(int layoutId) {
		return rootView.findViewById(layoutId);
	}

	/**
	 * The host activity must be a BaseBleActivity, or the cast throws ClassCastException; callers
	 * check the returned service for null before using it.
	 */
	public BluetoothLeService2 getService() {
		BaseBleActivity activity = (BaseBleActivity) getActivity();
		return activity.getBleService();
	}

	public MyApplication getApp() {
		return (MyApplication) getActivity().getApplication();
	}

	/**
	 * Returns the runtime subclass, which the click handler compares against AutoProgramFragment
	 * and ManualProgramFragment.
	 */
	public Class<? extends BaseModeFragment> getRunClass() {
		return getClass();

	}

	/**
	 * Click flow: it ignores other views and rapid repeats, requires a BLE service, and requires
	 * Bluetooth on (otherwise it shows the state-off dialog). It also requires a connection
	 * (states 0 and 3 send the user to DevicesActivity4) and applies the zero-incline rule. Only
	 * then does it act on SportManager's state.
	 */
	public class StartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.start != v.getId())
				return;
			if (ClickThrottle.isRapidClick())
				return;
			if (getService() == null) {
				ToastUtil.showToast(getActivity(), R.string.state_connection_error);
				return;
			}
			if (!BluetoothStateManager.getInstance().isEnabled()) {
				getBluetoothDialog().show();
				return;
			}
			int state = getService().getConnectionState();
			if (state == 0
					|| state == 3) {
				ToastUtil.showToast(getActivity(), R.string.state_connection_tip);
				Intent intent = new Intent(getActivity(),
						DevicesActivity4.class);
				startActivity(intent);
				return;
			}
			/**
			 * 自动，手动模式，当最大坡度等于0时直接提示不可以运行
			 */
			if (getRunClass().equals(AutoProgramFragment.class)
					|| getRunClass().equals(ManualProgramFragment.class)) {
				// Auto and manual modes on machines other than a treadmill refuse to start when
				// getMinIncline() equals getMaxIncline() and both are 0.
				if (SportManager.getInstance().getMinIncline() == SportManager
						.getInstance().getMaxIncline()
						&& SportManager.getInstance().getMaxIncline() == 0
						&& getApp().getBtConfig().getMachineType() != MachineType.TREADMILLI) {
					ToastUtil.showToast(getActivity(), R.string.state_unsupport);
					return;
				}
			}

			// In states 0 and 5 the fragment is flagged running before the CONTROL start packet is
			// queued, so the later change into state 2 opens the run screen.
			switch (SportManager.getInstance().getState()) {
			case 0:
			case 5:
				TxPacket packet = new TxPacket();
				packet.setCommand(CommandType.CONTROL);
				packet.setType(TypeCode.TYPE_CONTROL_START.getValue());
				packet.setRole(DeviceRole.MASTER);
				packet.setWaitingForResponse(true);
				packet.setMaxWriteCount(3);
				if (getService() != null) {
					setRunning(true);
					getService().enqueueOrder(packet);
				}
				break;
			// Other states only inform the user; states not listed below, such as 1 or 3, do
			// nothing.
			default:
				switch (SportManager.getInstance().getState()) {
				case 7:
					getApp().showErrorDialog();
					break;
				case 6:
					ToastUtil.showToast(getActivity(), R.string.state_unsafe);
					break;
				// In state 8 a live connection gets the state_disabled toast, while connection
				// state 0 or 3 sends the user to the device list instead.
				case 8:
					int btState = getService().getConnectionState();
					if (btState != 0 && btState != 3) {
						ToastUtil.showToast(getActivity(), R.string.state_disabled);
						return;
					}
					ToastUtil.showToast(getActivity(), R.string.state_connection_tip);
					Intent intent = new Intent(getActivity(),
							DevicesActivity4.class);
					startActivity(intent);
					return;
				// States 2 and 4 open QuickstartActivity instead of sending a command.
				case 2:
				case 4:
					startQuickstart();
					break;
				}

				break;
			}

		}
	};
	/**
	 * Replaced by a fresh instance in onCreate(); bindStartButton() attaches whichever instance is
	 * current at that moment.
	 */
	private StartClickListener startClickListener = new StartClickListener();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startClickListener = new StartClickListener();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onDestroy() {
		super.onDestroy();

	}

	public void onPause() {
		super.onPause();
		// Unregistering and nulling the field here lets onResume() register a new receiver each
		// time without registering twice.
		if (receiver != null) {
			receiver.unregister(getActivity());
			receiver = null;
		}
	}

	public void onResume() {
		super.onResume();
		if (receiver == null) {
			receiver = new SportDataReceiver(this);
			receiver.registerWithPriority(getActivity(), 100);
		}
	}

	@Override
	public void onSportDataChanged(SportData sportData) {
	}

}
