/*
 * Implements every SwipeListener callback with an empty body, so a subclass overrides only the
 * events it needs. Because it is a class, it can be passed wherever a SwipeListener is expected.
 */
package com.socks.zlistview.listener;

import com.socks.zlistview.widget.ZSwipeItem;

/**
 * 用户可以直接使用下面的类来实现监听
 */
public class SimpleSwipeListener implements SwipeListener
{
    @Override
    public void onItemClick(ZSwipeItem item) {}

    @Override
    public void onItemSwiping(ZSwipeItem item, float moveX, float moveY) {}

    @Override
    public void onItemSettling(ZSwipeItem item, int moveX, int moveY) {}

    @Override
    public void onItemOpened(ZSwipeItem item) {}

    @Override
    public void onItemClosed(ZSwipeItem item) {}

    @Override
    public void onItemHeld(ZSwipeItem item) {}

}
