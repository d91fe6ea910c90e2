package app.share;

import cn.sharesdk.framework.Platform;

/**
 * End of a sign-in or share: finished (after every outcome) or cancelled on the platform.
 */
public interface ShareListener {

    void onFinish();

    void onCancel(Platform platform, int action);
}
