/*
 * Declares the callback that ShareManager drives for login and share actions. onStart is called
 * before the action begins, then one of onComplete, onError or onCancel, each followed by
 * onFinish. onFinish therefore runs on every outcome and suits shared cleanup.
 */
package app.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public abstract class ShareCallback implements ShareListener {

    @Override
    public abstract void onFinish();

    public abstract void onError(Platform platform, int i, Throwable throwable);
    @Override
    public abstract void onCancel(Platform platform, int i);
    /**
     * For login, hashMap is the user-info map that AccountParser turns into an OtherAccount.
     */
    public abstract void onComplete(Platform platform, int i, HashMap<String, Object> hashMap);

    public abstract void onStart();

}
