package com.ralvomex.zhipao.core.adapter;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends kankan.wheel.widget.adapters.NumericWheelAdapter {
    
    /** The scale of this wheel adapter. */
    private int scale;
    /** The unscaled min value passed to the constructor. */
    private int minValue;
    
	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue,int scale) {
		// Both bounds are divided by scale using integer division, so scale must not be zero. For
		// example, 20 and 100 with scale 5 reach the base class as 4 and 20.
		super(context, minValue/scale, maxValue/scale);
		this.scale = scale;
        this.minValue = minValue;
	}
	
	
	@Override
	public int getMinValue() {
		// This returns the undivided first constructor argument, not the value passed to the base
		// class.
		return minValue;
	}

	
    public int getScale() {
        return scale;
    }
}
