/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen WeChat opens in this app. It reads WeChat's request from the starting intent, hands
 * it to the matching method and closes.
 */
public class WechatHandlerActivity extends Activity {

    /** WeChat's request kinds, in the extra "_wxapi_command_type". */
    private static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    private static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            WXMediaMessage msg = new WXMediaMessage();
            String extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
            if (extInfo != null) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = extInfo;
                msg.mediaObject = obj;
            }
            int command = intent.getIntExtra("_wxapi_command_type", 0);
            if (command == COMMAND_GETMESSAGE_FROM_WX) {
                onGetMessageFromWXReq(msg);
            } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    /** WeChat asks this app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat hands this app a message to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
