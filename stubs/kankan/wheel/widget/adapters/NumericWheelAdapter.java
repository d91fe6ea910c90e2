/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.adapters.NumericWheelAdapter, which
 * no registry serves. Only the members this project calls (plus the text colour WheelView reads).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Items are the whole numbers minValue..maxValue; item i shows minValue + i.
 */
public class NumericWheelAdapter {

    private int minValue;
    private int maxValue;
    private int textColor = 0xFF101010;

    /**
     * The context argument is ignored here. The library's text adapters keep it to build the item
     * views.
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Null for an index outside the items.
     */
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setItemTextColor(int color) {
        textColor = color;
    }

    public int getItemTextColor() {
        return textColor;
    }
}
