/*
 * Receives WeChat payment results. On creation or a new intent it hands the intent to a WeChat API
 * object registered with PPUtils.WX_APPID, which calls back onResp. Pay responses show a toast for
 * success, cancel or error and then close the activity. Only success reports a purchase event,
 * built from PP_payMethod's static payment fields.
 */
package com.dalvitor.jlssc.offical.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.dalvitor.jlssc.offical.PP_payMethod;
import com.dalvitor.jlssc.offical.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import utils.PPUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wx_api; 
    /**
     * Static, so the last result text outlives this activity instance.
     */
    static String hint="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		this.setContentView(R.layout.main_wx);			
		
		wx_api = WXAPIFactory.createWXAPI(this,PPUtils.WX_APPID);	
		wx_api.handleIntent(getIntent(), this);		
	}
	@Override  
    protected void onNewIntent(Intent intent) {  
      
        super.onNewIntent(intent);  
        // Replacing the stored intent keeps getIntent in step with the intent being handled.
        this.setIntent(intent);  
          
        wx_api.handleIntent(intent, this);  
    } 
	
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private void back() {
		finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {			
		
		// Responses of any other type are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				hint = "支付成功";				
				
				// Reports one item paid by "wechat" in "¥", with title, product id and amount read
				// from PP_payMethod as they stand when the result arrives.
				GameReportHelper.onEventPurchase("Recharge", PP_payMethod.paytitle,PP_payMethod.payproductid,1,"wechat","¥", true, PP_payMethod.paymoney);				
				Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();				
				back();
				
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				hint = "支付已取消";
				Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();		
				back();
				break;
			// A communication error falls through to the same generic error path as any unlisted
			// code.
			case BaseResp.ErrCode.ERR_COMM:
			default:
				hint = "支付错误";				
				Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();	
				back();
				break;
			}			
		}		
	}
}
