/*
 * Static bridge between game code and the Android side. Calls that need UI work post a Message,
 * tagged with a code from the constants below, to the Handler given to init, so the work runs on
 * that Handler's thread. User, server and version values sit in public static fields that other
 * classes read, such as the ids SDK_offical.IAP puts in its order string. Server counts, statuses,
 * names and addresses come from online config parameters; numeric ones are parsed to int, with 0
 * as the fallback.
 */
package com.dalvitor.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvitor.jlssc.offical.AppActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class JniHelper{

	/**
	 * Null until init runs; every posting method calls obtainMessage on it, so init must come
	 * first or those calls throw NullPointerException.
	 */
	private static Handler mHandler;

	/**
	 * Selectors for SystemCall's nParam, kept apart from the Message codes.
	 */
	public final static int JniInvokeUrl = 0;
	public final static int JniChannelId = 1;
	public final static int JniChannelName = 2;
	
	/**
	 * Message codes start above 255, so IAP is 256, SetUserInfo 264, LoginAlert 271 and Login 272.
	 */
	public final static int BaseTag = 255;
	
	public final static int IAP = BaseTag+1;
	public final static int RateMe = BaseTag+2;
	public final static int ExitApp = BaseTag+3;
	
	public final static int ToastMsg = BaseTag+4;
	public final static int OpenUrl = BaseTag + 5;
	public final static int Landscape = BaseTag + 6;
	public final static int Portrait = BaseTag + 7;
	public final static int ChangeAccount = BaseTag + 8;
	public final static int SetUserInfo = BaseTag + 9;
	public final static int LoginAlert = BaseTag + 16;
	public final static int Login = BaseTag + 17;
	
	public static boolean PPCheck;
	public static String UserId; 
	public static String PPUid;
	public static String UserName;
	public static String UserServerName;
	public static String ServerId;
	public static String PackageName;
	public static String path;
	public static int UserLevel;
	public static int UserVIP;
	public static int UserBalance;
	public static int UserServerID;
	
	public static String ChannelId = "pp";
	
	public static String ServerAddr;
	public static String VersionName;
	public static int VersionCode;

	public static void init(Handler h){
		mHandler = h;		
	}
	public static String GetUID(){ 
		// Returns PPUid only while PPCheck is true, and an empty string otherwise.
		return PPCheck?PPUid:""; 
	}

	public static void InAppPurchase(int tier){
		Message msg = mHandler.obtainMessage();
		msg.what = IAP;
		msg.arg1 = tier;
		msg.sendToTarget();
	}
	public static void ToastInfo(String message){
		Message msg = mHandler.obtainMessage();
		msg.what = ToastMsg;		
		// The text rides in the message's data bundle under "msg", the same key SystemCall uses
		// for an OpenUrl target.
		msg.getData().putString("msg", message);
		msg.sendToTarget();
	}

	public static void OutputSysInfo(String message){
		System.out.println(message);
	}

	public static void ExitApp(){
		Message msg = mHandler.obtainMessage();
		msg.what = ExitApp;
		msg.sendToTarget();
	}

	public static void rateMe(){
		Message msg = mHandler.obtainMessage();
		msg.what = RateMe;
		msg.sendToTarget();
	}
	public static void changeToLandscape(){
		Message msg = mHandler.obtainMessage();
		msg.what = Landscape;
		msg.sendToTarget();
	}

	public static void changeToPortrait(){
		Message msg = mHandler.obtainMessage();
		msg.what = Portrait;
		msg.sendToTarget();
	}

	public static void changeAccount(){
    	// UserId is cleared before posting, so any order string built afterwards carries an empty
    	// user id until SetUserId runs again.
    	UserId = "";
    	
		Message msg = mHandler.obtainMessage();
		msg.what = ChangeAccount;
		msg.sendToTarget();
	}
	public static void loginAlert(){
    	UserId = "";
    	
		Message msg = mHandler.obtainMessage();
		msg.what = LoginAlert;
		msg.sendToTarget();
	}
    public static void SetUserId(String userid) {
		Log.v("JniHelper","SetUserId userid invoked");
    	UserId = userid;
    }
    
    public static void SetServerAddr(String serveraddr) {
    	ServerAddr = serveraddr;
    	System.out.println("serveraddr:"+ServerAddr);
    }
    
    public static void setServerId(String serverId)
    {
    	ServerId = serverId;
    }
    
    /**
     * Stores the user's details in the static fields, then posts SetUserInfo to the handler.
     */
    public static void SetUserData(String name, int level, int vip, int balance, String servername, int serverid) {
    	UserName = name;
    	UserLevel = level;
    	UserVIP = vip;
    	UserBalance = balance;
    	UserServerName = servername;
    	UserServerID = serverid;
    	
    	Message msg = mHandler.obtainMessage();
    	msg.what = SetUserInfo;
    	// Only the name goes into the bundle; level, VIP, balance and server stay in the static
    	// fields set above.
    	msg.getData().putString("username", UserName);
    	msg.sendToTarget();
    }
    
    public static int getServerNum()
    {
    	Log.i("JniHelper", "getServerNum  called");
    	String serverNum = OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, "servernum");    	
    	int svrNum = 0;
    	// Empty text skips parsing and returns 0. Null passes this check, but
    	// Integer.parseInt(null) throws NumberFormatException, which is caught, so null also gives
    	// 0, as does "abc"; "3" gives 3.
    	if (!"".equals(serverNum)) {
			try
			{
				svrNum = Integer.parseInt(serverNum);
			}
			catch(NumberFormatException e)
			{
				System.out.println("格式错误");
			}
		}
    	
    	return svrNum;
    }

	public static String getChannelID() {
		return ChannelId;
	}

	public static String getChannelName(){
		return "zfbandwx";
	}

	public static String SystemCall(int nParam, String strParam){
		String ret = "";
		// Selector 0 posts strParam as an OpenUrl message and returns ""; 1 returns ChannelId; 2
		// returns "pp"; any other value returns "".
		switch(nParam){
		case JniInvokeUrl:
		{
			Message msg = mHandler.obtainMessage();
			msg.what = OpenUrl;
			msg.getData().putString("msg", strParam);
			msg.sendToTarget();
			break;
		}
		case JniChannelId:
		{
			Log.i("SystemCall", "nParam = " + nParam + ", strParam = " + strParam + ", Id360 = " + ChannelId);
			ret = ChannelId;
			break;
		}
		case JniChannelName:
		{
			ret = "pp";
			break;
		}
		default:
			break;
		}

		return ret;		
	}
	
	public static int getServerStatus(int index)
	{		
		//获取服务器状态
		String strSvrStatus = OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, "serverstatus" + index);    
    	// Keys carry the index as a suffix, so index 2 reads "serverstatus2"; parsing matches
    	// getServerNum.
    	int serverStatus = 0;
    	if (!"".equals(strSvrStatus)) {
			try
			{
				serverStatus = Integer.parseInt(strSvrStatus);
			}
			catch(NumberFormatException e)
			{
				System.out.println("格式错误");
			}
		}
    	
		return serverStatus;
	}
	
	 public static int GetUmengIntValue(String param)
	 {
		 // Same parse rules as getServerNum, for any parameter name.
		 String retStrValue = OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, param);    
	     int retValue = 0;
	     if (!"".equals(retStrValue)) {
				try
				{
					retValue = Integer.parseInt(retStrValue);
				}
				catch(NumberFormatException e)
				{
					System.out.println("格式错误");
				}
			}		 
		 return retValue;
	 }
	 
	 public static String GetUmengStringValue(String param)
	 {
		 return OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, param);
	 }
	 
	public static String getServerName(int index)
	{
		// Index 1 reads "servername1", and the value is returned unparsed with no fallback;
		// getServerAddress does the same with "serveraddress".
		String svrName = OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, "servername" + index);    
    	Log.i("JniHelper", "server" + index + ", serverName = " + svrName);
		return svrName;
	}	
	
	public static String getServerAddress(int index)
	{
		String svrAddr = OnlineConfigAgent.getInstance().getConfigParams(AppActivity.sContext, "serveraddress" + index);    
    	Log.i("JniHelper", "server" + index + ", svrAddr = " + svrAddr);
		return svrAddr;
	}	
	
	public static String getVersion()
	{
		Log.i("JniHelper", "getVersion is invoked. VersionName = " + VersionName);
		return VersionName;
	}

}
