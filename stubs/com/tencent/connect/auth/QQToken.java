/* Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect; not in the registry): a sign-in stand-in. */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
