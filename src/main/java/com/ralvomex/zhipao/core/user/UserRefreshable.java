/*
 * Contract for any component that can be asked to reload its data.
 */
package com.ralvomex.zhipao.core.user;

/**
 * description: RefreshableInterface
 */

public interface UserRefreshable {

    public void refreshData();
}
