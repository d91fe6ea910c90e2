/*
 * Callback taking the last position when a list item's position changes.
 */
package com.socks.zlistview.listener;

/**
 * ListView Item位置改变监听
 */
public interface OnPositionChangeListener {

    void onPositionChanged(int lastPosition);

}
