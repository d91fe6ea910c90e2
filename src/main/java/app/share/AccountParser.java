/*
 * Turns the user-info map returned by a third-party login into an OtherAccount, dispatching on the
 * platform name. Each platform reads its own keys from the map. A missing required key makes
 * toString() throw NullPointerException, which is caught and rethrown as a generic Exception with
 * a fixed message. @SneakyThrows lets the QQ, Twitter and Wechat parsers throw that checked
 * Exception without declaring it.
 */
package app.share;

import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Set;

import lombok.SneakyThrows;

public class AccountParser {
	
	/**
	 * pt is matched against each platform's NAME constant. Any other name returns null, and a null
	 * pt throws NullPointerException. qqUserId is passed on only to parseQq.
	 */
	public static OtherAccount parseAccount(String pt, String qqUserId, HashMap<String, Object> rs) throws Exception{
		
		if(pt.equals(QQ.NAME)){
			return parseQq(pt, rs, qqUserId);
		}else if(pt.equals(Wechat.NAME)){
			return parseWechat(pt, rs);
		}else if(pt.equals(Facebook.NAME)){
            return parseFacebook(pt, rs);
		}else if(pt.equals(Twitter.NAME)){
            return parseTwitter(pt, rs);
		}

        return null;
	}

    public static OtherAccount parseFacebook(String pt, HashMap<String, Object> rs) throws Exception {

        String photo = "";
        String id = "";
        String name = "";
        // "mf" is the value kept when gender is absent or unrecognised.
        String gender = "mf";

        OtherAccount account = new OtherAccount();

        Log.i("facebook", "parseFacebook: facebook登录 = " + rs.toString());
        try {
            HashMap picture = null;
            HashMap data = null;
            try {
                // The photo lookup has its own catch, so a missing picture.data.url leaves photo
                // as "" without failing the parse.
                picture = (HashMap) rs.get("picture");
                data = (HashMap) picture.get("data");
                photo = data.get("url").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // id and name are required; if either is missing, the outer catch turns the error into
            // the generic exception.
            id = rs.get("id").toString();
            name = rs.get("name").toString();
            // 未识别的性别保持为"mf"
            String rawGender = "mf";
            try {
                // For example, "female" maps to "f", "male" maps to "m", and "other" keeps "mf". A
                // missing key throws NullPointerException in toString, and the catch assigns
                // rawGender, which is still "mf".
                rawGender = rs.get("gender").toString();
                if(rawGender != null && rawGender.equals("female")) {
                    gender = "f";
                }
                else if(rawGender != null && rawGender.equals("male")) {
                    gender = "m";
                }
            } catch (Exception e) {
                e.printStackTrace();
                gender = rawGender;
            }

            account.setUserId(id);
            account.setUserName(name);
            account.setGender(gender);
            account.setHeadImg(photo);
            account.setOtherType(Facebook.NAME);


        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }

        return account;

    }

    @SneakyThrows
    public static OtherAccount parseQq(String pt, HashMap<String, Object> rs, String qqUserId){

		OtherAccount account = null;

		String photo = "";
		// The QQ user id comes from the caller, not from the map.
		String id = qqUserId;
		String nickname = "";
		String gender = "female";

		account = new OtherAccount();
		try {

			Set<String> key = rs.keySet();
			for(String str : key){
				System.out.println("qq parse:" + str + ":" + rs.get(str));
			}

			nickname = rs.get("nickname").toString();
			//qq大图片
			photo = rs.get("figureurl_qq_2").toString();
			gender = rs.get("gender").toString();
			// Only "男" maps to "1"; any other value maps to "0". This differs from the
			// "m"/"f"/"mf" codes that parseFacebook produces.
			gender = gender.equals("男") ? "1" : "0";

			account.setGender(gender);
			account.setUserId(id);
			account.setUserName(nickname);
			account.setHeadImg(photo);
			account.setOtherType("QQ");

		} catch (Exception e) {
			throw new Exception("第三方账户转为平台账户出错");
		}
		return account;
	}

    @SneakyThrows
    public static OtherAccount parseTwitter(String pt, HashMap<String, Object> rs){

        OtherAccount account = null;

        account = new OtherAccount();
        try {

            Set<String> key = rs.keySet();
            for(String str : key){
                System.out.println("Twitter parse:" + str + ":" + rs.get(str));
            }

            // All four keys, including location, must be present and non-null, or the whole parse
            // fails. Gender is always set to "1".
            String id = rs.get("id").toString();
            String photo = rs.get("profile_image_url").toString();
            String name = rs.get("name").toString();
            String country = rs.get("location").toString();

            account.setUserId(id);
            account.setUserName(name);
            account.setGender("1");
            account.setHeadImg(photo);
            account.setOtherType(Twitter.NAME);
            account.setCountry(country);

        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
        return account;
    }

	@SneakyThrows
	public static OtherAccount parseWechat(String pt, HashMap<String, Object> rs){

		OtherAccount account = null;

		String photo = "";
		String id = "";
		String nickname = "";
		String gender = "1";

		account = new OtherAccount();
		try {

			Set<String> key = rs.keySet();
			for(String str : key){
				System.out.println("wechat parse:" + str + ":" + rs.get(str));
			}

			// openid serves as both userId and openId. unionid is required, so a map without it
			// fails the parse.
			id = rs.get("openid").toString();
			String unionid = rs.get("unionid").toString();
			nickname = rs.get("nickname").toString();
			photo = rs.get("headimgurl").toString();
			gender = rs.get("sex").toString();
			// "1" stays "1"; every other sex value, such as "2" or "0", becomes "0".
			gender = gender.equals("1") ? "1" : "0";

			account.setGender(gender);
			account.setUserId(id);
            account.setOpenId(id);
            account.setUnionId(unionid);
			account.setUserName(nickname);
			account.setHeadImg(photo);
			account.setOtherType("Wechat");

		} catch (Exception e) {
			throw new Exception("第三方账户转为平台账户出错");
		}
		return account;
	}
}
