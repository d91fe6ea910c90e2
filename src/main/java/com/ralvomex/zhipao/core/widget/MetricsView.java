/*
 * Abstract panel that shows workout figures in one of three states, with drawing and touch
 * handling for each state left to a subclass. Leaving state 0 can arm a delayed handler message
 * that returns the view to state 0 after autoChangeMillis, and touches and repeated reports
 * restart that timer. A press on the SPEED or INCLINE field can turn into a run of
 * onFieldValueClick reports. It starts through scheduleLongPressCheck and performLongClick,
 * repeats every 200 ms, and ends through stopPressing with a report whose press count is -1.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract  class MetricsView extends View {
	Typeface typeface;
	protected int pressCount;
	protected long lastPressTime = 0;
	/**
	 * Milliseconds. The long-press check waits longPressTimeout - 10, so the default 50 gives both
	 * a 40 ms delay and a 40 ms threshold.
	 */
	protected int longPressTimeout = 50;
	/**
	 * Set by performLongClick and reset to 0 by stopPressing. A nonzero value marks a held press
	 * whose stop report has not been sent yet.
	 */
	private long pressStartTime;
	/**
	 * 当前显示状态，取值 0、1、2
	 */
	private int state = 0;
	protected int pressedDataIndex = -1;
	/**
	 * Delay in ms before a nonzero state falls back to 0. Zero turns off the automatic return.
	 */
	private long autoChangeMillis = 0;
	private boolean canClick = true;

	/* 参数定义 */
	private String timeStr = "99:59";

	private String caloriesStr = "99.9";

	private String speedStr = "6.1";

	private String distanceStr = "99.99";

	private String inclineStr = "15";

	private String pulseStr = "200";

	private String stepStr = "999";

	private String labelTime = "用时 m:s";

	private String labelCalorie = "卡路里 kcal";

	private String labelSpeed =  "速度 km/h";

	private String labelIncline =  "坡度 %";

	private String labelPulse =  "心率 bpm";

	private String labelDistance =  "路程 km";

		private String labelStep =  "步数";

	/**
	 * 绘制的最大宽度
	 */
	float width = 0;
	/**
	 * 绘制的最大高度
	 */
	float height = 0;

	/**
	 * Indexed by non-negative field number. The setters copy into these six-slot arrays in place,
	 * so their length never changes.
	 */
	private  int[] textColors =  new int[]{Color.WHITE, Color.WHITE, Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE};

	private  int[] labelColors = new int[]{Color.LTGRAY, Color.LTGRAY, Color.LTGRAY, Color.LTGRAY, Color.LTGRAY, Color.LTGRAY};

	private int pressedTextColor = Color.RED;
    /**
     * 描边色
     */
	private int strokeColor = 0xFF4F688E;
    /**
     * 中线描边色
     */
	private int centerStrokeColor = 0x24229DD3;
	/**
	 * 背景色
	 */
	private int bgColor = 0x55000000;

	/**
	 * Value lists handed to the listener with SPEED and INCLINE reports. Either may be replaced,
	 * even with null, which the length getters count as empty.
	 */
	private String[] speedValues = new String[]{"1","3","5","9"};
	private String[] inclineValues = new String[]{"1","3","5","9"};
	/**
	 * Negative field ids for the two adjustable fields, so they never index the color arrays.
	 */
	public static final int SPEED = -3;
	public static final int INCLINE = -4;
	/**
	 *边框描边宽度
	 */
	float strokeWidth = 0;
	/**
	 * Removes any pending reset message first, so only the latest delay counts.
	 */
	private void scheduleStateReset(long millis) {
        cancelStateReset();
        handler.sendEmptyMessageDelayed(0, millis);
    }

	/**
	 * 中线描边宽度
	 */
	float centerStrokeWidth = 0;
	/**
	 * 是否显示坡度，默认true
	 */

	private boolean showIncline = true;
	private int[] getLabelColors() {
		return labelColors;
	}

	/**
	 * The bound is checked against the text color array, which also has six slots, so any index
	 * outside 0 to 5 gives 0.
	 */
	public int getLabelColor(int index) {
		if(index>=0&&index<getTextColors().length)
		{
			return getLabelColors()[index];
		}
		return 0;
	}

	/**
	 * 是否显示步数，默认false
	 */
	private boolean showStep = false;

	/**
	 * 可用区域，按位或
	 */
	private int enableField = 0x3;
	private int[] getTextColors() {
		return textColors;
	}

	private TextFormatter generateInterface = null;

	// 延时消息 0 用于自动恢复到状态 0
	private Handler handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(final Message msg) {
	        // Only what 0 is acted on. setState(0) also ends a long press and cancels further
	        // resets.
	        if (msg.what == 0) {
	            setState(0);
	        }
	        return false;
	    }
	});

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	protected int dpToPx(float dp) {
		return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

	protected void cancelStateReset() {
        handler.removeMessages(0);
    }

	/**
	 * Runs from the MetricsView constructors before any subclass field initializers, so an
	 * override must not rely on them.
	 */
	public void init(final Context context) {
	}
	public int getState() {
		return state;
	}


	public MetricsView(Context context) {
		super(context);
		init(context);
	}

	public MetricsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MetricsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected abstract void drawState2(Canvas canvas);

	/**
	 * Shrinks the paint's text size in 0.5 steps until tx fits availableWidth or the size is 1 or
	 * less. From 20 it tries 19.5, 19 and so on, and leaves the paint at the first size that fits.
	 */
	protected void fitTextSize(String tx, Paint p, float initSize, float availableWidth) {
        float testTextSize = initSize;
        p.setTextSize(testTextSize);
        while (p.measureText(tx) > availableWidth && p.getTextSize() > 1) {
        	testTextSize = p.getTextSize() - .5f;
        	p.setTextSize(testTextSize);
        }
    }
	/**
	 * Reports only when the pressed field is SPEED or INCLINE. It passes the ms elapsed since
	 * performLongClick, the press count and the matching value list; a stop report sends -1
	 * instead of the count.
	 */
	protected void notifyFieldClick(boolean stop) {
		long currentPressTime = SystemClock.elapsedRealtime();
		if (getFieldClickListener() != null) {
			if (getPressedFiled() == SPEED) {
				// The post-increment sends the old value, so successive reports carry 0, 1, 2 and
				// so on.
				getFieldClickListener().onFieldValueClick(
						this,
						SPEED,
						currentPressTime - pressStartTime,
						stop? -1:pressCount++,
								getSpeedValues(),
								getPressedDataIndex());
			}else if (getPressedFiled() == INCLINE) {
				getFieldClickListener().onFieldValueClick(
						this,
						INCLINE,
						currentPressTime - pressStartTime,
						stop? -1:pressCount++,
								getInclineValues(),
								getPressedDataIndex());
			}
		}
		// A same-state call keeps the state but restarts the automatic reset timer, so a held
		// press keeps a nonzero state from timing out.
		this.setState(this.getState());
	}
	protected abstract boolean onTouchState2(MotionEvent event);

	protected abstract void drawState1(Canvas canvas);
	public boolean isCanClick() {
		return canClick;
	}

	protected abstract boolean onTouchState1(MotionEvent event);

	protected abstract void drawState0(Canvas canvas);

	private boolean longClicked = false;

	private long longClickCheckInterval = 200;

	public boolean isLongClicked() {
		return longClicked;
	}

	protected abstract boolean onTouchState0(MotionEvent event);

	/**
	 * Posted by performLongClick. It sends one report and reposts itself every
	 * longClickCheckInterval for as long as the long-click flag stays set.
	 */
	private Runnable autoRefreshTask = new Runnable() {

        @Override
        public void run() {
        	notifyFieldClick(false);
        	if(isLongClicked()) {
        		postDelayed(this, longClickCheckInterval);
        	}
        }
    };
 	private Runnable longPressCheckTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Fires only if lastPressTime is at least longPressTimeout - 10 ms in the past, so a
            // newer press time suppresses the long click.
            if(now - lastPressTime >= (longPressTimeout - 10)) {
                setLongClicked(true);
                MetricsView.this.performLongClick();
            }
        }
	};
	/**
	 * performLongClick also removes this pending check when it runs.
	 */
	protected void scheduleLongPressCheck() {
        postDelayed(longPressCheckTask, longPressTimeout - 10);
    }

	protected void cancelLongPressCheck() {
		removeCallbacks(longPressCheckTask);
    }

	public boolean isShowIncline() {
		return showIncline;
	}

	public boolean isShowStep() {
		return showStep;
	}

	/**
	 * Cancels the repeat task. If a long press was started, it sends the final report with count
	 * -1 and clears pressStartTime so that report goes out once.
	 */
	protected void stopPressing() {
        removeCallbacks(autoRefreshTask);
		  if (pressStartTime != 0 ) {
				notifyFieldClick(true);
		    	pressStartTime = 0;
		    }
    }


	public long getAutoChangStateMillis() {
		return autoChangeMillis;
	}

	public int getBgColor() {
		return bgColor;
	}

	public String getCaloriesStr() {
		return caloriesStr;
	}

	public int getCenterStrokeColor() {
		return centerStrokeColor;
	}

	public float getCenterStrokeWidth() {
		return centerStrokeWidth;
	}

	public String getDistanceStr() {
		return distanceStr;
	}


	public int getEnableField() {
		return enableField;
	}

	public FieldClickListener getFieldClickListener() {
		return fieldClickListener;
	}


	public TextFormatter getGenerateInterface() {
		return generateInterface;
	}

	public String getInclineStr() {
		return inclineStr;
	}

	public String[] getInclineValues() {
		return inclineValues;
	}

	public String getLabelCalorie() {
		return labelCalorie;
	}

	public String getLabelDistance() {
		return labelDistance;
	}

	public String getLabelIncline() {
		return labelIncline;
	}

	public String getLabelPulse() {
		return labelPulse;
	}

	public String getLabelSpeed() {
		return labelSpeed;
	}

	public String getLabelStep() {
		return labelStep;
	}

	public String getLabelTime() {
		return labelTime;
	}

	public OnViewTouchCallback getOnViewTouchCallback() {
		return onViewTouchCallback;
	}

	public int getPressedDataIndex() {
		return pressedDataIndex;
	}

	public int getPressedFiled() {
		return pressedField;
	}

	public int getPressedTextColor() {
		return pressedTextColor;
	}

	public String getPulseStr() {
		return pulseStr;
	}

	public String getSpeedStr() {
		return speedStr;
	}

	public String[] getSpeedValues() {
		return speedValues;
	}

	public int getInclineValuesLength() {
		return (getInclineValues() == null) ? 0 : getInclineValues().length;
	}
	public int getSpeedValuesLength() {
		return (getSpeedValues() == null) ? 0 : getSpeedValues().length;
	}

	public String getStepStr() {
		return stepStr;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * A pressed field takes the pressed color over its own. Negative ids such as SPEED give 0
	 * unless pressed.
	 */
	public int getTextColor(int field) {
		if(field == getPressedFiled()) {
			return getPressedTextColor();
		}
		return (field >= 0 && field < getTextColors().length ) ? getTextColors()[field] : 0;
	}

	public String getTimeStr() {
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // Drops a pending reset message so it cannot fire after the view has left the window.
	    cancelStateReset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until onSizeChanged has set a positive content size.
		if(getVisibility() != VISIBLE || width <= 0 || height <=0 || !isShown()) {
			return;
		}
		super.onDraw(canvas);
		if(getState() == 0) {
			drawState0(canvas);
		} else if(getState() == 1){
			drawState1(canvas);
		}else if(getState() == 2){
			drawState2(canvas);
		}
	}

	protected int pressedField = -1;

	private FieldClickListener fieldClickListener = null;

	OnViewTouchCallback onViewTouchCallback = null;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // Size of the content area without padding: a view 300 px wide with 10 px padding on each
	    // side gets width 280.
	    width = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		height = getHeight()- this.getPaddingTop() - this.getPaddingBottom();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch callback sees every event, even while clicks are disabled.
		if(getOnViewTouchCallback() != null) {
			getOnViewTouchCallback().onTouch(event);
		}
		// Any touch in state 1 or 2 restarts the automatic reset timer through a same-state
		// setState.
		if(getState() != 0) {
			setState(getState());
		}
		// With clicks disabled or no listener, the event goes to default View handling and the
		// per-state handlers never run.
		if(!isCanClick() || getFieldClickListener() == null) {
			return super.onTouchEvent(event);
		}

		switch(getState()) {
			case 0:
				return onTouchState0(event);
			case 1:
				return onTouchState1(event);
			case 2:
				return onTouchState2(event);
			default:
				return super.onTouchEvent(event);
		}
	}
	@Override
	public boolean performLongClick() {
		// Records the start time used for pressTime, resets the count to 0 and posts the first
		// report. Returning true marks the long click as handled.
		cancelLongPressCheck();
		pressStartTime = SystemClock.elapsedRealtime();
		pressCount = 0;
		post(autoRefreshTask);
		return true;
	}

	protected void setPressedFiled(int pressFiled) {
		this.pressedField = pressFiled;
	}


	/**
	 * Takes effect at once when the view is already in state 1 or 2: 0 cancels the pending reset,
	 * and any other value restarts it with the new delay.
	 */
	public void setAutoChangStateMillis(long millis) {
        autoChangeMillis = millis;
        if (getState() != 0) {
            if (millis == 0) {
                cancelStateReset();
            } else {
                scheduleStateReset(millis);
            }
        }
    }


	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}


	public void setCaloriesStr(String caloriesStr) {
		this.caloriesStr = caloriesStr;
	}


	public void setCanClick(boolean canClick) {
		// Only a change from enabled to disabled resets anything. The state returns to 0, which
		// clears the pressed field; if already in state 0, the pressed field is cleared and the
		// view redrawn.
		if(this.canClick && !canClick) {
			//reset
			if(getState() != 0) {
				setState(0);
			} else {
				setPressedFiled(-1);
				invalidate();
			}
		}
		this.canClick = canClick;
	}

	public void setCenterStrokeColor(int centerStrokeColor) {
		this.centerStrokeColor = centerStrokeColor;
	}

	protected void setCenterStrokeWidth(float centerStrokeWidth) {
		this.centerStrokeWidth = centerStrokeWidth;
	}


	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public void setEnableField(int enableField) {
		this.enableField = enableField;
	}

	public void setFieldClickListener(FieldClickListener fieldClickListener) {
		this.fieldClickListener = fieldClickListener;
	}
	public void setGenerateInterface(TextFormatter generateInterface) {
		this.generateInterface = generateInterface;
	}

	public void setInclineStr(String inclineStr) {
		this.inclineStr = inclineStr;
	}
	public void setInclineValues(String[] inclineValues) {
		this.inclineValues = inclineValues;
		// Redraws immediately only while in state 2.
		if(getState() == 2) {
			invalidate();
		}
	}
	public void setLabelCalorie(String labelCalorie) {
		this.labelCalorie = labelCalorie;
	}
	/**
	 * Copies into the existing array: extra entries are dropped, slots with no new entry keep
	 * their old colors, and null is ignored.
	 */
	public void setLabelColors(int[] colors) {
		if(colors == null) {
			return;
		}
		int length = Math.min(labelColors.length, colors.length);
		for(int i = 0; i < length; i++) {
			labelColors[i] = colors[i];
		}
		invalidate();
	}
	public void setLabelDistance(String labelDistance) {
		this.labelDistance = labelDistance;
	}

	public void setLabelIncline(String labelIncline) {
		this.labelIncline = labelIncline;
	}

	public void setLabelPulse(String labelPulse) {
		this.labelPulse = labelPulse;
	}

	public void setLabelSpeed(String labelSpeed) {
		this.labelSpeed = labelSpeed;
	}

	public void setLabelStep(String labelStep) {
		this.labelStep = labelStep;
	}

	public void setLabelTime(String labelTime) {
		this.labelTime = labelTime;
	}

	public void setLongClicked(boolean longClicked) {
		this.longClicked = longClicked;
	}

	public void setOnViewTouchCallback(OnViewTouchCallback onViewTouchCallback) {
		this.onViewTouchCallback = onViewTouchCallback;
	}

	public void setPressedDataIndex(int pressedDataIndex) {
		this.pressedDataIndex = pressedDataIndex;
	}

	public void setPressedTextColor(int pressedTextColor) {
		this.pressedTextColor = pressedTextColor;
		invalidate();
	}

	public void setPulseStr(String pulseStr) {

		this.pulseStr = pulseStr;

		invalidate();

	}

	public void setShowIncline(boolean showIncline) {
		this.showIncline = showIncline;
		invalidate();
	}

	public void setShowStep(boolean showStep) {
		this.showStep = showStep;
		invalidate();
	}

	public void setSpeedStr(String speedStr) {
		this.speedStr = speedStr;
	}

	public void setSpeedValues(String[] speedValues) {
		this.speedValues = speedValues;
		// Redraws immediately only while in state 1.
		if(getState() == 1) {
			invalidate();
		}
	}

	/**
	 *
	 * @param state 0,1,2
	 */
	public void setState(int state) {
		// An out-of-range or unchanged state changes nothing, except that repeating the current
		// nonzero state restarts the reset timer.
		if(getState() == state || state < 0 || state > 2) {
			if (state == getState() && state != 0 && getAutoChangStateMillis() > 0) {
	            scheduleStateReset(getAutoChangStateMillis());
	        }
			return;
		}
		this.state = state;
		// Entering state 1 or 2 with a positive delay arms the return to 0. Every other change
		// cancels any pending reset.
		if(state != 0 && getAutoChangStateMillis() > 0) {
	        scheduleStateReset(getAutoChangStateMillis());
		} else {
			// On the way back to 0 during a long press, the flag is cleared first so the repeat
			// task stops reposting. The stop report is then sent while pressedField still names
			// the field.
			if (state == 0 && this.isLongClicked()) {
		    	this.setLongClicked(false);
		    	this.stopPressing();
		    }
	        cancelStateReset();
		}
		// Any state change clears the pressed field, after the stop event above has reported it.
		this.pressedField = -1;
		invalidate();
	}

	public void setStepStr(String stepStr) {
		this.stepStr = stepStr;
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	protected void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Same in-place copy rules as setLabelColors.
	 */
	public void setTextColors(int[] colors) {
		if(colors == null) {
			return;
		}
		int length = Math.min(textColors.length, colors.length);
		for(int i = 0; i < length; i++) {
			textColors[i] = colors[i];
		}
		invalidate();
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public interface FieldClickListener {
		 public void onFieldClick(MetricsView metricsView, int fieldIndex);
		 /**
		  * pressTime is in ms since the long press started. pressCount runs 0, 1, 2 and so on, and
		  * is -1 for the final report.
		  */
		 public void onFieldValueClick(MetricsView metricsView, int fieldIndex, long pressTime, int pressCount, String[] valueArray, int showValueIndex);
	 }

	public interface OnViewTouchCallback {
		 public void onTouch(MotionEvent event);
	 }

	public interface TextFormatter {
		 public String generateSpeedText(String text);
		 public String generateInclineText(String text);
	 }
}
