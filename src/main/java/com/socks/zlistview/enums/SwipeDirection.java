package com.socks.zlistview.enums;

/**
 * 向某个方向滑动
 */
public enum SwipeDirection {

    /**
     * The four directions an item can be swiped toward.
     */
    Left, // 向左
    Right, // 向右
    Top, // 向上
    Bottom; // 向下

}
