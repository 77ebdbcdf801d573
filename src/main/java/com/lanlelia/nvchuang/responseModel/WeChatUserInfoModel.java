/*
 * Holds the user fields of WeChat's sns/userinfo reply. There are getters only, and each returns
 * its field as it was filled.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 微信用户信息 (sns/userinfo)
 */

public class WeChatUserInfoModel {

	private String openid;
	private String nickname;
	/**
	 * sex is kept as a string. Nothing here maps its value.
	 */
	private String sex;
	private String province;
	private String city;
	private String country;
	private String headimgurl;
	/**
	 * openid is unique per app. unionid names the same WeChat user across the apps under one open
	 * platform account.
	 */
	private String unionid;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * The getter names are camelCase, while the fields keep the reply's all-lowercase keys.
	 */
	public String getHeadImgUrl() {
		return headimgurl;
	}

	public String getUnionId() {
		return unionid;
	}

}
