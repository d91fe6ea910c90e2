package com.socks.zlistview.enums;

/**
 * 滑动的模式
 */
public enum SwipeMode {
    /**
     * How the hidden layer shows during a swipe: lying under the item, or pulled out beside it.
     */
    LayDown,// 平放
    PullOut;// 拖出
}
