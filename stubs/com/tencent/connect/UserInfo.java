/* Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect; not in the registry): a sign-in stand-in. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * getUserInfo answers with the profile a test has set for a signed-in token, else onError.
 */
public class UserInfo {
	private static JSONObject profile;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public static void answerWith(JSONObject answer) {
		profile = answer;
	}

	/**
	 * Answers at once; the QQ SDK answers after a network fetch.
	 */
	public void getUserInfo(IUiListener listener) {
		if (profile != null && token.getAccessToken() != null) {
			listener.onComplete(profile);
		} else {
			listener.onError(new UiError(-1, "no user info", token.getOpenId()));
		}
	}
}
