package com.dalvitor.jlssc.offical;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Date;

import common.Http;
import common.MD5;
import constant.PPLoginUtils;
import utils.PPUtils;
import utils.WebUtil;

/**
 * The payment in progress, and the start of WeChat pay.
 */
public class PP_payMethod {
	/** Set when a payment starts, so they still describe it when WXPayEntryActivity gets its result. */
	public static String paytitle = "";
	public static String payproductid = "";
	public static int paymoney = 0;

	/**
	 * Asks the game's service for a WeChat order (price in fen, params as its extra data) and sends
	 * the PayReq built from the answer.
	 */
	public static void wxPay(final Activity activity, String params, String title, int money, String productId) {
		paytitle = title;
		payproductid = productId;
		paymoney = money;

		long ts = new Date().getTime();
		String orderId = UtilTool.getRandomUUID();
		// Fen for the server: 648 yuan gives 64800. The int overflows above 21474836 yuan.
		int totalFee = money * 100;
		// This is the MD5 input, with the keys in alphabetical order. The server must rebuild the
		// same string, so every value here has to match the url. appKey is only hashed, never
		// sent.
		String secret = "appKey=" + PPLoginUtils.getAppKey() + "&extra=" + params
				+ "&method=wxOrder" + "&op=userop" + "&orderId=" + orderId
				+ "&productId=" + productId + "&totalFee=" + totalFee + "&ts=" + ts;
		// Values are appended as they are, with no URL encoding, and the secret hashes the same
		// raw values.
		final String url = Http.WxOrder + "orderId=" + orderId + "&productId=" + productId
				+ "&totalFee=" + totalFee + "&extra=" + params + "&ts=" + ts
				+ "&secret=" + MD5.getMD5(secret);

		new Thread(new Runnable() {
			public void run() {
				try {
					// 5000 ms applies to connecting and to each read.
					JSONObject object = new JSONObject(WebUtil.postData(url, 5 * 1000));
					final JSONObject data = object.optJSONObject("data");
					// A missing errorCode reads as 0, so a reply counts as success only if it also
					// has a "data" object. Every failure, network ones included, ends in the same
					// toast.
					if (object.optInt("errorCode") != 0 || data == null) {
						throw new Exception(object.optString("errorMessage"));
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							PayReq req = new PayReq();
							// Fields missing from data become "" through optString.
							req.appId = PPUtils.WX_APPID;
							req.partnerId = data.optString("partnerid");
							req.prepayId = data.optString("prepayid");
							req.packageValue = data.optString("package");
							req.nonceStr = data.optString("noncestr");
							req.timeStamp = data.optString("timestamp");
							req.sign = data.optString("sign");
							IWXAPI api = WXAPIFactory.createWXAPI(activity, PPUtils.WX_APPID);
							api.sendReq(req);
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "下单失败，请确认网络连接。", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
