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
	public TextWheelAdapter(Context context, int maxValue, int minValue) {
		// Unlike NumericWheelAdapter, the bounds reach the base class as given, with no division
		// by a scale.
		super(context, maxValue, minValue);

	}
	
	@Override
	public CharSequence getItemText(int item) {
		return super.getItemText(item);
	}
	
	public void setCyclic(boolean cyclic) {
		
	}
}
