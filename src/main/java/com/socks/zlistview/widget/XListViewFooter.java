/*
 * Footer view for the list's load-more area. It inflates a layout that holds a content block, a
 * progress bar and a hint text, then shows one of three states. The list grows and shrinks the
 * content's bottom margin to show a pull. It can also collapse the content to zero height when
 * load-more is turned off.
 */
package com.socks.zlistview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.zlistview.R;

/**
 * 用于在ZListView的底部添加加载更多的样子
 */
public class XListViewFooter extends LinearLayout
{
    private View contentView;
    private View progressBar;
    private TextView hintView;

    public XListViewFooter(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflated without a parent, so the container's layout params are set explicitly after it
        // is added.
        LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        this.addView(container);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = container.findViewById(R.id.xlistview_footer_content);
        progressBar = container.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) container.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * 隐藏底部内容，把高度设为0
     */
    public void hideContent()
    {
        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // An unchanged height is not set again: the list's scroll listener calls this on every
        // layout, and each set would ask for yet another layout.
        if (lp.height == 0) return;
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void showContent()
    {
        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Same guard as in hideContent: no new layout params are set when the height is already
        // WRAP_CONTENT.
        if (lp.height == LayoutParams.WRAP_CONTENT) return;
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin()
    {
        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void setBottomMargin(int height)
    {
        // Only positive margins are applied; zero or a negative value leaves the previous margin
        // in place.
        if (height > 0)
        {
            LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.bottomMargin = height;
            contentView.setLayoutParams(lp);
        }
    }

    /**
     * 0: 普通，1: 松开加载，2: 加载中
     */
    public void setState(int state)
    {
        // Both indicators are hidden first, so each state starts from a blank footer; a state
        // other than 0, 1 or 2 leaves both hidden.
        progressBar.setVisibility(INVISIBLE);
        hintView.setVisibility(INVISIBLE);
        switch (state)
        {
            case 1:
                hintView.setVisibility(View.VISIBLE);
                hintView.setText("松开载入更多");
                break;

            case 0:
                hintView.setVisibility(View.VISIBLE);
                hintView.setText("查看更多");
                break;

            case 2:
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }
}
