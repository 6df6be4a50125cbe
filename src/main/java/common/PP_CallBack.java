/*
 * Groups two callback interfaces: one for login success or failure messages, one for an
 * install/bind flag.
 */
package common;

public class PP_CallBack {
	public static interface installQQorWX{
		public void install(boolean isBind);
	}
	public static interface PPCallBack{
		public void onSuccess(String callback);
		public void onFailure(String error);
	}

}
