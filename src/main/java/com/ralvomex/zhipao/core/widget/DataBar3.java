/*
 * Draws a workout data panel: two circles at the top corners show the step or time, pulse,
 * distance and calorie strings, a rounded bar at the bottom shows speed and optionally incline,
 * and two other states replace the bar with a round dial of speed or incline values. onSizeChanged
 * derives every position from one radius and stores it in fields that the draw and touch methods
 * read, so those positions hold only after a size change. drawState0 and onTouchState0 handle the
 * bar, where a tap reports field 2 or 3 to the field click listener. drawState1/2 and
 * onTouchState1/2 handle the dials: a tap on a sector goes to notifyFieldClick, a tap in the inner
 * circle reports -2, and a sector press that sees a move after longPressTimeout calls
 * performLongClick. One Paint is shared by all drawing; each routine resets it except drawState0,
 * which relies on the state drawLabels leaves.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DataBar3 extends MetricsView {

	/**
	 * Set in onSizeChanged from inclineCenter and dialRadius; the dial touch handlers measure
	 * touch offsets from this point.
	 */
	float centerX, centerY;// 表盘中心点
	/**
	 * When true, angle, index and move traces are printed to standard output and error.
	 */
	private boolean debugEnabled = false;
	/**
	 * Shared by every drawing routine, so colour, style, typeface and text size carry over from
	 * one drawText call to the next unless they are set again.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The view is split into a grid of 3 rows by 6 columns; radius is half the smaller cell side,
	 * so a corner circle fits one cell. The values are recomputed in onSizeChanged.
	 */
	float unitHeight = height / 3.0F, unitWidth = width / 6.0F;

	float radius = Math.min(unitHeight, unitWidth) / 2.0F;
	/**
	 * Space between a circle's outline and the edge of its filled background, which is drawn with
	 * radius + gap.
	 */
	float gap = 0;
	/**
	 * Anchor points for the top-left circle, the top-right circle, the bottom bar and the
	 * top-centre time box, all set in onSizeChanged.
	 */
	PointF stepCenter = new PointF(), distanceCenter = new PointF(),
			inclineCenter = new PointF(), timeCenter = new PointF();
	/**
	 * inclineRect is both the drawn bottom bar and the touch area of state 0; upperRect is the
	 * filled time box and lowerRect its outlined inset.
	 */
	RectF inclineRect = new RectF(), upperRect = new RectF(),
			lowerRect = new RectF();
	/**
	 * Half the bar height and also its corner radius; the bar is 2 * inclineBarHalf + strokeWidth
	 * / 2 tall.
	 */
	float inclineBarHalf = 0;

	float dialRadius = 0; // 表盘半径
	float innerRadius; // 内圆半径
	float labelHeight; // 标签尺寸

	public DataBar3(Context context) {
		super(context);
		initColors();
	}

	public DataBar3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}

	public DataBar3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors();
	}

	/**
	 * Any mode other than EXACTLY, including AT_MOST with a smaller bound, is replaced by a fixed
	 * 250 dp by 180 dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(250),
					MeasureSpec.EXACTLY);
		}
		if (mode != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(180),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Reads the inherited width and height after super.onSizeChanged has run, then fills every
	 * layout field in dependency order; later steps read earlier ones.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example, width 600 and height 360 give unitHeight 120 and unitWidth 100, so radius
		// is 50, strokeWidth 1.25 and gap about 3.33.
		unitHeight = height / 3.0F;
		unitWidth = width / 6.0F;
		radius = Math.min(unitHeight, unitWidth) / 2.0F;
		strokeWidth = radius / 40.0F;
		gap = radius / 15;
		centerStrokeWidth = radius / 50.0F;
		// The centre sits radius + half the stroke + gap in from the padding, so the filled disc
		// of radius + gap and the outline both stay inside the padding. With zero padding and the
		// values above it lands at about (54.0, 54.0).
		stepCenter.set(getPaddingLeft() + radius + getStrokeWidth() / 2.0F
				+ gap, getPaddingTop() + radius + getStrokeWidth() / 2.0F + gap);
		// Mirror of stepCenter against the right padding, at the same height.
		distanceCenter.set(getWidth() - getPaddingRight() - radius
				- getStrokeWidth() / 2.0F - gap, getPaddingTop() + radius
				+ getStrokeWidth() / 2.0F + gap);
		inclineBarHalf = radius / 2;
		// Centre of the bottom bar: horizontally at the middle, vertically inclineBarHalf +
		// strokeWidth above the bottom padding.
		inclineCenter.set(getPaddingLeft() + width / 2.0F, h
				- getPaddingBottom() - inclineBarHalf - strokeWidth);
		// The time box's vertical centre line is half a radius plus gap below the top padding.
		timeCenter.set(getPaddingLeft() + width / 2.0F, getPaddingTop()
				+ radius / 2.0F + gap);

		// Must come after inclineCenter, radius, inclineBarHalf and strokeWidth are set, since the
		// rectangle is built from them.
		layoutInclineRect(isShowIncline(), h);
		// The box is centred on timeCenter.x, 2 * (radius + strokeWidth / 2 + gap) wide and radius
		// + strokeWidth / 2 + gap tall, starting at the top padding.
		upperRect.set(timeCenter.x - radius - getStrokeWidth() / 2.0F - gap,
				getPaddingTop(), timeCenter.x + radius + getStrokeWidth() / 2.f
						+ gap, getPaddingTop() + radius + getStrokeWidth()
						/ 2.0F + gap);
		// Inset by gap on every side, so the outline is drawn inside the filled box.
		lowerRect.set(upperRect.left + gap, upperRect.top + gap,
				upperRect.right - gap, upperRect.bottom - gap);
		// With radius 50 the dial has radius 100, the inner circle 25 and the title band 25.
		dialRadius = radius * 2.0F;
		innerRadius = dialRadius / 4.0F;
		labelHeight = inclineBarHalf;
		centerX = inclineCenter.x;
		// The dial's bottom edge lands at centerY + dialRadius = inclineCenter.y + labelHeight.
		// Because labelHeight equals inclineBarHalf, that is the bar's bottom line, half a stroke
		// above inclineRect.bottom.
		centerY = inclineCenter.y - (dialRadius - labelHeight);

	}

	/**
	 * Builds a bar symmetric about inclineCenter.x. With radius 50 and inclineBarHalf 25 it is 275
	 * wide when incline is shown (two text columns) and 150 wide otherwise; the vertical bounds
	 * are the same in both cases.
	 */
	public void layoutInclineRect(boolean showIncline, int viewHeight) {
		float left, top, right, bottom;
		if (showIncline) {
			left = inclineCenter.x - radius * 2 - inclineBarHalf
					- inclineBarHalf / 2;
			top = viewHeight - getPaddingBottom() - inclineBarHalf * 2
					- strokeWidth;
			right = inclineCenter.x + radius * 2 + inclineBarHalf;
			bottom = viewHeight - getPaddingBottom() - strokeWidth / 2.0f;
		} else {
			left = inclineCenter.x - radius - inclineBarHalf / 2
					- inclineBarHalf / 2;
			top = viewHeight - getPaddingBottom() - inclineBarHalf * 2
					- strokeWidth;
			right = inclineCenter.x + radius + inclineBarHalf / 2;
			bottom = viewHeight - getPaddingBottom() - strokeWidth / 2.0f;
		}
		// Adding inclineBarHalf / 2 here balances the right side against the left, giving cx + 2r
		// + 1.5 * half or cx + r + half.
		inclineRect.set(left, top, right + inclineBarHalf / 2, bottom);
	}

	/**
	 * Relays the bar with the new flag and the current view height before passing the flag on, so
	 * the rectangle already matches when the superclass acts on the change.
	 */
	@Override
	public void setShowIncline(boolean showIncline) {
		layoutInclineRect(showIncline, getHeight());
		super.setShowIncline(showIncline);
	}

	// 根据触点相对表盘中心的偏移计算所在扇区的序号，0号扇区在9点钟方向
	private int angleToIndex(float x, float y, int itemSize) {// itemSize，取值为speedValues.length或者inclineValues.length
		// 坐标转换
		double distance = Math.sqrt(x * x + y * y);
		// Converts the offset to screen degrees measured clockwise from 9 o'clock: left is 0
		// (reached as 360), up is 90, right is 180 and down is 270. asin gives -90..90, and the
		// branches below fold it into the right quadrant, remembering that screen y grows
		// downward.
		float angle = (float) (Math.asin(y / distance) * 180 / Math.PI);
		// The offset is never zero on the touch paths that call this with a touch in the ring,
		// since those touches lie at least innerRadius from the centre.
		if (y < 0) {
			if (x > 0) {
				angle = 180 + angle;
			} else {
				angle = -angle;
			}
		} else {
			if (x < 0) {
				angle = 360 - angle;
			} else {
				angle = 180 + angle;
			}

		}
		// 点之间补偿半个扇形角
		angle = (angle + ((360 / itemSize) / 2.0f)) % 360;
		// Adding half a sector centres sector i on i * step. For example, with 8 items the step is
		// 45, and a touch at angle 30 gives (30 + 22.5) % 360 = 52.5, which is index 1. A touch
		// just below 360 wraps to index 0. 360 / itemSize is integer division, so itemSize must
		// not be 0; when it does not divide 360 (7 gives 51), the last few degrees before 360 give
		// itemSize, which wraps to index 0, the sector drawn there.
		int upIndex = (int) (angle / (360 / itemSize)) % itemSize;
		// Prints to standard error only while debugging is on.
		if (debugEnabled) {
			System.err.println("angle=" + angle + ",upIndex=" + upIndex);
		}
		return upIndex;
	}

	/**
	 * Called after each superclass constructor: opaque white outlines and partly transparent white
	 * centre lines.
	 */
	private void initColors() { // 默认背景底框
		setStrokeColor(0xFFFFFFFF);
		setCenterStrokeColor(0xBBFFFFFF);
	}

	/**
	 * Does not reset paint: drawLabels, called just before, leaves it anti-aliased, FILL and
	 * centre aligned, which the text calls below depend on.
	 */
	@Override
	protected void drawState0(Canvas canvas) {
		drawRingFrame(canvas, false);
		drawLabels(canvas);

		// 绘制倾斜度和速度
		float singleTextHeight = inclineBarHalf * 2 * 3 / 4; // 数值高度，倾斜度和速度
		// The bar's inner height 2 * inclineBarHalf is split 3 to 1 between value and label; with
		// inclineBarHalf 25 the value box is 37.5 tall and the label box 12.5.
		float unitHeightMapping = inclineBarHalf * 2 - singleTextHeight; // 标注高度，倾斜度或km/h（进行映射）
		float singleTextWidth = unitWidth; // 倾斜度或速度占下半环的区域
		// With incline shown, incline goes in the column left of the centre divider (field 3
		// colours) and speed in the right column (field 2); each column is centred unitWidth / 2
		// plus a quarter bar height from inclineCenter.x.
		if (isShowIncline()) {
			paint.setTypeface(typeface);
			fitTextSize(getInclineStr(), paint, singleTextHeight,
					singleTextWidth);
			paint.setColor(getTextColor(3)); // （左）数值
			// Subtracting (descent + ascent) / 2 centres the glyph box on the target y. For
			// example ascent -30 and descent 8 move the baseline 11 down, so the text spans 19
			// above and below.
			canvas.drawText(
					getInclineStr(),
					inclineCenter.x - inclineBarHalf / 2 - unitWidth / 2,
					inclineCenter.y - inclineBarHalf + singleTextHeight / 2
							- (paint.descent() + paint.ascent()) / 2, paint);
			paint.setTypeface(null);
			fitTextSize(getLabelIncline(), paint, unitHeightMapping,
					singleTextWidth);
			paint.setColor(getLabelColor(3)); // （左）标注
			canvas.drawText(getLabelIncline(), inclineCenter.x - inclineBarHalf
					/ 2 - unitWidth / 2, inclineCenter.y - inclineBarHalf
					+ singleTextHeight + unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
			paint.setTypeface(typeface);
			fitTextSize(getSpeedStr(), paint, singleTextHeight, singleTextWidth);
			paint.setColor(getTextColor(2)); // （右）数值
			canvas.drawText(getSpeedStr(), inclineCenter.x + inclineBarHalf / 2
					+ unitWidth / 2, inclineCenter.y - inclineBarHalf
					+ singleTextHeight / 2 - (paint.descent() + paint.ascent())
					/ 2, paint);
			paint.setTypeface(null);
			fitTextSize(getLabelSpeed(), paint, unitHeightMapping,
					singleTextWidth);
			paint.setColor(getLabelColor(2)); // （右）标注
			canvas.drawText(getLabelSpeed(), inclineCenter.x + inclineBarHalf
					/ 2 + unitWidth / 2, inclineCenter.y - inclineBarHalf
					+ singleTextHeight + unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
		} else {
			// Without incline, speed alone is centred on the bar.
			paint.setTypeface(typeface);
			fitTextSize(getSpeedStr(), paint, singleTextHeight, singleTextWidth);
			paint.setColor(getTextColor(2)); // 速度数值
			canvas.drawText(getSpeedStr(), inclineCenter.x, inclineCenter.y
					- inclineBarHalf + singleTextHeight / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
			paint.setTypeface(null);
			fitTextSize(getLabelSpeed(), paint, unitHeightMapping,
					singleTextWidth);
			paint.setColor(getLabelColor(2)); // 速度标注
			canvas.drawText(getLabelSpeed(), inclineCenter.x, inclineCenter.y
					- inclineBarHalf + singleTextHeight + unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
		}

	}

	/**
	 * Hit testing for the bar state; it consumes nothing when clicks are off or no field click
	 * listener is set.
	 */
	@Override
	protected boolean onTouchState0(MotionEvent event) {
		if (!isCanClick()) {
			return false;
		}
		if (getFieldClickListener() == null) {
			return false;
		}
		float x = event.getX(); // 坐标
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedField = -1;
			// Touches left of the centre divider count as incline (3) only while incline is shown;
			// elsewhere in the bar they count as speed (2).
			if (inclineRect.contains(x, y)) {
				if (isShowIncline() && x < inclineCenter.x) {

					pressedField = 3;

				} else {
					pressedField = 2;
				}
			}
			// A touch outside the bar leaves pressedField at -1 and returns false, so it is not
			// consumed.
			if (pressedField != -1) {
				invalidate();
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (pressedField != -1) {
				if (debugEnabled) {
					System.out.println("DataBar：move");
				}
				return true;
			}
			break;
		// The field reported is chosen from the release point, not the press point, and nothing is
		// reported if the finger leaves the bar.
		case MotionEvent.ACTION_UP:
			if (getFieldClickListener() == null) {
				return false;
			}
			if (pressedField != -1) {
				if (inclineRect.contains(x, y)) {
					if (isShowIncline()) { // 显示倾斜度
						if (x < inclineCenter.x) {
							if (getFieldClickListener() != null) {
								getFieldClickListener().onFieldClick(this, 3);
							}
						} else {
							if (getFieldClickListener() != null) {
								getFieldClickListener().onFieldClick(this, 2);
							}
						}
					} else {
						if (getFieldClickListener() != null) {
							getFieldClickListener().onFieldClick(this, 2);
						}
					}
				}

			}
		// With no break above, ACTION_UP falls through to here, so a release also clears
		// pressedField and redraws.
		case MotionEvent.ACTION_CANCEL:
			if (pressedField != -1) {
				pressedField = -1;
				invalidate();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Dial for choosing a speed value; the bottom bar is hidden and the dial covers that area.
	 */
	@Override
	protected void drawState1(Canvas canvas) {
		drawRingFrame(canvas, true);
		drawLabels(canvas);
		// Fewer than two values draws no dial, only the frame and corner labels.
		if (getSpeedValuesLength() < 2) {
			return;
		}
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(this.getBgColor());
		// Fills the title band between centerY - dialRadius - labelHeight and the dial's top edge.
		canvas.drawRect(inclineCenter.x - dialRadius, centerY - dialRadius
				- labelHeight, inclineCenter.x + dialRadius, centerY
				- dialRadius, paint);
		String title = "";
		float labelHeightSpeed = 4 * labelHeight / 5;
		// The generator's text wins; TextUtils.isEmpty also treats a null return as empty, falling
		// back to label, " : " and value.
		if (getGenerateInterface() != null) {
			title = getGenerateInterface().generateSpeedText(getSpeedStr());
		}
		if (TextUtils.isEmpty(title)) {
			title = getLabelSpeed() + " : " + getSpeedStr();
		}
		// The title is sized against four fifths of the band height and the full dial width.
		fitTextSize(title, paint, labelHeightSpeed, dialRadius * 2);
		paint.setColor(getTextColor(2));
		canvas.drawText(title, inclineCenter.x, centerY - dialRadius - strokeWidth
				- labelHeight / 2 - (paint.descent() + paint.ascent()) / 2,
				paint); // 表盘上方的数值
		int frameColor = this.getStrokeColor(); // 表盘
		int fontColor = this.getTextColor(2);
		paint.setColor(this.getBgColor());
		paint.setStyle(Paint.Style.FILL);
		// Fill first, then outlines on top, so the filled disc does not cover the strokes.
		canvas.drawCircle(centerX, centerY, dialRadius, paint); // 实心填充表盘
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE); // 空心框
		paint.setStrokeWidth(this.strokeWidth); // 两个圆框的宽度要一致
		canvas.drawCircle(centerX, centerY, dialRadius, paint); // 大圆
		canvas.drawCircle(centerX, centerY, innerRadius, paint); // 内圆
		// Labels sit on the ring's middle circle; with dialRadius 100 and innerRadius 25 that is
		// 62.5, with text size about 41.7.
		float mRadius = innerRadius + (dialRadius - innerRadius) / 2;
		paint.setTextSize(mRadius * 2 / 3);
		// Integer division, as in angleToIndex, so drawn sectors and touch sectors use the same
		// step; 8 values give 45 degrees.
		float ag = 360 / this.getSpeedValuesLength();
		paint.setTypeface(typeface);
		for (int i = 0; i < this.getSpeedValuesLength(); i++) {
			canvas.save();
			// Rotating by minus half a step minus i steps draws each divider half a step away from
			// the labels, so each label lies mid-sector.
			canvas.rotate(0 - ag / 2 - i * ag, centerX, centerY);
			paint.setColor(frameColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(centerX - innerRadius, centerY, centerX - dialRadius,
					centerY, paint);
			canvas.restore();
			// Label i is placed i * ag degrees clockwise from 9 o'clock, the same numbering
			// angleToIndex returns.
			double trangle = i * ag * Math.PI / 180;
			float sin = (float) Math.sin(trangle);
			float cos = (float) Math.cos(trangle);
			// Only the sector held down in this dial is drawn in the pressed colour.
			if (getPressedFiled() == SPEED
					&& getPressedDataIndex() == i) {
				paint.setColor(getPressedTextColor());
			} else {
				paint.setColor(fontColor);
			}
			paint.setStyle(Paint.Style.FILL);
			// The vertical centring offset is scaled by |cos|: full at 9 and 3 o'clock, none at 12
			// and 6 o'clock, where the baseline sits on the label point.
			canvas.drawText(getSpeedValues()[i] + "", centerX - mRadius * cos,
					centerY - sin * mRadius - (paint.descent() + paint.ascent())
							* (Math.abs(cos)) / 2, paint);
		}
		// 内圆中的叉线
		if (getPressedFiled() == -2) {
			// The cross in the inner circle uses the pressed colour while the inner circle is held
			// (field -2).
			paint.setColor(getPressedTextColor());
		} else {
			paint.setColor(frameColor);
		}
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 2; i++) {
			canvas.save();
			canvas.rotate((i - 1) ^ 0xffffffd3, centerX, centerY);
			canvas.drawLine(centerX - innerRadius / 2, centerY, centerX
					+ innerRadius / 2, centerY, paint);
			canvas.restore();
		}

	}

	/**
	 * Touch handling for the speed dial; with no values it consumes nothing.
	 */
	@Override
	protected boolean onTouchState1(MotionEvent event) {
		if (getSpeedValuesLength() == 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Press time is kept so a later move can tell whether the hold lasted
			// longPressTimeout.
			lastPressTime = SystemClock.elapsedRealtime();
			this.pressedField = -1;
			this.pressedDataIndex = -1;
			float xc = x - centerX;
			float yc = y - centerY;
			// Squared distance is compared with squared radii, so no square root is needed; a
			// touch outside the dial sets no field and is not consumed.
			float distances = xc * xc + yc * yc;
			if (distances < dialRadius * dialRadius) {// 表盘内
				if (distances < innerRadius * innerRadius) { // 内环
					// -2 marks the inner circle, SPEED a speed sector and INCLINE an incline sector.
					// Drawing highlights by these codes.
					this.pressedField = -2;
				} else { // 外环区域
					// The sector is fixed at press time and compared again on release.
					this.pressedField = SPEED;
					this.pressedDataIndex = angleToIndex(xc, yc,
							getSpeedValuesLength());
				}

			}
			// Only a sector press schedules the long-press check; the inner circle has no long
			// press.
			if (this.pressedField != -1) {
				invalidate();
				if (this.pressedField == SPEED) {
					scheduleLongPressCheck();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedField != -1) {
				// Each move cancels the scheduled check and tests the elapsed time itself, so a
				// long press triggered this way happens at most once per gesture because of the
				// long-clicked flag.
				if (!isLongClicked()) {
					if (pressedField == SPEED) {
						cancelLongPressCheck();
						long now = SystemClock.elapsedRealtime();
						if (now - lastPressTime >= longPressTimeout) {
							setLongClicked(true);
							performLongClick();
						}
					}
				}

				return true;
			}
			break;
		// A release that ends a long press only clears the long-press state and reports no click.
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (isLongClicked()) {
				stopPressing();
				setLongClicked(false);
			} else if (getFieldClickListener() != null) {
				cancelLongPressCheck();
				xc = x - centerX;
				yc = y - centerY;
				distances = xc * xc + yc * yc;
				if (distances < dialRadius * dialRadius) {// 表盘内
					// The inner circle reports -2 only if it was pressed and the release is still
					// inside it.
					if (pressedField == -2
							&& distances < innerRadius * innerRadius) { // 内环
						if (getFieldClickListener() != null) {
							getFieldClickListener().onFieldClick(this,
									pressedField);
						}
					} else { // 外环区域
						if (pressedField == SPEED) {
							int index = angleToIndex(xc, yc,
									getSpeedValuesLength());
							// A sector reports only when released in the same sector it was
							// pressed in; a release outside the dial reports nothing.
							if (index == pressedDataIndex) {
								pressCount = 0;
								notifyFieldClick(false);
							}

						}
					}
				}
			}
			// Clears the pressed state and redraws so the highlight goes away.
			if (pressedField != -1 || pressedDataIndex >= 0) {
				this.pressedField = -1;
				this.pressedDataIndex = -1;
				invalidate();
				return true;
			}
			break;
		// Ends a long press or drops the pending check, then clears the pressed state as on
		// release.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (isLongClicked()) {
				stopPressing();
				setLongClicked(false);
			} else {
				cancelLongPressCheck();
			}
			if (pressedField != -1 || pressedDataIndex >= 0) {
				this.pressedField = -1;
				this.pressedDataIndex = -1;
				invalidate();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Same layout as drawState1, but uses the incline values, generateInclineText and INCLINE for
	 * the pressed sector.
	 */
	@Override
	protected void drawState2(Canvas canvas) {
		drawRingFrame(canvas, true);
		drawLabels(canvas);
		if (getInclineValuesLength() < 2) {
			return;
		}
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(this.getBgColor());
		canvas.drawRect(inclineCenter.x - dialRadius, centerY - dialRadius
				- labelHeight, inclineCenter.x + dialRadius, centerY
				- dialRadius, paint); // 标签背景
		String title = "";
		float labelHeightIncline = 4 * labelHeight / 5;
		if (getGenerateInterface() != null) {
			title = getGenerateInterface().generateInclineText(getInclineStr());
		}
		if (TextUtils.isEmpty(title)) {
			title = getLabelIncline() + " : " + getInclineStr();
		}
		fitTextSize(title, paint, labelHeightIncline, dialRadius * 2);
		// The title uses the incline text colour (field 3).
		paint.setColor(getTextColor(3));
		canvas.drawText(title, inclineCenter.x, centerY - dialRadius - strokeWidth
				- labelHeight / 2 - (paint.descent() + paint.ascent()) / 2,
				paint); // 表盘上方的数值
		int frameColor = this.getStrokeColor(); // 表盘
		int fontColor = this.getTextColor(2);
		paint.setColor(this.getBgColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, dialRadius, paint); // 实心填充表盘
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE); // 空心框
		paint.setStrokeWidth(this.strokeWidth); // 两个圆框的宽度要一致
		canvas.drawCircle(centerX, centerY, dialRadius, paint); // 大圆
		canvas.drawCircle(centerX, centerY, innerRadius, paint); // 内圆
		float mRadius = innerRadius + (dialRadius - innerRadius) / 2;
		paint.setTextSize(mRadius * 2 / 3);
		// Integer division, matching angleToIndex for the incline count.
		float ag = 360 / this.getInclineValuesLength();
		paint.setTypeface(typeface);
		for (int i = 0; i < this.getInclineValuesLength(); i++) {
			canvas.save();
			canvas.rotate(0 - ag / 2 - i * ag, centerX, centerY);
			paint.setColor(frameColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(centerX - innerRadius, centerY, centerX - dialRadius,
					centerY, paint);
			canvas.restore();
			double trangle = i * ag * Math.PI / 180;
			float sin = (float) Math.sin(trangle);
			float cos = (float) Math.cos(trangle);
			if (getPressedFiled() == INCLINE
					&& getPressedDataIndex() == i) {
				paint.setColor(getPressedTextColor());
			} else {
				paint.setColor(fontColor);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(getInclineValues()[i] + "", centerX - mRadius * cos,
					centerY - sin * mRadius - (paint.descent() + paint.ascent())
							* (Math.abs(cos)) / 2, paint);
		}
		// 内圆中的叉线
		if (getPressedFiled() == -2) {
			paint.setColor(getPressedTextColor());
		} else {
			paint.setColor(frameColor);
		}
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 2; i++) {
			canvas.save();
			canvas.rotate((i - 1) ^ 0xffffffd3, centerX, centerY);
			canvas.drawLine(centerX - innerRadius / 2, centerY, centerX
					+ innerRadius / 2, centerY, paint);
			canvas.restore();
		}
	}

	/**
	 * Same flow as onTouchState1, with INCLINE as the field and the incline value count as the
	 * sector count.
	 */
	@Override
	protected boolean onTouchState2(MotionEvent event) {
		if (getInclineValuesLength() == 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPressTime = SystemClock.elapsedRealtime();
			this.pressedField = -1;
			this.pressedDataIndex = -1;
			float xc = x - centerX;
			float yc = y - centerY;
			float distances = xc * xc + yc * yc;
			if (distances < dialRadius * dialRadius) {// 表盘内
				if (distances < innerRadius * innerRadius) { // 内环
					this.pressedField = -2;
				} else { // 外环区域
					this.pressedField = INCLINE;
					this.pressedDataIndex = angleToIndex(xc, yc,
							getInclineValuesLength());
					// Debug-only trace of the sector chosen at press time.
					if (debugEnabled) {
						System.err.println("downIndex=" + pressedDataIndex);
					}
				}

			}
			if (this.pressedField != -1) {
				invalidate();
				if (this.pressedField == INCLINE) {
					scheduleLongPressCheck();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedField != -1) {
				if (!isLongClicked()) {
					if (pressedField == INCLINE) {
						cancelLongPressCheck();
						long now = SystemClock.elapsedRealtime();
						if (now - lastPressTime >= longPressTimeout) {
							setLongClicked(true);
							performLongClick();
						}
					}
				}

				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (isLongClicked()) {
				stopPressing();
				setLongClicked(false);
			} else if (getFieldClickListener() != null) {
				cancelLongPressCheck();
				xc = x - centerX;
				yc = y - centerY;
				distances = xc * xc + yc * yc;
				if (distances < dialRadius * dialRadius) {// 表盘内
					if (pressedField == -2
							&& distances < innerRadius * innerRadius) { // 内环
						if (getFieldClickListener() != null) {
							getFieldClickListener().onFieldClick(this,
									pressedField);
						}
					} else { // 外环区域
						if (pressedField == INCLINE) {
							int index = angleToIndex(xc, yc,
									getInclineValuesLength());
							if (index == pressedDataIndex) {
								pressCount = 0;
								notifyFieldClick(false);
							}

						}
					}
				}
			}
			if (pressedField != -1 || pressedDataIndex >= 0) {
				this.pressedField = -1;
				this.pressedDataIndex = -1;
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (isLongClicked()) {
				stopPressing();
				setLongClicked(false);
			} else {
				cancelLongPressCheck();
			}
			if (pressedField != -1 || pressedDataIndex >= 0) {
				this.pressedField = -1;
				this.pressedDataIndex = -1;
				invalidate();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Draws backgrounds first and outlines after, so strokes stay on top. hideInclineRect is true
	 * in the dial states, where the dial takes the bar's place.
	 */
	private void drawRingFrame(Canvas canvas, boolean hideInclineRect) {
		paint.reset();
		paint.setAntiAlias(true);// 抗锯齿功能
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.getBgColor()); // 底框

		// 框
		canvas.drawCircle(stepCenter.x, stepCenter.y, radius + gap, paint);
		// Backgrounds have radius + gap, so each disc extends gap beyond its outline.
		canvas.drawCircle(distanceCenter.x, distanceCenter.y, radius + gap,
				paint);
		if (!hideInclineRect) {
			canvas.drawRoundRect(inclineRect, inclineBarHalf, inclineBarHalf,
					paint);
		}
		// The time box appears only when steps are shown; otherwise time moves into the top-left
		// circle.
		if (isShowStep()) {
			canvas.drawRoundRect(upperRect, radius / 8, radius / 8, paint);
		}

		// Outlines use the stroke colour and width over the fills just drawn.
		paint.setColor(this.getStrokeColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.getStrokeWidth());
		canvas.drawCircle(stepCenter.x, stepCenter.y, radius, paint);
		canvas.drawCircle(distanceCenter.x, distanceCenter.y, radius, paint);
		// 绘制倾斜度和速度标记
		if (!hideInclineRect) {
			canvas.drawRoundRect(inclineRect, inclineBarHalf, inclineBarHalf,
					paint);
		}
		if (isShowStep()) {
			canvas.drawRoundRect(lowerRect, radius / 8, radius / 8, paint);
		}
		// Each circle gets a horizontal divider inset radius / 10 at both ends: 1.8 * radius long,
		// 90 for radius 50. Upper and lower values sit either side of it.
		paint.setColor(this.getCenterStrokeColor());
		paint.setStrokeWidth(this.getCenterStrokeWidth());
		canvas.drawLine(stepCenter.x - radius + radius / 10, stepCenter.y,
				stepCenter.x + radius - radius / 10, stepCenter.y, paint);
		canvas.drawLine(distanceCenter.x - radius + radius / 10,
				distanceCenter.y, distanceCenter.x + radius - radius / 10,
				distanceCenter.y, paint);

		// The bar's vertical divider is drawn only with two columns, at inclineCenter.x, the same
		// x the state 0 touch handler splits on.
		if (isShowIncline() && !hideInclineRect) {
			canvas.drawLine(inclineCenter.x,
					inclineCenter.y - inclineBarHalf, inclineCenter.x,
					inclineCenter.y + inclineBarHalf, paint);
		}
	}

	/**
	 * Text boxes are sized from circle chords: a box reaching height h above the centre is 2 *
	 * sqrt(r^2 - h^2) wide there, which keeps text inside the circle.
	 */
	private void drawLabels(Canvas canvas) {

		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);

		// Value boxes reach sin 40 * r from the centre line, where the chord is 2r * cos 40. For
		// radius 50 that is about 32.1 tall and 76.6 wide.
		float singleTextHeight = (float) Math.sin(40 * Math.PI / 180) * radius; // 数值高度
		float singleTextWidth = (float) Math.cos(40 * Math.PI / 180) * radius * 2; // 数值宽度
		float unitHeightMapping = (float) Math.sin(60 * Math.PI / 180) * radius
				- singleTextHeight; // 标注高度（进行映射）
		float unitWidthMapping = (float) Math.cos(60 * Math.PI / 180) * radius * 2; // 标注宽度（进行映射）

		// 步频和时间
		if (isShowStep()) { // 显示步频
			// With steps shown, the step value sits just above the top-left circle's centre line
			// and its label above that.
			paint.setTypeface(typeface);
			fitTextSize(getStepStr(), paint, singleTextHeight, singleTextWidth);
			paint.setColor(getTextColor(0));
			canvas.drawText(getStepStr(), stepCenter.x,
					stepCenter.y - singleTextHeight / 2
							- (paint.descent() + paint.ascent()) / 2, paint);
			paint.setTypeface(null);
			// Labels fill the band from sin 40 * r to sin 60 * r (about 11.1 for radius 50), where
			// the chord width is exactly r.
			fitTextSize(getLabelStep(), paint, unitHeightMapping,
					unitWidthMapping);
			paint.setColor(getLabelColor(0));
			canvas.drawText(getLabelStep(), stepCenter.x, stepCenter.y
					- singleTextHeight - unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
			// 显示时间
			paint.setTypeface(typeface);
			// Time is sized to the inner box width and drawn in the top-centre box, whose lower
			// edge region is timeCenter.y + radius / 2, with its label above the value.
			fitTextSize(getTimeStr(), paint, singleTextHeight,
					lowerRect.width());
			paint.setColor(getTextColor(0));
			canvas.drawText(getTimeStr(), timeCenter.x, timeCenter.y + radius
					/ 2 - singleTextHeight / 2 - (paint.descent() + paint.ascent())
					/ 2, paint);
			paint.setTypeface(null);
			fitTextSize(getLabelTime(), paint, unitHeightMapping,
					lowerRect.width());
			paint.setColor(getLabelColor(0));
			canvas.drawText(getLabelTime(), timeCenter.x, timeCenter.y + radius
					/ 2 - singleTextHeight - unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
		} else { // 不显示步频，显示时间
			// Without steps, time takes the step's place in the upper half of the top-left circle.
			paint.setTypeface(typeface);
			fitTextSize(getTimeStr(), paint, singleTextHeight, singleTextWidth);
			paint.setColor(getTextColor(0));
			canvas.drawText(getTimeStr(), stepCenter.x, stepCenter.y
					- singleTextHeight / 2 - (paint.descent() + paint.ascent())
					/ 2, paint);
			paint.setTypeface(null);
			fitTextSize(getLabelTime(), paint, unitHeightMapping,
					unitWidthMapping);
			paint.setColor(getLabelColor(0));
			canvas.drawText(getLabelTime(), stepCenter.x, stepCenter.y
					- singleTextHeight - unitHeightMapping / 2
					- (paint.descent() + paint.ascent()) / 2, paint); // 时间标注
		}

		// These repeat the values above. The local labelHeight hides the field of the same name
		// for the rest of this method.
		singleTextHeight = (float) Math.sin(40 * Math.PI / 180) * radius;
		singleTextWidth = (float) Math.cos(40 * Math.PI / 180) * radius * 2;
		float labelHeight = ((float) Math.sin(60 * Math.PI / 180) * radius) - singleTextHeight;
		float labelWidth = ((float) Math.cos(60 * Math.PI / 180) * radius * 2);

		// 心率、距离和卡路里
		paint.setTypeface(typeface);
		// Pulse fills the lower half of the top-left circle: value just below the centre line,
		// label below it.
		fitTextSize(getPulseStr(), paint, singleTextHeight, singleTextWidth);
		paint.setColor(getTextColor(4));
		canvas.drawText(getPulseStr(), stepCenter.x, stepCenter.y
				+ singleTextHeight / 2 - (paint.descent() + paint.ascent()) / 2,
				paint); // 心率数值
		paint.setTypeface(null);
		fitTextSize(getLabelPulse(), paint, labelHeight, labelWidth);
		paint.setColor(getLabelColor(4));
		canvas.drawText(getLabelPulse(), stepCenter.x, stepCenter.y
				+ singleTextHeight + labelHeight / 2
				- (paint.descent() + paint.ascent()) / 2, paint); // 心率标注
		paint.setTypeface(typeface);
		// Distance fills the upper half of the top-right circle, with its label above the value.
		fitTextSize(getDistanceStr(), paint, singleTextHeight, singleTextWidth);
		paint.setColor(getTextColor(5));
		canvas.drawText(getDistanceStr(), distanceCenter.x, distanceCenter.y
				- singleTextHeight / 2 - (paint.descent() + paint.ascent()) / 2,
				paint); // 距离数值
		paint.setTypeface(null);
		fitTextSize(getLabelDistance(), paint, labelHeight, labelWidth);
		paint.setColor(getLabelColor(5));
		canvas.drawText(getLabelDistance(), distanceCenter.x, distanceCenter.y
				- singleTextHeight - labelHeight / 2
				- (paint.descent() + paint.ascent()) / 2, paint); // 距离标注
		paint.setTypeface(typeface);
		// Calories fill the lower half of the top-right circle, mirroring pulse.
		fitTextSize(getCaloriesStr(), paint, singleTextHeight, singleTextWidth);
		paint.setColor(getTextColor(1));
		canvas.drawText(getCaloriesStr(), distanceCenter.x, distanceCenter.y
				+ singleTextHeight / 2 - (paint.descent() + paint.ascent()) / 2,
				paint); // 卡路里数值
		paint.setTypeface(null);
		fitTextSize(getLabelCalorie(), paint, labelHeight, labelWidth);
		paint.setColor(getLabelColor(1));
		canvas.drawText(getLabelCalorie(), distanceCenter.x, distanceCenter.y
				+ singleTextHeight + labelHeight / 2
				- (paint.descent() + paint.ascent()) / 2, paint); // 卡路里标注
	}

}
