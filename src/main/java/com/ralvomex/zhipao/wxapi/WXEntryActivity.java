/*
 * Activity that receives WeChat requests through ShareSDK's handler base. A get-message request
 * relaunches this app, and a show-message request that carries app extension data shows that
 * data's extra info in a toast.
 */
package com.ralvomex.zhipao.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		//获取到WXMediaMessage这个参数，调用这个Activity的包名包类名拉起我们自己的应用

		Intent iLaunchMyself = getPackageManager().
				getLaunchIntentForPackage(getPackageName());
		// Uses the package's own launch intent, so the app opens at its launcher entry.
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// A missing message, or any other media type, is ignored.
		if (msg != null && msg.mediaObject != null
				&& msg.mediaObject instanceof WXAppExtendObject) {
			//如果满足条件我们就拿到WXAppExtendObject这个参数吐司出来
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
