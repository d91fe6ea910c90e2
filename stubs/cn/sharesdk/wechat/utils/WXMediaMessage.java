/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.wechat.utils;

/**
 * A message from WeChat; mediaObject is its content (a WXAppExtendObject for app messages).
 */
public class WXMediaMessage {

    public Object mediaObject;
}
