/*
 * Checks whether the device has an active network connection, optionally telling the user through
 * ToastUtil when it does not. Both public methods share hasActiveNetwork, which asks
 * ConnectivityManager for the active network.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络工具类：检测网络连接情况。
 *
 */
public class NetworkUtil {

    /**
     * 检测网络连接情况。
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        return hasActiveNetwork(context);
    }

    /**
     * 检测网络连接情况。
     * 如果无可用网络，会弹出Toast提示用户。
     *
     * @param context 上下文
     * @param msgId   没有网络时显示的Toast内容
     * @return true：有可用网络
     */
    public static boolean checkNetwork(Context context, int msgId) {
        boolean result = hasActiveNetwork(context);

        // The toast is shown only on failure; a true result is silent.
        if (!result) {
            showToast(context, msgId);
        }

        return result;
    }

    /**
     * 执行弹出Toast操作。
     *
     * @param context context
     * @param msgId   msgId
     */
    private static void showToast(Context context, int msgId) {
        // msgId must be a string resource id; getString throws Resources.NotFoundException
        // otherwise.
        String msg = context.getResources().getString(msgId);
        ToastUtil.showText(context, msg);
    }

    /**
     * 检测当前是否有可用的网络连接。
     *
     * @param context Context
     * @return boolean
     */
    private static boolean hasActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 当前网络：连接可用。
        boolean isAvailable = false;

        // getSystemService may return null, and getActiveNetworkInfo is null when no network is
        // active. Either case leaves the result false.
        if (connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null) {
            isAvailable = connectivityManager.getActiveNetworkInfo().isAvailable();
        }

        return isAvailable;
    }

}
