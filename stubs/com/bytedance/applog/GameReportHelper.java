/* Stand-in for the analytics SDK's GameReportHelper (not in the registry): logs each event it is given. */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
	public static final String TAG = "GameReportHelper";

	public static void onEventRegister(String method, boolean isSuccess) {
		Log.i(TAG, "register method=" + method + " success=" + isSuccess);
	}

	public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
			String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		Log.i(TAG, "purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number="
				+ contentNumber + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess
				+ " amount=" + currencyAmount);
	}
}
