/*
 * Holds a WeChat OAuth login result: openid, expiry, scope, refresh and access tokens, and
 * unionid. Only openid and access_token have getters, and no field has a setter.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 微信登录结果
 */

public class WeChatLoginModel {

	private String openid;
	private String expires_in;
	private String scope;
	private String refresh_token;
	private String access_token;
	private String unionid;

	public String getOpenid() {
		return openid;
	}

	public String getAccessToken() {
		return access_token;
	}

	@Override
	public String toString() {
		return "WeChatLoginModel{" +
				"openid='" + openid + '\'' +
				", expires_in='" + expires_in + '\'' +
				", scope='" + scope + '\'' +
				", refresh_token='" + refresh_token + '\'' +
				", access_token='" + access_token + '\'' +
				", unionid='" + unionid + '\'' +
				'}';
	}

}
