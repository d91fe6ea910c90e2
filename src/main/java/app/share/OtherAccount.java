/*
 * Holds a third-party account profile that is filled in by AccountParser and made Parcelable so it
 * can be passed between Android components. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order: userId, otherType, userName, country, city, province,
 * gender, headImg, qqUserId, unionId, openId. This differs from the declaration order, so any
 * added field must go into both methods at the same position.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 第三方账户信息
 */
public class OtherAccount implements Parcelable {

	/**
	 * For Wechat accounts this holds the same openid as openId.
	 */
	private String userId;
	private String openId;
	private String unionId; //微信返回的unionid
	private String otherType;
	private String userName;
	private String country;
	private String city;
	private String province;
	/**
	 * The encoding depends on the platform: "f", "m" or "mf" for Facebook; "1" or "0" for QQ and
	 * Wechat; always "1" for Twitter.
	 */
	private String gender;
	private String headImg;
	private String qqUserId;

	public String getGender() {
		return gender;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getOtherType() {
		return otherType;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserId() {
		return userId;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getUserName() {
		return userName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setOtherType(String otherType) {
		this.otherType = otherType;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "OtherAccount{" +
				"userId='" + userId + '\'' +
				", openId='" + openId + '\'' +
				", unionId='" + unionId + '\'' +
				", otherType='" + otherType + '\'' +
				", userName='" + userName + '\'' +
				", country='" + country + '\'' +
				", city='" + city + '\'' +
				", province='" + province + '\'' +
				", gender='" + gender + '\'' +
				", headImg='" + headImg + '\'' +
				", qqUserId='" + qqUserId + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		// Returning 0 says the parcel holds no file descriptors; all fields are strings.
		return 0;  // 返回当前对象的内容描述。如果含有文件描述符，返回1；否则返回0，几乎所有情况都返回0。
	}

	/**
	 * The read order must mirror writeToParcel one to one. A mismatch shifts every later value
	 * into the wrong field without raising any error.
	 */
	protected OtherAccount(Parcel in) {
		this.userId = in.readString();
		this.otherType = in.readString();
		this.userName = in.readString();
		this.country = in.readString();
		this.city = in.readString();
		this.province = in.readString();
		this.gender = in.readString();
		this.headImg = in.readString();
		this.qqUserId = in.readString();
		this.unionId = in.readString();
		this.openId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.otherType);
		dest.writeString(this.userName);
		dest.writeString(this.country);
		dest.writeString(this.city);
		dest.writeString(this.province);
		dest.writeString(this.gender);
		dest.writeString(this.headImg);
		dest.writeString(this.qqUserId);
		dest.writeString(this.unionId);
		dest.writeString(this.openId);
	}

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel and to size arrays during
	 * unparcelling.
	 */
	public static final Parcelable.Creator<OtherAccount> CREATOR = new Parcelable.Creator<OtherAccount>() {
		@Override
		public OtherAccount createFromParcel(Parcel source) {
			return new OtherAccount(source);  //使用这个parcel内容来创建对象
		}

		@Override
		public OtherAccount[] newArray(int size) {
			return new OtherAccount[size];
		}
	};

	/**
	 * Used by AccountParser; every field starts as null until a setter is called.
	 */
	public OtherAccount() {

	}
}
