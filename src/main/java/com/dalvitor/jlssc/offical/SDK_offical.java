/*
 * Supplies the SDKBase hooks used here. Init sets the WeChat credentials that the payment entry
 * activity reads later and reports a registration event under "pp". The lifecycle and login hooks
 * do nothing, and exit asks for confirmation first. IAP turns a tier tag into a price, a level and
 * a title, then opens a pay dialog whose order string comes from JniHelper's static user and
 * server ids.
 */
package com.dalvitor.jlssc.offical;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bytedance.applog.GameReportHelper;
import com.dalvitor.jni.JniHelper;

import utils.PPUtils;

public class SDK_offical extends SDKBase{
	private String balance = "";
	private String vip = "";
	private String level = "";
	private String username = "";
	private String userid = "";
	private String servername = "";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Titles for tags 0 to 5, in the same order as IAP's price chain, so tag 0 pairs this first
	 * title with 648.
	 */
	private final String[] purchaseTitle = {"6480元宝", "3280元宝", "1980元宝", "780元宝", "300元宝", "60元宝"};
	
	private final String TAG = "jlssc";
	private ProgressDialog mProgress = null; 
 	public SDK_offical() {
 		
	}
	
	@Override
	public void sdkInit(Bundle savedInstanceState) {
		
		// WXPayEntryActivity builds its WeChat API object from PPUtils.WX_APPID when it is
		// created, so these must be set before any WeChat payment result arrives.
		PPUtils.WX_APPID = "YOUR_WX_APPID";
		PPUtils.WX_APPSECRET = "YOUR_WX_APPSECRET";
		GameReportHelper.onEventRegister("pp",true);
	}
	
	@Override
	public void onResume() {
		
	}
	@Override
	public void onPause() {
		
	}
	@Override
	public void onStop() {
		
	}
	@Override
	public void onDestroy() {
		
	}
	@Override
	public void doLogin() {
	}
	@Override
	public void ExitApp() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	        builder.setTitle("退出确认");
	        builder.setMessage("确定退出金陵十三钗？");
	        
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					
				}
			});
	        
	        // Confirming closes the dialog first and then asks the application object to exit.
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	            @Override

	            public void onClick(DialogInterface dialog, int which) {
	            	
					dialog.dismiss();
					MyApplication.getInstance().exit();

	            }

	        });
		    builder.create().show();			//创建AlertDialog对象并显示
						
	}
	@Override
	public void IAP(int tag){
		// Unmatched tags leave money and moneyLevel at 0; for example tag 2 gives 198 at level 7,
		// and tag 101 gives 25 at level 1.
		int money=0;
		int moneyLevel=0;
		if(tag == 0) {money=648; moneyLevel=9;}		
		else if(tag == 1) {money=328; moneyLevel=8;}
		else if(tag == 2) {money=198; moneyLevel=7;}
		else if(tag == 3) {money=78; moneyLevel=6;}
		else if(tag == 4) {money=30; moneyLevel=5;}
		else if(tag == 5) {money=6; moneyLevel=4;}
		else if(tag == 101) {money=25; moneyLevel=1;}
		else if(tag == 102) {money=50; moneyLevel=2;}
		else if(tag == 103) {money=198; moneyLevel=3;}
		
		
		String Title="";
		// Tags below 100 index purchaseTitle directly; tags 101 to 103 pick a card title, and any
		// other tag of 100 or more keeps the empty title.
		if(tag<100) 
			Title=purchaseTitle[tag];
		else {
			if(tag==101) Title="月卡";
			else if(tag==102) Title="尊享卡";
			else if(tag==103) Title="终身卡";
			
		}
		// The order string is "userId:serverId:level", so user id 12, server id 3 and tag 2 give
		// "12:3:7".
		String params=JniHelper.UserId+":"+JniHelper.ServerId+":"+moneyLevel;		
		new PP_PayDialog(mainActivity,params, Title, money,tag,""+moneyLevel).show();
	}
}
