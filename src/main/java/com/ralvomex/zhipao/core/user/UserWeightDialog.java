/*
 * Lets the user pick a weight from 30 to 400 on a cyclic numeric wheel; confirm returns the chosen
 * value as the int extra "result" with RESULT_OK and finishes.
 */
package com.ralvomex.zhipao.core.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvomex.zhipao.R;

import kankan.wheel.widget.WheelView;

public class UserWeightDialog extends Activity {
	private WheelView wheelView;
	private int minWeight = 30;
	private int maxWeight = 400;

	private void setupWheel() {
		wheelView = (WheelView) findViewById(R.id.weightValue);
		wheelView.setViewAdapter(new kankan.wheel.widget.adapters.NumericWheelAdapter(this, minWeight,
				maxWeight));

		wheelView.setCyclic(true);// 是否可循环滑动
		// This is an item index, not a weight: index 30 shows 30 + 30 = 60.
		wheelView.setCurrentItem(30);// 设置初始时的值
	}

	public void confirm(View view) {
		Intent intent = new Intent();
		// Turns the index back into a weight by adding minWeight, so index 30 returns 60.
		intent.putExtra("result", wheelView.getCurrentItem() + minWeight);
		UserWeightDialog.this.setResult(RESULT_OK, intent);
		UserWeightDialog.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_weight_dialog);
		setupWheel();
	}
}
