/*
 * Abstract hooks a channel SDK implements for AppActivity, which sets mainActivity, calls sdkInit
 * from onCreate, passes on its lifecycle calls, and sends handler messages to ExitApp and IAP.
 */
package com.dalvitor.jlssc.offical;

import android.app.Activity;
import android.os.Bundle;

/**
 * The hooks every channel SDK gives AppActivity.
 */
public abstract class SDKBase {
	public Activity mainActivity;

	public abstract void sdkInit(Bundle savedInstanceState);
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
	public abstract void doLogin();
	public abstract void ExitApp();
	public abstract void IAP(int tag);
}
