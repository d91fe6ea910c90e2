/*
 * Adapts the switch's check-change callback to OnToggleChangeListener, which receives this switch
 * as a ToggleSwitch rather than a CompoundButton.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The settings switch with its own change listener type (the message settings page); being a
 * SwitchButton2, the same layout serves the settings screen's sheet.
 */
public class ToggleSwitch extends SwitchButton2 {

    public interface OnToggleChangeListener {
        void onToggleChanged(ToggleSwitch toggleSwitch, boolean onOff);
    }

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener in a CompoundButton listener that takes the single listener slot. The
     * listener must be non-null, because the wrapper calls it without a check on every change.
     */
    public void setOnChangeListener(final OnToggleChangeListener listener) {
        setOnCheckedChangeListener2(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onToggleChanged(ToggleSwitch.this, isChecked);
            }
        });
    }
}
