/*
 * Callbacks for a swipe item's life: click, swiping with move offsets, settling toward final
 * coordinates, opened, closed and held.
 */
package com.socks.zlistview.listener;

import com.socks.zlistview.widget.ZSwipeItem;

/**
 * 用户可以直接使用SimpleSwipeListener来实现某个监听
 */
public interface SwipeListener {

    void onItemClick(ZSwipeItem item);

    void onItemSwiping(ZSwipeItem item, float moveX, float moveY);

    void onItemSettling(ZSwipeItem item, int finalX, int finalY);

    void onItemOpened(ZSwipeItem item);

    void onItemClosed(ZSwipeItem item);

    void onItemHeld(ZSwipeItem item);

}
