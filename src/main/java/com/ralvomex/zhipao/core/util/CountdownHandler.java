/*
 * Counts down whole seconds on the handler's thread using delayed messages of type 0, whose arg1
 * holds the seconds left. start posts the first message, handleMessage decrements and reposts it
 * once a second, and cancel or finish stop the count and remove any pending message. The running
 * flag ties these together: it makes a second start return false, and it makes handleMessage drop
 * a message that arrives after a stop.
 */
package com.ralvomex.zhipao.core.util;

import android.os.Handler;
import android.os.Message;

public class CountdownHandler extends Handler {
	private boolean running;
	private CountdownListener listener;

	private void setRunning(boolean running) {
		this.running = running;
	}

	public void cancel() {
		if (running) {
			setRunning(false);
			removeMessages(0);
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

	/**
	 * 设置监听器对象
	 * 
	 * @param _listener
	 *            监听器对象
	 */
	public void setListener(CountdownListener _listener) {
		this.listener = _listener;
	}

	/**
	 * @param countdownTime
	 *            单位：秒
	 */
	public boolean start(int countdownTime) {
		if (!running) {
			setRunning(true);
			sendMessageDelayed(obtainMessage(0, countdownTime, 0), 1000l);
			if (listener != null) {
				listener.onCountdownStart(countdownTime);
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void finish() {
		if (running) {
			setRunning(false);
			removeMessages(0);
			if (listener != null) {
				listener.onFinish();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		int countdownTime = msg.arg1;
		if (msg.what == 0) {
			countdownTime--;
			// With start(3), onTick(2) and onTick(1) arrive after one and two seconds and onFinish
			// after three, so onTick never receives 0. A start of 0 or less ends after one second.
			if (countdownTime > 0) {
				sendMessageDelayed(obtainMessage(0, countdownTime, 0), 1000l);
				if (listener != null) {
					listener.onTick(countdownTime);
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * 倒计时回调，通过 {@link CountdownHandler#setListener(CountdownListener)} 设置
	 * 
	 * {@link #onCountdownStart(int)} 调用 {@link CountdownHandler#start(int)} 开始倒计时时调用
	 * {@link #onTick(int)} 每秒调用一次，参数为剩余秒数
	 * {@link #onFinish()} 倒计时结束时调用
	 * {@link #onCancel()} 调用 {@link CountdownHandler#cancel()} 取消倒计时时调用
	 */
	public interface CountdownListener {

		public void onTick(int i);

		public void onCountdownStart(int countdownTime);

		public void onFinish();

		public void onCancel();

	}

}
