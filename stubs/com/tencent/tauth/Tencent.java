/* Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect; not in the registry): a sign-in stand-in. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * login answers its listener with the answer a test has set, else onCancel. The token keeps what
 * it is given.
 */
public class Tencent {
	private static JSONObject loginAnswer;
	private final QQToken token = new QQToken();

	public static void answerLoginWith(JSONObject answer) {
		loginAnswer = answer;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Answers at once and never opens QQ, unlike the QQ SDK.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		if (loginAnswer != null) {
			listener.onComplete(loginAnswer);
		} else {
			listener.onCancel();
		}
		return 0;
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}
}
