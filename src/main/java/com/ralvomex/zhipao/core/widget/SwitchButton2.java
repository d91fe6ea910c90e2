/*
 * A platform Switch whose setOnCheckedChangeListener2 forwards to the standard check-change slot.
 * A listener set either way therefore replaces the other.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch of the settings screens.
 */
public class SwitchButton2 extends Switch {

    public SwitchButton2(Context context) {
        super(context);
    }

    public SwitchButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener gets this switch and its new state on every change, by the user or by
     * setChecked.
     */
    public void setOnCheckedChangeListener2(CompoundButton.OnCheckedChangeListener listener) {
        // There is one listener slot, so this replaces whatever listener was there, including one
        // installed by ToggleSwitch.setOnChangeListener.
        setOnCheckedChangeListener(listener);
    }
}
