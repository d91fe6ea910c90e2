/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/**
 * The Facebook platform.
 */
public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
