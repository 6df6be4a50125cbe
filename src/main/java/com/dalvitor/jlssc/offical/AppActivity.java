/*
 * Starts the game's channel SDK and serves the requests that JniHelper posts to mHandler. onCreate
 * stores the activity in sContext, registers the handler, fills JniHelper's package fields, then
 * creates SDK_offical and passes it every lifecycle call that follows. Each message's what code
 * selects an action: a purchase, exit, toast, link, store page, screen orientation, login or
 * account change. Login and logout share loginCallBack, so the result of either ends up in
 * JniHelper.
 */
package com.dalvitor.jlssc.offical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalvitor.jni.JniHelper;

import common.PP_CallBack;
import constant.PPLoginUtils;

/**
 * The launcher activity: starts the SDK and serves the messages JniHelper posts.
 */
public class AppActivity extends Activity {
	/**
	 * Static, so it holds the most recently created AppActivity.
	 */
	public static Context sContext;
	private SDK_offical sdk;

	/**
	 * On success the uid goes to JniHelper.PPUid and PPCheck turns true. On failure the error is
	 * only logged under the tag "AppActivity", and both fields keep their values.
	 */
	private final PP_CallBack.PPCallBack loginCallBack = new PP_CallBack.PPCallBack() {
		@Override
		public void onSuccess(String uid) {
			JniHelper.PPUid = uid;
			JniHelper.PPCheck = true;
		}

		@Override
		public void onFailure(String error) {
			Log.w("AppActivity", "login failed: " + error);
		}
	};

	/**
	 * A Handler built with no Looper binds to the constructing thread, which is the main thread
	 * for an activity. So queued messages run only after onCreate returns and sdk is set.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JniHelper.IAP:
				// arg1 carries the purchase tier, which goes to the SDK unchanged.
				sdk.IAP(msg.arg1);
				break;
			case JniHelper.ExitApp:
				sdk.ExitApp();
				break;
			case JniHelper.ToastMsg:
				// Toast text and URLs both come from the message Bundle under the key "msg".
				Toast.makeText(AppActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case JniHelper.OpenUrl:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getData().getString("msg"))));
				break;
			case JniHelper.RateMe:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				break;
			case JniHelper.Landscape:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case JniHelper.Portrait:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case JniHelper.LoginAlert:
				PPLoginUtils.showLoginView(AppActivity.this, loginCallBack);
				break;
			case JniHelper.ChangeAccount:
				PPLoginUtils.logout(AppActivity.this, loginCallBack);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// The handler is registered before the SDK exists, so JniHelper can already post messages
		// during SDK init.
		JniHelper.init(mHandler);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			JniHelper.PackageName = info.packageName;
			JniHelper.VersionName = info.versionName;
			// If the package lookup throws, these fields keep whatever values they held before.
			JniHelper.VersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sdk = new SDK_offical();
		// mainActivity is assigned before sdkInit, so it is already available during init.
		sdk.mainActivity = this;
		sdk.sdkInit(savedInstanceState);
		PPLoginUtils.init("YOUR_PP_APPKEY", PPLoginUtils.getGname());
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy();
	}
}
