// Stand-in for AnderWeb's DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), which no
// registry serves: a platform SeekBar (min, max and progress also from android:min/max/progress)
// that shows its value above the thumb, with the library's progress listener.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
		setPadding(getPaddingLeft(), getPaddingTop() + (int) valuePaint.getTextSize(), getPaddingRight(),
				getPaddingBottom());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int range = getMax() - getMin();
		float fraction = range > 0 ? (getProgress() - getMin()) / (float) range : 0;
		float x = getPaddingLeft() + fraction * (getWidth() - getPaddingLeft() - getPaddingRight());
		// The value is drawn above the thumb at all times, in plain text. The library shows it in
		// a floating bubble only while the thumb is being dragged.
		canvas.drawText(String.valueOf(getProgress()), x, valuePaint.getTextSize(), valuePaint);
	}

	public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(DiscreteSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(DiscreteSeekBar.this);
			}
		});
	}
}
