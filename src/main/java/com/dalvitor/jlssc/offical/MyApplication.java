/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that, and exit kills the whole process.
 */
package com.dalvitor.jlssc.offical;

import android.app.Application;
import android.os.Process;

public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Ends the app by killing its process.
	 */
	public void exit() {
		Process.killProcess(Process.myPid());
	}
}
