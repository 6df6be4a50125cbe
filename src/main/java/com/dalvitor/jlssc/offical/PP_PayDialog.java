/*
 * Shows a modal pay dialog with a product title and its price in yuan. The WeChat button passes
 * the stored order data to PP_payMethod.wxPay and closes the dialog. Cancel only closes it, so no
 * order is requested.
 */
package com.dalvitor.jlssc.offical;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 支付弹框：显示商品和价格，微信支付或取消
 */
public class PP_PayDialog extends Dialog {
	Activity activity;
	String params, title, productId;
	int money;

	public PP_PayDialog(Activity activity, String params, String title, int money, int tag, String productId) {
		super(activity, R.style.PPUtilsDialog);
		this.activity = activity;
		this.params = params;
		this.title = title;
		this.money = money;
		this.productId = productId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key and outside taps do nothing; only the two buttons close
		// it.
		this.setCancelable(false);
		this.setContentView(R.layout.pp_pay);
		((TextView) findViewById(R.id.pp_pay_title)).setText(title);
		((TextView) findViewById(R.id.pp_pay_money)).setText(money + "元");
		Button wx = (Button) findViewById(R.id.pp_pay_wx);
		Button cancel = (Button) findViewById(R.id.pp_pay_cancel);
		wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// wxPay does its network work on its own thread and returns at once, so the dialog
				// closes without waiting for the order.
				PP_payMethod.wxPay(activity, params, title, money, productId);
				PP_PayDialog.this.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PP_PayDialog.this.dismiss();
			}
		});
	}
}
