package com.ralvomex.zhipao.core.adapter;

import android.content.Context;

/**
 * Decimal Wheel adapter.
 */
public class DecimalWheelAdapter extends NumericWheelAdapter {

	boolean integerOnly;
	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public DecimalWheelAdapter(Context context, int minValue, int maxValue, int scale) {
		super(context, minValue, maxValue, scale);
	}

	static final int D10 = 10;
	
	@Override
	public CharSequence getItemText(int index) {
		// An index outside the range gives null.
		if (index >= 0 && index < getItemsCount()) {
			// For example, a first argument of 300, scale 5 and index 4 give (300 + 20) / 10 =
			// 32.0.
			double number = (getMinValue() + index * getScale()) / (double) D10;
			
			// Drop the fraction when only integers are wanted.
			if (isIntegerOnly()) {
				// The cast truncates toward zero, so 32.5 shows as "32".
				return String.valueOf((int)number);
			}
			else {
				return Double.toString(number);
			}
		}
		return null;
	}

	/**
	 * Set if the wheel returns the integer only (without .0);
	 * @param b The {@link Boolean}
	 */
	public void setIntegerOnly(boolean b) {
		integerOnly = b;
	}
	
	
	public boolean isIntegerOnly() {
		return integerOnly;
	}
}
