/*
 * Callback for a click on a swipe item; it receives that item.
 */
package com.socks.zlistview.listener;

import com.socks.zlistview.widget.ZSwipeItem;

/**
 * item点击监听
 */
public interface OnItemClickListener {

    void onItemClick(ZSwipeItem item);

}
