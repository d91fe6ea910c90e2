/*
 * Image view that darkens its image while pressed by multiplying it with light grey, then removes
 * the filter on release.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageFilterView extends AppCompatImageView {

    public ImageFilterView(Context context) {
        this(context, null);
    }

    public ImageFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // The pressed state owns the colour filter: a filter set by other code is replaced on
        // press and cleared on release.
        if (pressed) {
            setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }
}
