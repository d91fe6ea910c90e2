/*
 * Stand-in for ShareSDK (Mob's sign-in and share SDK), which is not available here.
 * Only the members the app calls.
 */
package cn.sharesdk.wechat.utils;

/**
 * An app message from WeChat: extInfo is the text the sending app attached.
 */
public class WXAppExtendObject {

    public String extInfo;
}
