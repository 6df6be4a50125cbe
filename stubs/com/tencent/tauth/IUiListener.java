/* Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect; not in the registry): a sign-in stand-in. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
