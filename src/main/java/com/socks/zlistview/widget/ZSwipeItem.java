/*
 * Provides a swipeable row that slides its last child, the surface, to uncover its first child,
 * the bottom view, in one of four directions. ViewDragHelper runs both finger drags and settle
 * animations. Every move updates the shared offset, which layoutChildren uses to place both
 * children and dispatchPositionChange uses to derive CLOSED, MIDDLE or OPENED and notify
 * listeners. On release the item opens or closes by fling velocity or by distance travelled, and
 * computeScroll advances the settle frame by frame. A touch that never passes the touch slop
 * becomes a listener click and, on a closed item, the enclosing AdapterView's item click.
 */
package com.socks.zlistview.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.socks.zlistview.enums.SwipeDirection;
import com.socks.zlistview.enums.SwipeMode;
import com.socks.zlistview.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动的列表项：第一个子View是底部（被滑出的）布局，最后一个子View是表面布局
 */
public class ZSwipeItem extends FrameLayout
{
    /**
     * Derived from offset: CLOSED at 0, OPENED once the offset reaches the drag distance, MIDDLE
     * in between.
     */
    private static final int CLOSED = 0, MIDDLE = 1, OPENED = 2;

    private ViewDragHelper dragHelper;
    /**
     * In PullOut mode the bottom view travels with the surface; in any other mode it stays fixed
     * at the opening side while the surface uncovers it.
     */
    private SwipeMode showMode = SwipeMode.PullOut;
    private SwipeDirection dragEdge = SwipeDirection.Right;
    private List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();

    /**
     * Offset of the surface from its closed place, along the swipe axis. Layout keeps it, so a
     * relayout does not snap an open item shut.
     */
    private int offset;
    /**
     * Last derived status; listeners hear of a change only when a newly derived status differs
     * from it.
     */
    private int status = CLOSED;
    /**
     * Set while a close asked for without listener calls is running.
     */
    private boolean silent;
    private float downX, downY;
    /**
     * True from a down until the finger passes the touch slop or the gesture ends.
     */
    private boolean tapping;
    /**
     * A release faster than this along the opening axis decides open or closed regardless of
     * distance.
     */
    private int minFlingVelocity;

    public ZSwipeItem(Context context)
    {
        this(context, null);
    }

    public ZSwipeItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ZSwipeItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // dragCallback is a field initializer, so it is already set when this constructor body
        // runs.
        dragHelper = ViewDragHelper.create(this, dragCallback);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setShowMode(SwipeMode mode)
    {
        showMode = mode;
        requestLayout();
    }

    /**
     * The direction the surface moves when the item opens.
     */
    public void setDragEdge(SwipeDirection edge)
    {
        dragEdge = edge;
        // Relayout re-clamps the stored offset to the new direction, so an offset of +80 under
        // Right becomes 0 under Left.
        requestLayout();
    }

    public void addSwipeListener(SwipeListener l)
    {
        // Duplicates are kept, so a listener added twice is called twice.
        swipeListeners.add(l);
    }

    public void close()
    {
        close(true, true);
    }

    public void close(boolean smooth, boolean callListener)
    {
        if (smooth)
        {
            // The flag outlasts this call; onViewDragStateChanged clears it once the helper leaves
            // settling.
            silent = !callListener;
            // smoothSlideViewTo returns false when the surface already sits at 0 and nothing will
            // animate, so the flag is cleared at once.
            if (dragHelper.smoothSlideViewTo(getSurfaceView(), 0, 0))
                postInvalidateOnAnimation();
            else
                silent = false;
        } else
        {
            // Stops any running settle so it cannot move the surface again after this jump.
            dragHelper.abort();
            silent = !callListener;
            offset = 0;
            layoutChildren();
            // With silent set this only updates status, so an OPENED item becomes CLOSED with no
            // onItemClosed.
            dispatchPositionChange();
            silent = false;
        }
    }

    private View getSurfaceView()
    {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView()
    {
        return getChildAt(0);
    }

    private boolean isHorizontal()
    {
        return dragEdge == SwipeDirection.Left || dragEdge == SwipeDirection.Right;
    }

    /**
     * +1 when the surface opens toward right or bottom, -1 toward left or top.
     */
    private int sign()
    {
        return dragEdge == SwipeDirection.Right || dragEdge == SwipeDirection.Bottom ? 1 : -1;
    }

    private int getDragDistance()
    {
        // For example, a 200 px wide bottom view gives a drag distance of 200 for Left or Right.
        return isHorizontal() ? getBottomView().getMeasuredWidth() : getBottomView().getMeasuredHeight();
    }

    /**
     * Where the bottom view starts along the axis while the surface is at the given offset.
     */
    private int bottomStart(int surfaceOffset)
    {
        int size = isHorizontal() ? getWidth() : getHeight();
        int dd = getDragDistance();
        // Width 600, distance 200, PullOut: Right at offset 200 puts the bottom view at 0..200
        // beside the surface at 200..800; Left at offset -200 gives 400..600. Other modes pin it
        // at 0 for Right and at 400 for Left.
        if (showMode == SwipeMode.PullOut)
            return sign() > 0 ? surfaceOffset - dd : surfaceOffset + size;
        return sign() > 0 ? 0 : size - dd;
    }

    private int clampOffset(int value)
    {
        int open = sign() * getDragDistance();
        // Keeps the value between 0 and the open offset: for Right with distance 200 the range is
        // 0..200, so 250 becomes 200 and -30 becomes 0; for Left it is -200..0.
        return Math.max(Math.min(value, Math.max(0, open)), Math.min(0, open));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        layoutChildren();
    }

    private void layoutChildren()
    {
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        int w = getWidth(), h = getHeight();
        // Clamping here brings a stored offset back in range after the bottom view's size or the
        // direction has changed.
        offset = clampOffset(offset);
        int b = bottomStart(offset);
        if (isHorizontal())
        {
            surface.layout(offset, 0, offset + w, h);
            // The bottom view keeps its measured width and takes the item's full height.
            bottomView.layout(b, 0, b + bottomView.getMeasuredWidth(), h);
        } else
        {
            surface.layout(0, offset, w, offset + h);
            bottomView.layout(0, b, w, b + bottomView.getMeasuredHeight());
        }
    }

    private void dispatchPositionChange()
    {
        View surface = getSurfaceView();
        if (!silent)
        {
            // Iterating over a copy keeps changes to swipeListeners made during these calls from
            // disturbing the loop.
            for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
                l.onItemSettling(this, surface.getLeft(), surface.getTop());
        }
        // With distance 200, offset -200 gives OPENED and -120 gives MIDDLE.
        int newStatus = offset == 0 ? CLOSED : (Math.abs(offset) >= getDragDistance() ? OPENED : MIDDLE);
        if (newStatus == status)
            return;
        status = newStatus;
        // Silent runs still record status, so the next reported change compares against the real
        // state; reaching MIDDLE is never announced.
        if (silent || status == MIDDLE)
            return;
        for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
        {
            if (status == OPENED)
                l.onItemOpened(this);
            else
                l.onItemClosed(this);
        }
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback()
    {
        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            // Outside PullOut only the surface can be captured, never the bottom view.
            return child == getSurfaceView() || (showMode == SwipeMode.PullOut && child == getBottomView());
        }

        @Override
        public int getViewHorizontalDragRange(View child)
        {
            // A nonzero range only on the swipe axis lets the helper start a drag there and ignore
            // moves across it.
            return isHorizontal() ? getDragDistance() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child)
        {
            return isHorizontal() ? 0 : getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            // Off the swipe axis the child stays where it is.
            if (!isHorizontal())
                return child.getLeft();
            // The bottom view keeps its distance to the surface, so it is clamped in surface terms.
            int shift = child == getSurfaceView() ? 0 : bottomStart(0);
            // Right, distance 200, dragging the bottom view: shift is -200, so left -150 maps to
            // offset 50 and stays -150, while left 20 maps to 220, clamps to 200 and becomes 0.
            return clampOffset(left - shift) + shift;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            if (isHorizontal())
                return child.getTop();
            int shift = child == getSurfaceView() ? 0 : bottomStart(0);
            return clampOffset(top - shift) + shift;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId)
        {
            // From here on the list may not take the gesture for scrolling.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
                l.onItemHeld(ZSwipeItem.this);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            View surface = getSurfaceView();
            if (showMode == SwipeMode.PullOut)
            {
                // The helper moves only the dragged view, so the other is shifted by the same
                // delta to keep their gap.
                View other = changedView == surface ? getBottomView() : surface;
                other.offsetLeftAndRight(dx);
                other.offsetTopAndBottom(dy);
            }
            // offset always follows the surface, even when the bottom view is the one being
            // dragged.
            offset = isHorizontal() ? surface.getLeft() : surface.getTop();
            dispatchPositionChange();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            // Listeners get the raw release velocities before the target is chosen.
            for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
                l.onItemSwiping(ZSwipeItem.this, xvel, yvel);
            // Positive when the fling goes the opening way.
            float velocity = (isHorizontal() ? xvel : yvel) * sign();
            boolean open;
            // Distance 200: a Left release at xvel -300 gives velocity 300, which opens when above
            // the fling minimum; a slow release at offset -120 opens (120 > 100), while one at
            // -100 closes.
            if (velocity > minFlingVelocity)
                open = true;
            else if (velocity < -minFlingVelocity)
                open = false;
            else
                open = Math.abs(offset) > getDragDistance() / 2;
            int target = open ? sign() * getDragDistance() : 0;
            if (isHorizontal())
                dragHelper.smoothSlideViewTo(getSurfaceView(), target, 0);
            else
                dragHelper.smoothSlideViewTo(getSurfaceView(), 0, target);
            // Starts frame callbacks, after which computeScroll advances the settle.
            postInvalidateOnAnimation();
        }

        @Override
        public void onViewDragStateChanged(int state)
        {
            // Reaching idle or dragging ends any silent close, so later moves are reported again.
            if (state != ViewDragHelper.STATE_SETTLING)
                silent = false;
        }
    };

    @Override
    public void computeScroll()
    {
        // Each frame moves the settling view one step, and the loop stops once the helper reports
        // the target reached.
        if (dragHelper.continueSettling(true))
            postInvalidateOnAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Each new gesture starts as not tapping until onTouchEvent sees its down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            tapping = false;
        // Returns true once the helper has begun a drag, taking the rest of the gesture from the
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // The drag helper saw this down in onInterceptTouchEvent. It captures nothing until
            // the finger has moved past the touch slop along the swipe axis.
            downX = ev.getX();
            downY = ev.getY();
            tapping = true;
            // Claiming the down makes the later moves and the up arrive here.
            return true;
        }
        // Movement past the slop in any direction, not only along the swipe axis, ends the tap.
        if (action == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > dragHelper.getTouchSlop())
            tapping = false;
        dragHelper.processTouchEvent(ev);
        // Only an up that is still a tap becomes a click; a cancel never does.
        if (action == MotionEvent.ACTION_UP && tapping)
            performTap();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            tapping = false;
        return true;
    }

    /**
     * A tap goes to the listeners; on a closed item it is also the list's item click.
     */
    private void performTap()
    {
        // Read before listeners run, so changes they make do not decide whether the list click
        // follows.
        boolean wasClosed = status == CLOSED;
        for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners))
            l.onItemClick(this);
        // Tapping an open or half-open item informs only the listeners.
        if (!wasClosed)
            return;
        ViewParent p = getParent();
        // Walks up through any wrapping views to the nearest AdapterView; with none, only the
        // listeners hear the tap.
        while (p != null && !(p instanceof AdapterView))
            p = p.getParent();
        if (p == null)
            return;
        AdapterView<?> list = (AdapterView<?>) p;
        int position = list.getPositionForView(this);
        if (position != AdapterView.INVALID_POSITION)
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
    }
}
