/*
 * Stand-in for Umeng's OnlineConfigAgent (not in the registry): the online parameters come from a
 * local store, the SharedPreferences named STORE.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	public static final String STORE = "umeng_online_config";
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	/** The online parameter named key, "" when unset. */
	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, "");
	}
}
