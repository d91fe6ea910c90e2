/*
 * Runs posted Runnables about 16 ms later on the thread whose looper the shared handler is bound
 * to.
 */
package com.ralvomex.zhipao.core.widget;

import android.os.Handler;
import android.os.Message;

/**用于分发UI线程任务
 *
 */
public class RunnableDispatcher {
    /**
     * Bound to the looper of the thread that first loads this class.
     */
    private static final Handler handler = new DispatchHandler();

    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = r;
        RunnableDispatcher.handler.sendMessageDelayed(msg, 16);
    }

    private static class DispatchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1000 && msg.obj != null) {
                ((Runnable)msg.obj).run();
            }
        }

    }
}
