/*
 * Holds static login and payment settings and routes callers to the right dialog or to the payment
 * SDK. init must run before showLoginView, which otherwise shows only a toast; after that a bind
 * dialog or a login dialog appears depending on the bind check. changeUser and logout pick the
 * dialog from the stored user state. pay stores the context, prepends the partner prefix, and
 * hands off to IAP. IAP signs the order, runs PayTask on a worker thread and posts the result to
 * mHandler, which shows toasts using the stored context.
 */
package constant;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import common.PP_CallBack;

import view.PP_BindDialog;
import view.PP_LoginDialog;
import view.PP_OtherLoginDialog;

public class PPLoginUtils {
	/**
	 * Set only by pay and read by mHandler, so payment toasts appear in the context of the latest
	 * pay call.
	 */
	public static Context context;
	/** 用于区分第一次登陆或切换用户 */
	public static boolean LOGOUT = false;
	public static String MODE_FAST = "0";
	public static String MODE_GENERAL = "1";
	public static String MODE_PHONE = "2";
	/**
	 * 是否初始化
	 */
	public static boolean isInit = false;

	/**
	 * 平台index
	 */
	public static String appKey = "";
	/** 手机登录 */
	public static String phone = "";
	/** 用户名 */
	public static String userStr = "";
	/*** 密码 */
	public static String passStr = "";
	/**
	 * 游戏标识
	 */
	public static String gname = "1001";

	/**
	 * 设置userstate保存名称
	 */
	public static String saveName = "DalviTor_data";

	public static int getMode() {
		return mode;
	}

	/**
	 * Changes only the int mode field; the MODE_ string constants above are separate and are not
	 * touched here.
	 */
	public static void setMode(int mode) {
		PPLoginUtils.mode = mode;
	}

	/**
	 * 登陆模式 0一键登陆，1普通登陆, 2手机登陆 默认为一键登陆
	 */
	public static int mode = 0;
	/**
	 * 是否自动登陆 默认true
	 */
	public static boolean AutoLogin = true;

	public static void autoLogin(boolean enabled) {
		AutoLogin = enabled;
	}

	public static void showLoginView(Context context,
			PP_CallBack.PPCallBack iDialogListener) {
		if (!isInit) {
			// Neither dialog is shown and the listener is not called until init has set isInit.
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		} else {
			// A false bind result sends the user to the bind dialog, which gets the id from
			// api.getId.
			if (!api.userBind(context)) {
				// 绑定手机
				new PP_BindDialog(context, api.getId(context), iDialogListener)
						.show();
			} else {
				// 登陆界面
				new PP_LoginDialog(context, iDialogListener).show();
			}
		}
	}

	public static void changeUser(Context context,
			PP_CallBack.PPCallBack iDialogListener) {
		// This local mode shadows the static field; comparing the Integer with 2 unboxes it, so a
		// null state throws NullPointerException.
		Integer mode = api.getUserState(context);
		if (mode == 2) {
			new PP_OtherLoginDialog(context, iDialogListener).show();
		} else {
			new PP_LoginDialog(context, iDialogListener).show();
		}
	}

	// 初始化信息appKey gname
	public static void init(String KEY, String GAME) {
		appKey = KEY; // 平台index
		gname = GAME; // 游戏标识
		// Set last, after appKey and gname are stored, so that showLoginView can go on to the
		// dialogs.
		isInit = true;
	}

	public static String getSaveName() {
		return saveName;
	}

	public static String getGname() {
		return gname;
	}

	public static void setGname(String gname) {
		PPLoginUtils.gname = gname;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String appKey) {
		PPLoginUtils.appKey = appKey;
	}

	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	/**
	 * Prefix joined in front of every order string in pay; for example, orderInfo "a=1" becomes
	 * this prefix followed directly by "a=1".
	 */
	public static String str = "partner=" + "\"YOUR_PARTNER_ID\"&"
			+ "seller_id=" + "\"" + "seller@shop.example" + "\"&";

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public static void pay(String orderInfo, Context context) {
		PPLoginUtils.context = context;
		String info = str + orderInfo;
		IAP(info, context);
	}

	/**
	 * 对订单信息签名
	 * 
	 */
	private static String sign(String content) {
		return SignUtils.sign(content, "");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private static String getSignType() {
		return "sign_type=" + "\"RSA\"";
	}

	/**
	 * 直接调用支付功能
	 * 
	 * @param xPartnerInfo 订单信息
	 * @param context
	 */

	public static void IAP(String xPartnerInfo, final Context context) {
		// 支付参数未配置时不发起支付
		if (TextUtils.isEmpty("")
				|| TextUtils.isEmpty("")
				|| TextUtils.isEmpty("")) {
			return;
		}

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = sign(xPartnerInfo);
		// Only the signature is URL-encoded, because it goes inside quotes in the parameter
		// string; if encoding throws, the raw signature is kept.
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = xPartnerInfo + "&sign=" + "\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Log.e("", result);
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// PayTask.pay blocks until it returns a result, so it runs off the calling thread, and the
		// result comes back through mHandler.
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * that thread must have a Looper, usually the main thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				Log.e("PPUtils.pay---返回码---", resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(context, "", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	public static void logout(Context context, PP_CallBack.PPCallBack callBack) {

		// Set before changeUser so the flag already marks a user switch, not a first login, when
		// the dialog opens.
		LOGOUT = true;
		changeUser(context, callBack);
	}

}
