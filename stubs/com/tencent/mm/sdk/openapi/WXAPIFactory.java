/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the registry has only the renamed opensdk): a sign-in and billing stand-in. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * WeChat is installed only where the package com.tencent.mm is. A PayReq is answered unpaid (user
 * cancel) by starting the app's wxapi.WXPayEntryActivity; only a test's call to answerNextPayWith
 * changes the next answer. A SendAuth.Req is left unanswered.
 */
public class WXAPIFactory {
	public static final String EXTRA_COMMAND = "wx_command_type";
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_PREPAY_ID = "wx_prepay_id";
	private static int nextPayAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static void answerNextPayWith(int errCode) {
		nextPayAnswer = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}

	private static class StandInWXAPI implements IWXAPI {
		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Checks only the package; WeChat's SDK also checks the installed version.
		 */
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		/**
		 * Never opens WeChat, unlike WeChat's SDK, which hands the request to the app.
		 */
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return true;
			}
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
			answer.putExtra(EXTRA_ERR_CODE, nextPayAnswer);
			answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			nextPayAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
			context.startActivity(answer);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_COMMAND)) {
				return false;
			}
			BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND, 0));
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}
}
