/*
 * Provides a pull-to-refresh header whose visible part is a container, and the caller sets that
 * container's height as the finger moves. Bottom gravity keeps the container, and so its content,
 * against the header's lower edge while the height grows from 0. setState swaps the hint text and
 * shows the progress bar only while loading. hideContent and showContent toggle the content
 * without touching the height.
 */
package com.socks.zlistview.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.zlistview.R;

/**
 * ZListView顶部的下拉刷新头部，可见高度随手指拉动而改变
 */
public class XListViewHeader extends LinearLayout
{
    /**
     * Only this container's height changes. Its content keeps a fixed height and is drawn from
     * the bottom up as the container grows.
     */
    private LinearLayout container;
    private View content;
    private View progressBar;
    private TextView hintView;

    public XListViewHeader(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        // Starts at height 0, so the header is hidden until pulled.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Inflating with a null parent and adding with explicit params makes these params, not the
        // layout file's, the ones getVisiableHeight reads and setVisiableHeight rewrites.
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        content = container.findViewById(R.id.xlistview_header_content);
        progressBar = container.findViewById(R.id.xlistview_header_progressbar);
        hintView = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
        // Starts in the normal state, with the progress bar hidden.
        setState(0);
    }

    public int getVisiableHeight()
    {
        return ((LinearLayout.LayoutParams) container.getLayoutParams()).height;
    }

    public void setVisiableHeight(int height)
    {
        // A negative request, such as -15, is stored as 0 and hides the header fully.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public void hideContent()
    {
        // INVISIBLE keeps the content's space in the layout, so only its drawing stops and the
        // container height is unaffected.
        content.setVisibility(INVISIBLE);
    }

    public void showContent()
    {
        content.setVisibility(VISIBLE);
    }

    /**
     * 0: 普通（下拉刷新），1: 松开刷新，2: 刷新中
     */
    public void setState(int state)
    {
        // Any state other than 2 hides the progress bar, and values outside 0 to 2 also leave the
        // hint text as it was.
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
        switch (state)
        {
            case 0:
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;

            case 1:
                hintView.setText(R.string.xlistview_header_hint_ready);
                break;

            case 2:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
        }
    }
}
