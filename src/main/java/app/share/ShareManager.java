/*
 * Wraps ShareSDK for login and sharing on Facebook, QQ, Sina Weibo, Twitter and Wechat. The
 * authorize methods discard any valid stored authorization and then call authorize, which bridges
 * ShareSDK's PlatformActionListener to a ShareCallback and requests the user profile. The share
 * methods copy fields from the app's ShareParams into platform-specific parameters, register the
 * listener through bindShareListener, and then call share. Results arrive asynchronously through
 * the callback; the returned Platform is the same instance that was acted on. The manager holds no
 * fields, so one instance can serve any number of calls.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareManager {

	public ShareManager(Context context) {
		super();
	}

	/**
	 * callback must be non-null, because onStart is called directly. Each listener event is
	 * forwarded to the matching callback method and then to onFinish, so every outcome ends with
	 * onFinish.
	 */
	private Platform authorize(Platform plat, final ShareCallback callback) {
		callback.onStart();
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform plat, int action, Throwable t) {
				Log.d("ShareSDK", "onComplete ---->  登录失败" + t.toString() + ",i=" + action);
				callback.onError(plat, action, t);
				callback.onFinish();
			}

			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				Log.d("ShareSDK", "onComplete ---->  登录成功");
				callback.onComplete(plat, action, res);
				callback.onFinish();
			}

			public void onCancel(Platform plat, int action) {
				Log.d("ShareSDK", "onComplete ---->  登录取消");
				callback.onCancel(plat, action);
				callback.onFinish();
			}
		});
		// showUser(null) asks for the current user's profile, which triggers sign-in when there is
		// no stored authorization. The profile map arrives in onComplete.
		plat.showUser(null);
		return plat;
	}

	/**
	 * Same bridging as authorize, but a null listener returns early: onStart is not called and no
	 * listener is registered on p.
	 */
	private void bindShareListener(Platform p, final ShareCallback listener) {
		if (listener == null) {
			return;
		}

		listener.onStart();
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.d("ShareSDK", "onComplete ---->  分享失败" + throwable.toString());
				listener.onError(platform, i, throwable);
				listener.onFinish();
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.d("ShareSDK", "onComplete ---->  分享成功");
				listener.onComplete(platform, i, hashMap);
				listener.onFinish();
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.d("ShareSDK", "onComplete ---->  分享取消");
				listener.onCancel(platform, i);
				listener.onFinish();
			}
		});

	}

	public Platform authorizeFacebook(final ShareCallback callback) {
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		// removeAccount(true) drops the stored authorization, so the user must sign in again on
		// every login.
		if (facebook.isAuthValid()) {
			facebook.removeAccount(true);
		}
		// Facebook is the only platform here set with SSOSetting(true); QQ, Weibo and Twitter pass
		// false, and Wechat does not call it.
		facebook.SSOSetting(true);
		authorize(facebook, callback);
		return facebook;
    }

    public Platform shareFacebook(ShareParams shareParams, ShareCallback callback){

        Facebook.ShareParams sp = new Facebook.ShareParams();
        sp.setShareType(shareParams.getShareType());

        // Facebook receives the title as its text; the text field of shareParams is not used here.
        sp.setText(shareParams.getTitle());
        //分享链接
        sp.setUrl(shareParams.getUrl());
        // The image URL is set only when it is non-empty, so an empty one leaves the parameter
        // unset.
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        bindShareListener(facebook, callback);

        facebook.share(sp); //进行分享,触发分享监听
        return facebook;
	}

    public Platform authorizeQq(final ShareCallback callback) {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if(qq.isAuthValid()){
            qq.removeAccount(true);
        }
        qq.SSOSetting(false);
        authorize(qq, callback);
        return qq;
    }

    public Platform shareQq(ShareParams shareParams, ShareCallback callback){
        // QQ gets title, titleUrl and text, with no share type set. The network image URL and the
        // local image path can both be set.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getTitleUrl());

        sp.setText(shareParams.getText());

        //设置分享图片网络地址
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        //本地图片地址
        if(!TextUtils.isEmpty(shareParams.getImagePath())){
            sp.setImagePath(shareParams.getImagePath());
        }

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        bindShareListener(qq, callback);

        qq.share(sp); //进行分享,触发分享监听
        return qq;
    }

    public Platform authorizeSinaWeibo(final ShareCallback callback) {

        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        if(sina.isAuthValid()){
            sina.removeAccount(true);
        }
        sina.SSOSetting(false);
        authorize(sina, callback);
        return sina;
    }

    public Platform shareSinaWeibo(ShareParams shareParams, final ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享的内容类型
        sp.setShareType(shareParams.getShareType());
        // The text is the title and url joined by a space; for example, title "Hi" and url "u"
        // give "Hi u". A null url appears as the word null.
        sp.setText(shareParams.getTitle() + " " + shareParams.getUrl());

        //设置分享图片网络地址
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        //本地图片地址
        if(!TextUtils.isEmpty(shareParams.getImagePath())){
            sp.setImagePath(shareParams.getImagePath());
        }

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(false);
        bindShareListener(weibo, callback);
        // The stored authorization is removed right before sharing, after the listener is bound,
        // so every Weibo share goes through a fresh sign-in.
        if(weibo.isAuthValid()){
            weibo.removeAccount(true);
        }
        weibo.share(sp); //进行分享,触发分享监听

        return weibo;
    }

    public Platform authorizeTwitter(final ShareCallback callback) {
        Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
        if(twitter.isAuthValid()){
            twitter.removeAccount(true);
        }
        twitter.SSOSetting(false);
        authorize(twitter, callback);
        return twitter;
    }

    public Platform shareTwitter(ShareParams shareParams, ShareCallback callback) {
        Twitter.ShareParams sp = new Twitter.ShareParams();
        //设置分享的内容类型
        sp.setShareType(shareParams.getShareType());
        // Twitter gets only the share type, the text and the images; title and url are not sent.
        sp.setText(shareParams.getText());

        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        //本地图片地址
        if(!TextUtils.isEmpty(shareParams.getImagePath())){
            sp.setImagePath(shareParams.getImagePath());
        }

        Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
        bindShareListener(twitter, callback);
        twitter.share(sp); //进行分享,触发分享监听

        return twitter;
    }



    /**
     * Wechat gets no SSOSetting call, unlike the other authorize methods.
     */
    public Platform authorizeWechat(final ShareCallback callback) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if(wechat.isAuthValid()){
            wechat.removeAccount(true);
        }
        authorize(wechat, callback);
        return wechat;
    }

    public Platform shareWechat(ShareParams shareParams, ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Wechat friends get the share type, title, text, url and both image sources.
        sp.setShareType(shareParams.getShareType());
        sp.setTitle(shareParams.getTitle());
        sp.setText(shareParams.getText());
        //分享链接
        sp.setUrl(shareParams.getUrl());
        //设置分享图片网络地址
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        //本地图片地址
        if(!TextUtils.isEmpty(shareParams.getImagePath())){
            sp.setImagePath(shareParams.getImagePath());
        }

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        bindShareListener(wechat, callback);
        wechat.share(sp); //进行分享,触发分享监听
        return wechat;
    }

    public Platform shareWechatMoments(ShareParams shareParams, ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(shareParams.getShareType());
        sp.setTitle(shareParams.getTitle());
        sp.setText(shareParams.getText());
        sp.setUrl(shareParams.getUrl());

        //设置分享图片网络地址
        if(!TextUtils.isEmpty(shareParams.getImageUrl())){
            sp.setImageUrl(shareParams.getImageUrl());
        }

        //本地图片地址
        if(!TextUtils.isEmpty(shareParams.getImagePath())){
            sp.setImagePath(shareParams.getImagePath());
        }

        // The parameters are built the same way as in shareWechat; only the target platform
        // differs, WechatMoments instead of Wechat.
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        bindShareListener(moments, callback);

        moments.share(sp); //进行分享,触发分享监听
        return moments;
    }

}
