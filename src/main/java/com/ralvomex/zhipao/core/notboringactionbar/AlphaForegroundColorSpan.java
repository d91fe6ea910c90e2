/*
 * Span that draws text with its base foreground color's red, green and blue and a settable alpha,
 * applied each time the text is drawn.
 */
package com.ralvomex.zhipao.core.notboringactionbar;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	private float alpha;

	protected AlphaForegroundColorSpan() {
		super(0);
	}

	private int computeColor() {
		int color = getForegroundColor();
		// The base alpha is dropped and the float is truncated, e.g. alpha 0.5 gives (int) 127.5 =
		// 127.
		return Color.argb((int) (alpha * 255),
				Color.red(color), Color.green(color), Color.blue(color));
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(computeColor());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Alpha is written after the superclass fields, so it must be read back last.
		dest.writeFloat(alpha);
	}
}
