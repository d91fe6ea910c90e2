package com.ralvomex.zhipao.core.adapter;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends kankan.wheel.widget.adapters.NumericWheelAdapter {
    
    /** The scale of this wheel adapter. */
    private int scale;
    /** The unscaled first bound passed to the constructor. */
    private int maxValue;
    
	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(Context context, int maxValue, int minValue,int scale) {
		// Both bounds are divided by scale using integer division, so scale must not be zero. For
		// example, 100 and 20 with scale 5 reach the base class as 20 and 4.
		super(context, maxValue/scale, minValue/scale);
		this.scale = scale;
        this.maxValue = maxValue;
	}
	
	
	@Override
	public int getMinValue() {
		// This returns the undivided first constructor argument, not the value passed to the base
		// class.
		return maxValue;
	}

	
    public int getScale() {
        return scale;
    }
}
