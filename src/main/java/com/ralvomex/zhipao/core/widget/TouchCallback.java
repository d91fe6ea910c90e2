/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.ralvomex.zhipao.core.widget;

public interface TouchCallback {
}
