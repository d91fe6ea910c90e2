/*
 * A paging list. onScroll watches for the last row to come into view and calls
 * LoadNotifyer.onLoadMore once for each item count. The footer shows the load state and turns taps
 * into retries while it is in RETRY. The view registers itself as the real scroll listener and
 * keeps any outside listener to one side, passing every callback to that listener first. Apart
 * from the NONE set at start, the footer state is changed only through setFootviewType, which the
 * owner of the list calls as pages arrive or fail.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.DensityUtils;

import com.ralvomex.zhipao.R;

/**
 * A list that asks for its next page when it is scrolled to its last row, with a footer showing
 * the paging state: a spinner (LOADING), "no more" (NOMOR), nothing (NONE) or "tap to retry"
 * (RETRY, a tap asks for the page again). A scroll listener set from outside (PullHeader sets one)
 * is called as well, so the end of the list is still noticed.
 */
public class LoaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Of these states, only RETRY makes a tap on the footer call onLoadMore. In the other three, a
     * tap does nothing.
     */
    public enum FootviewType {
        LOADING, NOMOR, NONE, RETRY
    }

    public interface LoadNotifyer {
        void onLoadMore();
    }

    /**
     * Receives load requests. While it is null, neither scrolling nor footer taps ask for pages.
     */
    private LoadNotifyer loadNotifyer;
    /**
     * Holds the listener passed to setOnScrollListener. It is kept here because the ListView's own
     * listener slot holds this view.
     */
    private OnScrollListener userScrollListener;
    private FootviewType footviewType;
    private ProgressBar footerProgress;
    private TextView footerText;
    /** Item count when the end was last reported: each new end of the list is reported once. */
    private int notifiedCount = -1;

    public LoaderListView(Context context) {
        super(context);
        init();
    }

    public LoaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds a centred footer with a small spinner and a light grey label, each padded by 10 dp
     * converted to pixels. The footer is added as non-selectable and starts in NONE.
     */
    private void init() {
        LinearLayout footer = new LinearLayout(getContext());
        footer.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(getContext(), 10);
        footerProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        footerProgress.setPadding(padding, padding, padding, padding);
        footerText = new TextView(getContext());
        footerText.setTextColor(Color.LTGRAY);
        footerText.setPadding(padding, padding, padding, padding);
        footer.addView(footerProgress);
        footer.addView(footerText);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footviewType == FootviewType.RETRY && loadNotifyer != null) {
                    loadNotifyer.onLoadMore();
                }
            }
        });
        // Passing false for isSelectable keeps the footer out of the list's item selection. Taps
        // still reach the footer's own click listener.
        addFooterView(footer, null, false);
        setFootviewType(FootviewType.NONE);
        // This must call super, because the overridden setOnScrollListener only stores the outside
        // listener. This call is what makes the list report scrolling to this view.
        super.setOnScrollListener(this);
    }

    public void setLoadNotifyer(LoadNotifyer loadNotifyer) {
        this.loadNotifyer = loadNotifyer;
    }

    /**
     * The label text is replaced only for states that show the label. In NONE the label is hidden
     * and keeps its previous text.
     */
    public void setFootviewType(FootviewType type) {
        footviewType = type;
        footerProgress.setVisibility(type == FootviewType.LOADING ? View.VISIBLE : View.GONE);
        footerText.setVisibility(type == FootviewType.NONE ? View.GONE : View.VISIBLE);
        if (type == FootviewType.LOADING) {
            footerText.setText(R.string.Loading);
        } else if (type == FootviewType.NOMOR) {
            footerText.setText(R.string.loader_no_more);
        } else if (type == FootviewType.RETRY) {
            footerText.setText(R.string.loader_retry);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The last row is on screen and there are rows besides the header and footer views.
        if (loadNotifyer != null && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && totalItemCount != notifiedCount) {
            // Recording the count first means that repeated scroll events at the same bottom ask
            // only once. Example: with 1 header, 1 footer and 20 rows, totalItemCount is 22. At
            // firstVisibleItem 15 with 7 rows visible, 22 >= 22, so onLoadMore runs and
            // notifiedCount becomes 22. The next request comes only after the adapter grows, for
            // example to 42. A RETRY tap bypasses this check.
            notifiedCount = totalItemCount;
            loadNotifyer.onLoadMore();
        }
    }
}
