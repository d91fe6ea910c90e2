/*
 * Shows a height wheel running from minHeight to maxHeight. On confirm it returns the chosen
 * height to the caller as an int extra with RESULT_OK and then closes. The wheel index is
 * zero-based, so the height is always the index plus minHeight.
 */
package com.ralvomex.zhipao.core.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralvomex.zhipao.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class UserHeightDialog extends Activity {

	private WheelView heightWheel;
	private int minHeight = 130;
	private int maxHeight = 220;

	private void initWheel() {
		this.heightWheel = ((WheelView) findViewById(R.id.heightValue));
		this.heightWheel.setViewAdapter(new NumericWheelAdapter(this, this.minHeight, this.maxHeight));
		this.heightWheel.setCyclic(true);
		// Index 30 preselects 160 (130 + 30), and cyclic scrolling wraps from 220 back to 130.
		this.heightWheel.setCurrentItem(30);
	}

	public void confirm(View view) {
		Intent intent = new Intent();
		Toast.makeText(this, this.heightWheel.getCurrentItem() + this.minHeight + "", 5).show();
		intent.putExtra("result", this.heightWheel.getCurrentItem() + this.minHeight);

		// The "result" extra holds the picked height, e.g. item 45 gives 175.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_height_dialog);
		initWheel();
	}
}
