/*
 * Decides whether a click comes within one second of the last accepted click, using one shared
 * timestamp for all callers.
 */
package com.ralvomex.zhipao.core.util;

/**
 * Reports whether a click follows the last accepted click within one second.
 */
public class ClickThrottle {

    private static long lastClickTime;

    /**
     * Only accepted clicks move lastClickTime. For example, clicks at 0, 600 and 1100 ms return
     * false, true and false, because 1100 is measured from 0. A gap of zero or less is accepted.
     */
    public static boolean isRapidClick() {
        long currentClickTime = System.currentTimeMillis();
        long throttleTime = currentClickTime - lastClickTime;
        if (0 < throttleTime && throttleTime < 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }
    
}
