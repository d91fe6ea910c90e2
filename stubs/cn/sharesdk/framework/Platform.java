/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * One sign-in and share platform. Nothing leaves the device: the listener set on the platform
 * gets each result on a worker thread, as from ShareSDK. A share completes with the parameters it
 * was given; a user query completes with what is known of the user, or fails when no account is
 * signed in.
 */
public abstract class Platform {

    /** ShareSDK's action codes passed to the listener. */
    static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /** Signs the platform's account out. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Picks the platform's client app (false) or its web page (true) for signing in; both end alike here. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for a user's profile: the given account, or the signed-in one when account is null.
     */
    public void showUser(final String account) {
        final PlatformActionListener l = listener;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                String id = account != null ? account : db.getUserId();
                if (id == null) {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(getName() + ": no account signed in"));
                    return;
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", id);
                // The result holds only the id here, whereas the SDK's result carries the
                // platform's profile fields.
                l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    /**
     * Shares the given content. It fails when there is nothing to share or the local image does
     * not exist.
     */
    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if (params != null) {
            res.putAll(params.values);
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (res.size() == (res.containsKey("shareType") ? 1 : 0)) {
                    l.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException(getName() + ": nothing to share"));
                    return;
                }
                Object imagePath = res.get("imagePath");
                if (imagePath != null && !new File((String) imagePath).isFile()) {
                    l.onError(Platform.this, ACTION_SHARE, new FileNotFoundException((String) imagePath));
                    return;
                }
                // onCancel is never called here, while the SDK calls it when the user backs out of
                // sharing or signing in.
                l.onComplete(Platform.this, ACTION_SHARE, res);
            }
        });
    }

    private void runInBackground(Runnable action) {
        new Thread(action, "ShareSDK-" + getName()).start();
    }

    /**
     * The content of a share; only the values that were set are kept.
     */
    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        private void set(String key, Object value) {
            if (value != null) {
                values.put(key, value);
            } else {
                values.remove(key);
            }
        }

        public void setShareType(int shareType) {
            set("shareType", shareType);
        }

        public void setTitle(String title) {
            set("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            set("titleUrl", titleUrl);
        }

        public void setText(String text) {
            set("text", text);
        }

        public void setUrl(String url) {
            set("url", url);
        }

        public void setImageUrl(String imageUrl) {
            set("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            set("imagePath", imagePath);
        }
    }
}
