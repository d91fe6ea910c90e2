/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.WheelView, which no registry serves.
 * A vertical picker wheel with only the members this project calls: adapter, visible items, cyclic,
 * current item, the centre band, the top and bottom shadows and the background switch. Dragging and
 * flinging scroll it, and it always comes to rest on a whole item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SIZE_SP = 24;
    private static final int DEFAULT_BACKGROUND = 0xFFF0F0F0;
    private static final int[] SHADOWS_COLORS = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    private static final int JUSTIFY_DURATION = 300;

    private NumericWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private Drawable centerDrawable = new ColorDrawable(0x33000000);
    private Drawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
    private Drawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How far the items are drawn below their resting place (negative: above). */
    private int scrollingOffset;
    private final Scroller scroller;
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private final int minFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_BACKGROUND);
        }
    }

    /**
     * This stub accepts only a NumericWheelAdapter. The library's setViewAdapter takes any of its
     * wheel adapter types.
     */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        scroller.forceFinished(true);
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The band behind the selected item; null draws none. */
    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    public void setTopShadow(Drawable drawable) {
        topShadow = drawable;
        invalidate();
    }

    public void setBottomShadow(Drawable drawable) {
        bottomShadow = drawable;
        invalidate();
    }

    /** True drops the wheel's own background, so whatever is behind it shows. */
    public void setBgTransparnet(boolean transparent) {
        if (transparent) {
            setBackground(null);
        } else {
            setBackgroundColor(DEFAULT_BACKGROUND);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        if (inner > 0) {
            return inner / visibleItems;
        }
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        return (fm.descent - fm.ascent) * 3 / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int itemHeight = (fm.descent - fm.ascent) * 3 / 2;
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = adapter.getItemText(i);
            if (text != null) {
                textWidth = Math.max(textWidth, textPaint.measureText(text.toString()));
            }
        }
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // The band goes under the texts, so an opaque band does not hide the selected item.
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        int count = getItemsCount();
        if (count > 0) {
            textPaint.setColor(adapter.getItemTextColor());
            float baselineShift = -(textPaint.descent() + textPaint.ascent()) / 2;
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                CharSequence text = adapter.getItemText(index);
                if (text != null) {
                    canvas.drawText(text.toString(), getWidth() / 2f,
                            centerY + i * itemHeight + scrollingOffset + baselineShift, textPaint);
                }
            }
        }
        int shadowHeight = itemHeight * 3 / 2;
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
        }
        if (bottomShadow != null) {
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    /**
     * Moves the items by delta pixels; each time they pass half an item the current item changes.
     * A non-cyclic wheel stops half an item past its ends.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        while (scrollingOffset > itemHeight / 2) {
            if (!cyclic && currentItem == 0) {
                scrollingOffset = itemHeight / 2;
                break;
            }
            currentItem = (currentItem - 1 + count) % count;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2) {
            if (!cyclic && currentItem == count - 1) {
                scrollingOffset = -itemHeight / 2;
                break;
            }
            currentItem = (currentItem + 1) % count;
            scrollingOffset += itemHeight;
        }
        invalidate();
    }

    /** Slides the items back onto their resting places. */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    doScroll(dy);
                    lastTouchY += dy;
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                } else {
                    justify();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
