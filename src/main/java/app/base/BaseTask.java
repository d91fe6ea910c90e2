package app.base;

import app.log.DebugLog;

/**
 * Base of the app's background tasks: a log tag and debug output through DebugLog.
 */
public class BaseTask {

    protected String tag = getClass().getSimpleName();

    public boolean isDebug() {
        return DebugLog.isEnabled();
    }

    /** Writes a debug line; callers check isDebug() first. */
    protected void trace(String msg) {
        DebugLog.log(tag, msg);
    }

    /** Writes a debug line when this task has debug output on. */
    protected void log(String msg) {
        if (isDebug())
            DebugLog.log(tag, msg);
    }
}
