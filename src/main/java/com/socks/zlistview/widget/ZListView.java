/*
 * List view with pull-down refresh through a header and pull-up load-more through a footer, driven
 * by its own touch handling. Move events resize the header's visible height or the footer's bottom
 * margin by half the finger travel. On release it decides whether to call the XListViewListener's
 * onRefresh or onLoadMore. A single shared Scroller animates whichever part scrollTarget names,
 * stepped along in computeScroll. The list registers itself as its own scroll listener and
 * forwards events to any listener set from outside.
 */
package com.socks.zlistview.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.socks.zlistview.R;

/**
 * ListView的变体，在ListView的顶部添加了一个下拉头部试图，用于展示下拉刷新的状态
 */
public class ZListView extends ListView implements AbsListView.OnScrollListener
{
    /**
     * Raw screen Y of the previous down or move event; each move measures its travel from here and
     * then replaces it.
     */
    private float lastY; // 上一次触摸的Y坐标
    private Scroller scroller; // 用于滚动试图，响应触摸

    private boolean pullRefreshEnabled = true; // 下拉刷新是否可用
    private boolean pullLoadEnabled; // 底部自动加载更多是否可用
    /**
     * Set on a release that starts a refresh and cleared only by stopRefresh; while it is set,
     * pullHeader leaves the header alone.
     */
    private boolean refreshing = false; // 是否正在刷新
    private boolean loading; // 是否正在加载更多

    /**
     * Tells which part the running Scroller animation drives: 0 is the header's visible height, 1
     * is the footer's bottom margin. There is one value for both, so starting either animation
     * redirects computeScroll to that part.
     */
    private int scrollTarget;
    private XListViewHeader headerView; // 在ListView的顶部添加的一个试图，用于展示刷新时的状态
    private RelativeLayout headerContent; // 顶部状态栏试图中所要展示的部分，用于做一下动画

    /**
     * Full height of the header content, measured on the first layout pass; until then it is 0, so
     * any visible header height counts as past the threshold.
     */
    private int headerHeight;

    private XListViewFooter footerView;

    private boolean hasAdapter = false; // 是否给ListView添加了Adapter

    private XListViewListener listener;

    /**
     * Count from getAdapter, refreshed on every touch event. With header or footer views present,
     * ListView returns its wrapping adapter, so the count includes them. The end-of-list checks
     * compare it with the last visible position.
     */
    private int totalItemCount;
    OnScrollListener userScrollListener = null; // 外部设置的滚动监听

    public ZListView(Context context)
    {
        super(context);
        initView(context);
    }

    public ZListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ZListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        // The decelerating interpolator makes each 400 ms header or footer animation slow down as
        // it settles.
        scroller = new Scroller(context, new DecelerateInterpolator());

        headerView = new XListViewHeader(context);
        footerView = new XListViewFooter(context);
        headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);

        // 比较新的一种监听试图树的监听方法
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Measured once: the listener removes itself after its first call.
                headerHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Added during construction, so the header is in place before any adapter is set.
        addHeaderView(headerView);

        // Goes to the parent directly; the override below would store any other listener in
        // userScrollListener instead.
        super.setOnScrollListener(this);
    }

    /**
     * 下拉刷新以及触摸后的一些处理
     */
    private void pullHeader(float delta)
    {
        // Does nothing while pull-refresh is disabled or a refresh is running, so the header
        // cannot be resized during a refresh.
        if (!pullRefreshEnabled || refreshing)
        { // 不可用或正在被刷新
            return;
        }

        // Past the full header height, only the state changes and the height stops growing. Below
        // it, the height grows by delta, which can be negative, so the header can shrink. Example:
        // with headerHeight 60 and a visible height of 50, a delta of 15 gives 65; the next call
        // sees 65 > 60 and only sets state 1.
        if (headerView.getVisiableHeight() > headerHeight)
        { // 下拉的距离很大了，准备进入刷新了，到了随时都能刷新的状态了
            headerView.setState(1);

        } else
        {
            // 普通状态
            headerView.setState(0);

            // 将加入HeaderView设置高度即可
            headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());

            // 等待1秒然后回到刚开始的位置
            Handler handler = new Handler();
            // Each call queues its own runnable on the calling thread's looper. A second later it
            // animates the header to its full height if it is taller than that, and otherwise to
            // zero.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    int finalHeight = headerView.getVisiableHeight();
                    int destHeight = 0; // 需要滚动到的目标高度
                    if (finalHeight > headerHeight)
                        destHeight = headerHeight;

                    // 记录滚动的目标
                    scrollTarget = 0;
                    scroller.startScroll(0, finalHeight, 0, destHeight - finalHeight, 400);
                    invalidate(); // 刷新自己
                }
            }, 1000);
        }
    }

    /**
     * 上拉时底部加载更多布局的处理
     */
    private void pullFooter(float delta)
    {
        // delta arrives positive when the finger moves up, so upward pulls widen the margin.
        // Example: a margin of 90 and a delta of 20 give 110, which is over 100 and so selects
        // state 1.
        int height = footerView.getBottomMargin() + (int) delta;
        // The hint changes only while load-more is on and no load is running; the margin moves
        // regardless.
        if (pullLoadEnabled && !loading)
        {
            // 超过100时进入松开加载状态
            footerView.setState(height > 100 ? 1 : 0);
        }
        footerView.setBottomMargin(height);


        // 等待1秒然后回到刚开始的位置
        Handler handler = new Handler();
        // As in pullHeader, each call queues a runnable that animates the margin back to zero a
        // second later.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                resetFooter();
            }
        }, 1000);
    }

    private void resetFooter()
    {
        int bottomMargin = footerView.getBottomMargin();
        // Nothing is animated when the margin is not positive.
        if (bottomMargin > 0)
        {
            scrollTarget = 1;
            // Animates from the current margin to 0 over 400 ms; computeScroll applies each step
            // because scrollTarget is 1. Example: a margin of 120 gives a dy of -120.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * 刷新结束后恢复头部布局，利用Scroller滚动
     */
    private void resetHeader()
    {
        // Example: with headerHeight 60 and a visible height of 150, the header scrolls by -90 and
        // rests fully open at 60; at a visible height of 40 it scrolls by -40 and closes.
        int finalHeight = headerView.getVisiableHeight();
        int destHeight = 0; // default: scroll back to dismiss header.

        // is refreshing, just scroll back to show all the header.
        if (finalHeight > headerHeight)
            destHeight = headerHeight;

        scrollTarget = 0; // 0相当于header，1则相当于footer
        scroller.startScroll(0, finalHeight, 0, destHeight - finalHeight, 400);

        // trigger computeScroll
        invalidate();
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore()
    {
        // Stays true until stopLoadMore, or until setPullLoadEnable(true) clears it; while it is
        // true, pulls no longer change the footer hint.
        loading = true;
        footerView.setState(2);
        // The listener is optional; without one, the footer keeps showing progress until
        // stopLoadMore.
        if (listener != null)
            listener.onLoadMore();
    }

    /**
     * Changes only the footer content's height and leaves the pull-load flag unchanged; showFooter
     * below is the counterpart.
     */
    public void hideFooter()
    {
        footerView.hideContent();
    }

    public void showFooter()
    {
        footerView.showContent();
    }

    public void stopLoadMore()
    {
        // Acts only during a load, so extra calls leave the footer hint unchanged.
        if (loading)
        {
            loading = false;
            footerView.setState(0);
        }
    }

    @Override
    public void computeScroll()
    {
        // computeScrollOffset returns true while the animation runs. Each step writes the current
        // Y into the part that scrollTarget names, and postInvalidate asks for another frame,
        // which calls computeScroll again until the animation ends.
        if (scroller.computeScrollOffset())
        {
            if (scrollTarget == 0)
            { // header
                headerView.setVisiableHeight(scroller.getCurrY());
            } else
            {
                // The footer applies only positive margins.
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 列表停止刷新
     */
    public void stopRefresh()
    {
        // Only a running refresh is ended; resetHeader then animates the header from its current
        // height.
        if (refreshing == true)
        {
            refreshing = false;
            resetHeader();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Forwards scroll events (and scroll-state changes below) to the listener set through
        // setOnScrollListener.
        if (userScrollListener != null)
        {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (userScrollListener != null)
        {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 触摸实现下拉刷新的效果
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Read on every event, so the end-of-list checks below follow changes to the adapter.
        totalItemCount = getAdapter().getCount();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                lastY = ev.getRawY();
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                // The header branch is checked first. When the whole list fits on screen with the
                // first item visible, a release is treated as a header release and the footer is
                // not checked.
                if (getFirstVisiblePosition() == 0)
                { // 目前看到的第一位刚好是第一位的情况下，那么可以进行下拉刷新了
                    // invoke refresh
                    if (pullRefreshEnabled && headerView.getVisiableHeight() > headerHeight)
                    {
                        // A refresh starts only if the header was pulled past its full height.
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null)
                        {
                            listener.onRefresh();
                        }
                    }

                    // 等待1秒然后回到刚开始的位置
                    Handler handler = new Handler();
                    // Unlike pullHeader and resetHeader, this runnable always targets height 0, so
                    // a second after release the header closes even while a refresh is running.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int finalHeight = headerView.getVisiableHeight();
                            int destHeight = 0; // 需要滚动到的目标高度

                            // 记录滚动的目标
                            scrollTarget = 0;
                            scroller.startScroll(0, finalHeight, 0, destHeight - finalHeight, 400);
                            invalidate(); // 刷新自己
                        }
                    }, 1000);
                } else if (getLastVisiblePosition() == totalItemCount - 1)
                {
                    // invoke load more.
                    if (pullLoadEnabled && footerView.getBottomMargin() > 100)
                    {
                        startLoadMore();
                    }
                    // Runs whether or not loading started, animating the margin back to zero.
                    resetFooter();
                }
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                // A positive deltaY means the finger moved down since the last event.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header pull applies while the first item is visible and either the header
                // already shows or the finger moves down, so pushing up shrinks an open header.
                // Example: a 30 px downward move grows the header by 15.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0))
                { // 目前看到的第一位刚好是第一位的情况下，那么可以进行下拉刷新了
                    pullHeader(deltaY / 2);
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0))
                {
                    // The sign is flipped so that an upward move widens the footer margin: a
                    // deltaY of -40 becomes 20.
                    pullFooter(-deltaY / 2); // 只移动一半的距离
                }
            }
            break;
        }
        // The parent still handles every event, so normal scrolling and clicks continue alongside
        // the pull effects.
        return super.onTouchEvent(ev);
    }

    /**
     * 给ZListView设置适配器
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // The footer is added once, on the first call, before super.setAdapter, so the platform
        // list wraps the adapter with it; later calls only swap the adapter.
        if (!hasAdapter)
        {
            hasAdapter = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
        // Keeps this list as the registered scroll listener; any other listener, including null,
        // is only stored for forwarding from onScroll and onScrollStateChanged.
        if (l == this)
            super.setOnScrollListener(l);
        else
            userScrollListener = l;
    }

    /**
     * 设置底部是否有自动加载更多的功能
     */
    public void setPullLoadEnable(boolean enabled)
    {
        pullLoadEnabled = enabled;
        // Disabled: the footer content collapses and its click handler is removed. Enabled: any
        // running load is cleared, the footer shows state 0, and a click starts loading.
        if (!pullLoadEnabled)
        {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else
        {
            loading = false;
            footerView.showContent();
            footerView.setState(0);
            footerView.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 设置是否能下拉刷新
     */
    public void setPullRefreshEnable(boolean enable)
    {
        // Besides switching the header's content, the flag makes pullHeader ignore pulls and stops
        // a release from starting a refresh.
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled)
        {
            headerView.hideContent();
        } else
        {
            headerView.showContent();
        }
    }

    /**
     * Replaces any earlier listener; null leaves both callbacks uncalled.
     */
    public void setXListViewListener(XListViewListener l)
    {
        listener = l;
    }

    /**
     * refreshing stays set after onRefresh, which blocks further pulls, until stopRefresh is
     * called; loading stays set after onLoadMore until stopLoadMore is called.
     */
    public interface XListViewListener
    {
        void onRefresh();

        void onLoadMore();
    }
}
