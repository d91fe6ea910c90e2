package com.ralvomex.zhipao.core.adapter;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class TextWheelAdapter extends kankan.wheel.widget.adapters.NumericWheelAdapter {
		
	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public TextWheelAdapter(Context context, int minValue, int maxValue) {
		// Unlike NumericWheelAdapter, the bounds reach the base class as given, with no division
		// by a scale.
		super(context, minValue, maxValue);

	}
	
	@Override
	public CharSequence getItemText(int item) {
		return super.getItemText(item);
	}
	
	public void setCyclic(boolean cyclic) {
		
	}
}
