/*
 * Text view that dims itself while pressed. Depending on the filtration mode, it multiplies the
 * background by light gray, changes the alpha of the text color, or does both. The color set
 * before the press is kept as defaultColor and restored on release. In the text modes, public
 * setTextColor calls are ignored while pressed and otherwise update defaultColor, so the press
 * effect always starts from the last color set outside a press.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralvomex.zhipao.R;

/**
 * A TextView to filtration the color for the pushed state.
 *
 */
public class TextFilterView extends AppCompatTextView {

    /**
     * Do pushed state color filtration both for text & image.
     */
    public static final int FILTRATION_ALL = 0;

    /**
     * Only Text color filtration.
     */
    public static final int FILTRATION_TEXT = 1;

    /**
     * Only Image color filtration.
     */
    public static final int FILTRATION_IMAGE = 2;

    private int filtration;
    private int defaultColor;

    public TextFilterView(Context context) {
        this(context, null);
    }

    public TextFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captures the color the superclass constructor applied, before the filtration attribute
        // is read.
        setDefaultColor(getCurrentTextColor());

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextFilterView);
        // Without the attribute only the text is filtered.
        int filtration = typedArray.getInt(R.styleable.TextFilterView_filtration, FILTRATION_TEXT);
        setFiltration(filtration);

        typedArray.recycle();
    }

    private void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getFiltration() {
        return this.filtration;
    }

    public void setFiltration(int filtration) {
        this.filtration = filtration;
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);

        // The layout preview skips the press effect.
        if (isInEditMode()) {
            return;
        }

        int fType = getFiltration();
        if (fType == FILTRATION_ALL || fType == FILTRATION_IMAGE) {
            Drawable backgroundDrawable = getBackground();
            if (backgroundDrawable != null) {
                if (pressed) {
                    // MULTIPLY with light gray darkens every channel of the background, and
                    // release removes the filter.
                    backgroundDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    backgroundDrawable.clearColorFilter();
                }
            }
        }

        if (fType == FILTRATION_ALL || fType == FILTRATION_TEXT) {

            int newColor;
            if (pressed) {
                // The threshold alpha is 128: a lower alpha is doubled and a higher one halved, so
                // opaque 255 becomes 127 and alpha 100 becomes 200.
                int aThreshold = Color.alpha(0x80FFFFFF);
                int aDef = Color.alpha(getDefaultColor());
                if (aDef < aThreshold) {
                    aDef = 2 * aDef;
                } else {
                    aDef = (aDef / 2);
                }

                int maxAlpha = Color.alpha(Color.WHITE);
                int minAlpha = Color.alpha(Color.TRANSPARENT);
                // Keeps the result within the 0 to 255 alpha range.
                if (aDef > maxAlpha) {
                    aDef = maxAlpha;
                } else if (aDef < minAlpha) {
                    aDef = minAlpha;
                }
                // Keeps the RGB of the default color and replaces only its alpha.
                newColor = ColorStateList.valueOf(getDefaultColor()).withAlpha(aDef).getDefaultColor();
            } else {
                newColor = getDefaultColor();
            }

            // Calls super so the override below does not record the press color as a new default.
            super.setTextColor(newColor);
        }
    }

    @Override
    public void setTextColor(int color) {
        int fType = getFiltration();
        if (fType == FILTRATION_ALL || fType == FILTRATION_TEXT) {
            // Dropped while pressed, because the press effect controls the text color until
            // release.
            if (isPressed()) {
                return;
            }
            super.setTextColor(color);
            // Records the resulting current color as the one restored after a press.
            setDefaultColor(getCurrentTextColor());
        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        int fType = getFiltration();
        if (fType == FILTRATION_ALL || fType == FILTRATION_TEXT) {
            if (isPressed()) {
                return;
            }
            super.setTextColor(colors);
            setDefaultColor(getCurrentTextColor());
        } else {
            super.setTextColor(colors);
        }
    }
}
