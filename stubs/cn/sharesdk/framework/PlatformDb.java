/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.framework;

/**
 * The account a platform has signed in with. No platform service can be reached from this
 * stand-in, so an account is only ever cleared here, never filled.
 */
public class PlatformDb {

    private String userId;

    /** Id of the signed-in platform user, null when none is signed in. */
    public String getUserId() {
        return userId;
    }

    boolean isValid() {
        return userId != null;
    }

    void clear() {
        userId = null;
    }
}
