/*
 * Selection modes: one item at a time, or several.
 */
package com.socks.zlistview.enums;

/**
 * 选择模式
 */
public enum ChoiceMode {

    Single,
    Multiple;

}
