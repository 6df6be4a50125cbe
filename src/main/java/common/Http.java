/*
 * Holds the endpoint strings for the login service and the WeChat OAuth API. Each login-service
 * entry is the base URL plus a method query parameter and a trailing ampersand, so callers append
 * further key=value pairs.
 */
package common;

public class Http {
	/**
	 * These fields are not final, and the derived strings are built once when the class loads.
	 * Reassigning URL later does not change FastLogin, Register and the others.
	 */
	public static String URL = "https://login.gamesvc.example/loginService/api.php?op=userop&";
	public static String FastLogin = URL+"method=fastLogin&";
	public static String Register = URL+"method=register&";
	public static String Login = URL+"method=login&";
	public static String GetCode = URL+"method=fetchSmsCode&";
	public static String BindMobile = URL+"method=bindMobile&";
	public static String WxOrder = URL+"method=wxOrder&";

	public static String GetWxToken = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	public static String RefreshToken = "https://api.weixin.qq.com/sns/oauth2/refresh_token?grant_type=refresh_token&";
	public static String CheckWxToken = "https://api.weixin.qq.com/sns/auth?";
	public static String GetWxInfo = "https://api.weixin.qq.com/sns/userinfo?";
}
