/*
 * Signs a user in by one of three routes: WeChat (type 1), QQ (type 2) or a server-issued guest id
 * (type 3). The result is kept in static fields and in one private SharedPreferences file.
 * setPPCallBack must run first because it stores the Context that every other method uses; it then
 * calls autoLogin, which replays the last saved type. WeChat and guest requests run on new threads
 * and post their JSON replies to mHandler, tagged with a message code. The handler's switch then
 * starts the next step (token, check, refresh or user info), and each success or failure ends by
 * calling the callback and setting hasLogged. QQ goes through the Tencent SDK listeners instead,
 * and the profile getters branch on LoginType.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import common.Http;
import common.MD5;
import common.PP_CallBack;

public class PPUtils {

	/**
	 * Message codes for mHandler's switch; each background request tags its reply with one so the
	 * handler knows which JSON shape to parse.
	 */
	private static final int GET_TOKEN = 0;
	private static final int CHECK_TOKEN = 1;
	private static final int REFRESH_TOKEN = 2;
	private static final int GET_INFO = 3;
	private static final int FAST_LOGIN = 4;

	/**
	 * Created lazily in qqLogin and reused; logOut and BaseUiListener dereference it, so they rely
	 * on qqLogin having run first.
	 */
	private static Tencent mTencent;

	/**
	 * Profile fields are filled by the GET_INFO case or by getQQInfo and cleared by logOut; sex is
	 * shared by both sources (1 or 2 as set there, 0 after logout).
	 */
	private static String wxNickname;
	private static int sex;
	private static String city;
	private static String province;
	private static String country;
	private static String headimgurl;
	private static String unionid;

	private static String qqId;
	private static String qqNickName;

	/**
	 * Set from the GET_TOKEN reply; wxlogin tests it to choose between checking stored tokens and
	 * a fresh authorization.
	 */
	private static String openid;
	private static PP_CallBack.PPCallBack callBack;
	private static PP_CallBack.installQQorWX installCallBack;

	/**
	 * Used for every preferences read and write, for toasts and for SDK calls; qqLogin casts it to
	 * Activity, so it must be one for QQ login.
	 */
	public static Context context;

	private static String fastId;
	/**
	 * Name of the private preferences file that holds every persisted value; clearData blanks most
	 * keys but leaves loginType, fastId and the four app id keys.
	 */
	private static String saveName = "AorB_data";
	/**
	 * Last raw reply body, written by each worker thread; the handler reads the message obj
	 * instead.
	 */
	private static String json;

	/**
	 * Included in the string hashed for the guest login secret, but not sent in the URL itself.
	 */
	private static String APPKEY = "YOUR_APP_KEY";
	public static String WX_APPID = "";
	public static String WX_APPSECRET = "";
	public static String QQ_APPID = "";
	public static String QQ_APPSECRET = "";

	/**
	 * 0 none, 1 WeChat, 2 QQ, 3 guest; set at the start of LoginWithType and read by the getters
	 * below.
	 */
	private static int LoginType = 0;
	private static boolean isLogin = false;
	private static IWXAPI wx_api;

	/**
	 * Holds one of the STATUS_ values below and is exposed through hasLogged().
	 */
	private static int hasLogged = 0;
	private static int STATUS_NONE = 0;
	private static int STATUS_LOGGING = 1; // 正在登陆
	private static int STATUS_SUCCESS = 2; // 登陆成功
	private static int STATUS_FAILED = 3; // 登陆失败

	/**
	 * Set true once the chosen client is found; for WeChat it is also set when the client is
	 * present but too old to support the request.
	 */
	private static boolean isInstall = false;

	// 初始化cp回调
	public static void setPPCallBack(Context context, PP_CallBack.installQQorWX installListener, PP_CallBack.PPCallBack callBack) {
		// Stored first because saveParam, autoLogin and every preferences helper read it.
		PPUtils.context = context;
		// Copies the static ids into preferences so getWXParam can find them; the fields start as
		// empty strings, so this runs unless a caller sets one to null.
		if (WX_APPID != null && WX_APPSECRET != null && QQ_APPID != null && QQ_APPSECRET != null) {
			saveParam(WX_APPID, WX_APPSECRET, QQ_APPID, QQ_APPSECRET);
		}
		PPUtils.installCallBack = installListener;
		PPUtils.callBack = callBack;
		// May start a login at once, so both callbacks must be assigned before this call.
		autoLogin();
	}

	// 自动登陆
	public static void autoLogin() {
		// A client login is replayed only when a type was saved, getWXParam returns four entries,
		// and the matching app is installed; otherwise nothing starts and the caller must call
		// LoginWithType.
		if (getLastType() != 0 && getWXParam().size() == 4) {
			if (getLastType() == 1 && isWeixinAvilible()) {
				LoginWithType(getLastType());
			} else if (getLastType() == 2 && isQQClientAvailable()) {
				LoginWithType(getLastType());
			}
		}
		// Guest login needs no client app, so it is replayed without those checks.
		if (getLastType() == 3) {
			LoginWithType(getLastType());
		}
	}

	// 获取APPID、SECRET
	public static ArrayList<String> getWXParam() {
		// Order is WeChat id, WeChat secret, QQ id, QQ secret; a missing key comes back as "" from
		// the getString default.
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String WXAPPID = sp.getString("WXAPPID", "");
		String WXAPPSECRET = sp.getString("WXAPPSECRET", "");
		String QQAPPID = sp.getString("QQAPPID", "");
		String QQAPPSECRET = sp.getString("QQAPPSECRET", "");

		if (WXAPPID != null && WXAPPSECRET != null) {
			list.add(0, WXAPPID);
			list.add(1, WXAPPSECRET);
			list.add(2, QQAPPID);
			list.add(3, QQAPPSECRET);
		}
		return list;
	}

	public static void saveParam(String WXAPPID, String WXAPPSECRET, String QQAPPID, String QQAPPSECRET) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("WXAPPID", WXAPPID);
		edit.putString("WXAPPSECRET", WXAPPSECRET);
		edit.putString("QQAPPID", QQAPPID);
		edit.putString("QQAPPSECRET", QQAPPSECRET);

		// commit writes synchronously, so getWXParam sees the values right after this returns.
		edit.commit();
	}

	// 获取上次登陆类型
	public static int getLastType() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		// Stored as text; saveLastType(3) writes "3", which parses back to 3, and a missing key
		// yields 0.
		String type = sp.getString("loginType", "");
		if (type != "") {

			int Type = Integer.parseInt(type);
			if (Type != 0) {
				return Type;
			}
		}
		return 0;

	}

	// 保存本次登陆类型
	public static void saveLastType(int type) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		// Only called after a successful login, so autoLogin replays the last route that worked.
		edit.putString("loginType", type + "");

		edit.commit();

	}

	// 登陆的方法
	public static void LoginWithType(int type) {
		// Set before dispatch, so the getters follow the requested type even while the login is
		// still running or after it fails.
		LoginType = type;

		if (type == 1) { // 微信
			// Recreated on each WeChat login with the two-argument factory; getWxApi only creates
			// one when the field is null.
			wx_api = WXAPIFactory.createWXAPI(context, WX_APPID);
			wxlogin();

		} else if (type == 2) { // qq
			qqLogin();
		} else if (type == 3) { // fast
			// Set here because fastLogin itself does not touch the status.
			hasLogged = STATUS_LOGGING;
			fastLogin();
		}
	}

	// qq登陆
	public static void qqLogin() {
		if (isQQClientAvailable()) {
			if (mTencent == null) {
				// Built once with QQ_APPID and kept for later calls and for BaseUiListener.
				mTencent = Tencent.createInstance(QQ_APPID, context);
			}

			// The install callback hears true before any token step, whether or not the login
			// later succeeds.
			installCallBack.install(true);
			isInstall = true;

			hasLogged = STATUS_LOGGING;

			// A stored token is reused only when both the expiry and the save time exist;
			// otherwise the interactive login runs.
			if (!"".equals(getExpires()) && !"".equals(getQQToken_time())) {
				Date date = new Date();
				final long time = date.getTime();
				// Example: saved time 1000000, now 1005000, stored expiry "7776000" gives a
				// difference of 5000, which is not greater, so the stored openid and token go to
				// the SDK and getQQInfo runs directly; Long.valueOf throws if either stored string
				// is not numeric.
				if (time - Long.valueOf(getQQToken_time()) > Long.valueOf(getExpires())) {
					mTencent.login((Activity) context, "all", new BaseUiListener());
				} else {
					mTencent.setOpenId(getQQId());
					mTencent.setAccessToken(getQQToken(), getExpires());
					getQQInfo();
				}
			} else {
				mTencent.login((Activity) context, "all", new BaseUiListener());
			}

		} else {
			// Without the client, only a toast and install(false) happen; hasLogged is left
			// unchanged.
			Toast.makeText(context, "请先安装QQ应用", Toast.LENGTH_SHORT).show();
			installCallBack.install(false);

		}
	}

	public static boolean isInstall() {
		return isInstall;
	}

	// 是否安装了QQ app
	public static boolean isQQClientAvailable() {
		// Linear scan of all installed packages for an exact package name match.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	// 是否安装了微信app
	public static boolean isWeixinAvilible() {
		// Same scan as isQQClientAvailable, looking for the WeChat client package.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	// qq登陆获取用户信息（头像等信息）
	public static void getQQInfo() {
		// Uses the openid and token set on the SDK either by qqLogin's reuse branch or by
		// BaseUiListener.
		QQToken qqToken = mTencent.getQQToken();
		UserInfo info = new UserInfo(context, qqToken);

		info.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError err) {
				// Errors are only logged; no callback fires and hasLogged stays STATUS_LOGGING.
				Log.e("TAG", err.toString());
			}

			@Override
			public void onComplete(Object obj) {
				JSONObject object = (JSONObject) obj;
				// Any ret other than 0 shows the raw reply as a toast and leaves the callback and
				// the status untouched.
				if (object.optInt("ret") == 0) {
					isLogin = true;
					headimgurl = object.optString("figureurl_qq_2");
					qqNickName = object.optString("nickname");

					String gender = object.optString("gender");

					// When gender matches neither literal, sex keeps its previous value.
					if ("男".equals(gender)) {
						sex = 1;
					} else if ("女".equals(gender)) {
						sex = 2;
					}
					province = object.optString("province");

					city = object.optString("city");

					callBack.onSuccess("success");
					hasLogged = STATUS_SUCCESS;
					// The only place QQ is recorded as the last login type.
					saveLastType(2);

				} else {
					toast(obj.toString());
				}

			}

			@Override
			public void onCancel() {
			}
		});

	}

	// 退出
	public static void logOut() {

		// Resets in-memory state first; persisted tokens and profile keys are wiped by clearData
		// at the end.
		hasLogged = STATUS_NONE;

		openid = "";

		wxNickname = "";
		sex = 0;
		city = "";
		province = "";
		country = "";
		headimgurl = "";
		unionid = "";

		isLogin = false;

		qqId = "";
		qqNickName = "";

		fastId = "";

		LoginType = 0;

		if (LoginType == 1) { // 微信

		} else if (LoginType == 2) { // qq
			mTencent.logout(context);
		}

		// loginType is not among the keys cleared, so autoLogin still finds the last saved type on
		// the next setPPCallBack.
		clearData();

	}

	public static IWXAPI getWxApi() {
		// Lazily created with the three-argument factory when LoginWithType has not already made
		// one.
		if (wx_api == null) {
			wx_api = WXAPIFactory.createWXAPI(context, WX_APPID, true);
		}
		return wx_api;
	}

	private static void toast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	// 游客登陆
	private static void fastLogin() {
		Date date = new Date();
		// Milliseconds since the epoch; the same value is hashed and sent in the URL.
		final long ts = date.getTime();

		String idfa = "";

		Random random = new Random();
		// Appends the timestamp plus one random digit six times; with ts 1000 and digits
		// 3,1,4,1,5,9 the result is "10003" "10001" "10004" "10001" "10005" "10009" joined, 30
		// characters.
		for (int i = 0; i < 6; i++) {
			int r = random.nextInt(10);
			idfa = idfa + String.valueOf(ts) + String.valueOf(r);
		}
		// The stored guest id, which is "" until a FAST_LOGIN reply has been saved.
		final String id = getId();

		// Parameters are listed in alphabetical key order and MD5-hashed; the URL carries id,
		// idfa, ts and the hash, but not the app key.
		String secret = "appKey=" + APPKEY + "&id=" + id + "&idfa=" + idfa + "&method=fastLogin&op=userop&ts=" + ts;
		String secretStr = MD5.getMD5(secret);

		final String url = Http.FastLogin + "id=" + id + "&idfa=" + idfa + "&ts=" + ts + "&secret=" + secretStr;

		// The request runs off the calling thread; the reply is posted straight to mHandler as
		// FAST_LOGIN, without getHandler.
		new Thread(new Runnable() {

			public void run() {
				try {
					json = WebUtil.postData(url, 5 * 1000);
					Message msg = new Message();
					msg.what = FAST_LOGIN;
					msg.obj = json;
					mHandler.sendMessage(msg);
					Log.e("json = ", json);
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the failure callback runs on this worker thread, not through
					// the handler.
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

			}
		}).start();

	}

	// 微信一：微信登陆
	public static void wxlogin() {
		// Tests the in-memory openid plus the stored tokens. openid starts as null, which passes
		// this test; after logOut it is "", which forces the fresh-authorization branch.
		if (!"".equals(openid) && !"".equals(getWxAccessToken()) && !"".equals(getWxRefreshToken())) {
			checkWxToken();
		} else {
			wx_api = getWxApi();
			if (!wx_api.isWXAppInstalled()) {
				Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
				installCallBack.install(false);

			} else if (!wx_api.isWXAppSupportAPI()) {
				isInstall = true;
				Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();

			} else {
				isInstall = true;
				sendResq();
			}
		}
	}

	// 微信（sdk提供的）
	public static void sendResq() {
		// The flow resumes when getWxToken is called with the code from the auth response.
		hasLogged = STATUS_LOGGING;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Fixed state value sent with each authorization request.
		req.state = "AorB_wx_login";
		getWxApi().sendReq(req);
	}

	// 存储登陆的微信信息
	public static void saveWxInfo(String nickname, int sex, String country, String province, String city,
			String headurl, String id) {
		// Writes the keys that the getWx* readers below use.
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("wxNickname", nickname);
		edit.putString("wxSex", sex + "");
		edit.putString("wxCountry", country);
		edit.putString("wxProvince", province);
		edit.putString("wxCity", city);
		edit.putString("userid", id);
		edit.putString("wxHeadurl", headurl);

		edit.commit();
	}

	// 获取微信用户的nickname
	public static String getWxNickName() {
		// Like the other preference getters below, this returns "" when the key is absent.
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String nickName = sp.getString("wxNickname", "");

		if (nickName == null) {
			nickName = "";
		}
		return nickName;
	}

	// 获取微信用户的头像
	public static String getWxHeadurl() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String headurl = sp.getString("wxHeadurl", "");

		if (headurl == null) {
			headurl = "";
		}
		return headurl;
	}

	// 获取微信用户的性别
	public static String getWxSex() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String sex = sp.getString("wxSex", "");

		if (sex == null) {
			sex = "";
		}
		return sex;
	}

	// 获取微信用户的省份
	public static String getWxProvince() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String Province = sp.getString("wxProvince", "");

		if (Province == null) {
			Province = "";
		}
		return Province;
	}

	// 获取微信用户的国籍
	public static String getWxCountry() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String Country = sp.getString("wxCountry", "");

		if (Country == null) {
			Country = "";
		}
		return Country;
	}

	// 获取微信用户的unionid
	public static String getWxUnionid() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String Unionid = sp.getString("wxUnionid", "");

		if (Unionid == null) {
			Unionid = "";
		}
		return Unionid;
	}

	// 获取游客的id
	public static String getId() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String id = sp.getString("fastId", "");

		if (id == null) {
			id = "";
		}
		return id;
	}

	public static void saveId(String id) {
		// A null id is ignored; otherwise the stored openid is blanked too, so getWxOpenid returns
		// "" after a guest login.
		if (id != null) {
			SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
			Editor edit = sp.edit();

			edit.putString("fastId", id);
			edit.putString("openid", "");

			edit.commit();
		}

	}

	// 获取微信用户的openid
	public static String getWxOpenid() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String OpenId = sp.getString("openid", "");

		if (OpenId == null) {
			OpenId = "";
		}
		return OpenId;
	}

	// 存储微信或qq是否安装
	public static void saveIsInstall(String value) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("isInstall", value);

		edit.commit();
	}

	// 获取微信或qq是否安装
	public static String getIsInstall() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String value = sp.getString("isInstall", "");

		if (value == null) {
			value = "";
		}
		return value;
	}

	// 微信一：获取微信数据中的access_token
	public static void getWxToken(String code) {
		// Exchanges the authorization code for tokens; the GET_TOKEN case saves them and then
		// calls getUserInfo.
		final String url = Http.GetWxToken + "appid=" + WX_APPID + "&" + "secret=" + WX_APPSECRET + "&" + "code=" + code
				+ "&" + "grant_type=authorization_code";
		new Thread(new Runnable() {

			public void run() {
				try {
					json = WebUtil.getData(url, 5 * 1000);
					Message msg = new Message();
					msg.what = GET_TOKEN;
					msg.obj = json;

					// getHandler prepares a Looper on this fresh worker thread; Looper.prepare
					// throws if called twice on one thread, and each request here starts a new
					// Thread.
					getHandler().sendMessage(msg);
				} catch (Exception e) {
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}
			}
		}).start();
	}

	// 微信一：检查获取的微信token（access_token）
	public static void checkWxToken() {
		// Reads the token and openid back from preferences, not from memory; CHECK_TOKEN then
		// calls getUserInfo on errcode 0 or refreshWxToken otherwise.
		final String url = Http.CheckWxToken + "access_token=" + getWxAccessToken() + "&" + "openid=" + getWxOpenid();
		new Thread(new Runnable() {
			public void run() {
				try {
					json = WebUtil.getData(url, 5 * 1000);
					Message msg = new Message();
					msg.what = CHECK_TOKEN;
					msg.obj = json;
					getHandler().sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}
			}
		}).start();

	}

	// 获取保存的access_token
	public static String getWxAccessToken() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String access_token = sp.getString("access_token", "");
		if (access_token == null) {
			access_token = "";
		}
		return access_token;

	}

	// 获取保存的refresh_token
	public static String getWxRefreshToken() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String refresh_token = sp.getString("refresh_token", "");

		if (refresh_token == null) {
			refresh_token = "";
		}
		return refresh_token;

	}

	// 存储access_token和refresh，存储openid
	public static void saveWxToken(String access_token, String refresh_token, String openid) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("access_token", access_token);
		edit.putString("refresh_token", refresh_token);
		edit.putString("openid", openid);

		edit.commit();
	}

	// 刷新refresh_token
	public static void refreshWxToken() {

		// Uses the stored refresh token; the reply goes to the REFRESH_TOKEN case.
		final String url = Http.RefreshToken + "appid=" + WX_APPID + "&" + "refresh_token=" + getWxRefreshToken();
		new Thread(new Runnable() {

			public void run() {
				try {
					json = WebUtil.getData(url, 5 * 1000);
					Message msg = new Message();
					msg.what = REFRESH_TOKEN;
					msg.obj = json;

					getHandler().sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}
			}
		}).start();

	}

	// 微信二：获取微信用户信息
	public static void getUserInfo() {
		// Final WeChat step; the GET_INFO case fills the profile fields and reports success.
		final String url = Http.GetWxInfo + "openid=" + getWxOpenid() + "&" + "access_token=" + getWxAccessToken();

		new Thread(new Runnable() {
			public void run() {
				try {
					json = WebUtil.getData(url, 5 * 1000);
					Message msg = new Message();
					msg.what = GET_INFO;
					msg.obj = json;
					getHandler().sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}
			}
		}).start();
	}

	public static String getQQToken_time() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		// Millisecond timestamp text written by BaseUiListener; qqLogin subtracts it from the
		// current time.
		String time = sp.getString("token_time", "");

		if (time == null) {
			time = "";
		}
		return time;

	}

	public static void saveQQToken_time(String time) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("token_time", time);
		edit.commit();

	}

	public static String getQQId() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String QQId = sp.getString("QQId", "");

		if (QQId == null) {
			QQId = "";
		}
		return QQId;

	}

	public static void saveQQId(String QQId) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("QQId", QQId);
		edit.commit();

	}

	public static String getQQToken() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		String QQToken = sp.getString("QQToken", "");

		if (QQToken == null) {
			QQToken = "";
		}
		return QQToken;

	}

	public static void saveQQToken(String QQToken) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("QQToken", QQToken);
		edit.commit();

	}

	public static String getExpires() {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		// Expiry text from the QQ login reply, compared in qqLogin against the time elapsed since
		// token_time.
		String Expires = sp.getString("expires", "");

		if (Expires == null) {
			Expires = "";
		}

		return Expires;

	}

	public static void saveExpires(String Expires) {
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("expires", Expires);
		edit.commit();

	}

	// 在工作线程中调用，先为当前线程准备Looper
	public static Handler getHandler() {
		// Prepares a Looper only for the calling thread; the returned mHandler still handles
		// messages on the thread whose Looper it was bound to when created.
		Looper.prepare();
		return mHandler;

	}

	/**
	 * Built with no Looper argument during class initialisation, so it binds to that thread's
	 * Looper; the class must first be used on a thread that has one, such as the main thread.
	 */
	public static Handler mHandler = new Handler() {
		// Shadows the outer static json within the handler.
		private String json;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TOKEN:
				try {
					json = (String) msg.obj;
					JSONObject object = new JSONObject(json);

					// Also updates the in-memory openid that wxlogin tests.
					openid = object.optString("openid");
					String access_token = object.optString("access_token");
					String refresh_token = object.optString("refresh_token");

					// Must come before getUserInfo, which reads the token and openid back from
					// preferences.
					saveWxToken(access_token, refresh_token, openid);

					getUserInfo();

				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

				break;

			case CHECK_TOKEN:
				try {
					json = (String) msg.obj;
					JSONObject object = new JSONObject(json);

					// optInt yields 0 when errcode is absent, so a reply without it counts as a
					// valid token.
					int errcode = object.optInt("errcode");
					if (errcode == 0) {
						getUserInfo();
					} else {
						refreshWxToken();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

				break;

			case REFRESH_TOKEN:
				try {
					json = (String) msg.obj;
					JSONObject object = new JSONObject(json);

					// Compared as a string: any reply whose errcode is not "40030", including one
					// with no errcode, is treated as a successful refresh.
					if (!"40030".equals(object.optString("errcode"))) {

						// Local variable that shadows the static openid, so only the stored value
						// changes here.
						String openid = object.optString("openid");
						String access_token = object.optString("access_token");
						String refresh_token = object.optString("refresh_token");

						if (access_token != getWxAccessToken() && refresh_token != getWxRefreshToken()) {
							saveWxToken(access_token, refresh_token, openid);
						}

						getUserInfo();
					} else {
						// Blanking the stored tokens makes the next wxlogin skip checkWxToken and
						// ask for fresh authorization.
						saveWxToken("", "", "");
						callBack.onFailure("failed");
						hasLogged = STATUS_FAILED;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

				break;

			case GET_INFO:
				try {
					json = (String) msg.obj;
					JSONObject object = new JSONObject(json);
					// A non-zero errcode becomes an exception, so the one catch below reports the
					// failure.
					if (object.optInt("errcode") != 0) {
						throw new JSONException(object.optString("errmsg"));
					}
					isLogin = true;

					wxNickname = object.optString("nickname");
					// WeChat sends sex as a number, while getQQInfo maps text to 1 or 2.
					sex = object.optInt("sex");
					province = object.optString("province");
					country = object.optString("country");
					headimgurl = object.optString("headimgurl");
					unionid = object.optString("unionid");

					callBack.onSuccess("success");
					hasLogged = STATUS_SUCCESS;
					// The only place WeChat is recorded as the last login type.
					saveLastType(1);

				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

				break;

			case FAST_LOGIN:

				try {
					json = (String) msg.obj;
					JSONObject object = new JSONObject(json);
					// The guest server uses errorCode and errorMessage, not WeChat's errcode and
					// errmsg.
					int errorCode = object.optInt("errorCode");
					String errorMessage = object.optString("errorMessage");

					if (errorCode == 0) {

						isLogin = true;
						// If data is absent, optJSONObject returns null and the resulting
						// exception is caught below as a failure.
						JSONObject data = object.optJSONObject("data");
						String uid = data.optString("userId");

						// Saved so the next fastLogin sends this id back, and so getUserId can
						// return it.
						saveId(uid);
						fastId = uid;
						callBack.onSuccess("success");
						hasLogged = STATUS_SUCCESS;
						saveLastType(3);

					} else {
						// The server's own message is passed through to the callback.
						callBack.onFailure(errorMessage);
						hasLogged = STATUS_FAILED;
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure("failed");
					hasLogged = STATUS_FAILED;
				}

				break;

			default:
				break;
			}
		}
	};

	public static void clearData() {
		// Leaves loginType, fastId and the four app id keys untouched.
		SharedPreferences sp = context.getSharedPreferences(saveName, context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString("wxNickname", "");
		edit.putString("wxSex", "");
		edit.putString("wxProvince", "");
		edit.putString("wxCountry", "");
		edit.putString("wxHeadurl", "");
		edit.putString("wxUnionid", "");

		edit.putString("access_token", "");
		edit.putString("refresh_token", "");
		edit.putString("openid", "");

		edit.putString("QQId", "");
		edit.putString("QQToken", "");
		edit.putString("expires", "");
		edit.putString("token_time", "");

		edit.commit();
	}

	public static boolean isLogin() {

		return isLogin;
	}

	public static String getUserId() {

		// The WeChat and QQ ids are read from preferences, so they become "" after clearData.
		if (LoginType == 1) { // 微信
			return getWxOpenid();
		} else if (LoginType == 2) { // qq
			return getQQId();
		} else if (LoginType == 3) { // fast
			return getId();
		} else {
			return "";
		}
	}

	public static String getNickname() {

		// Read from memory, so each value is only set after the matching info step succeeds.
		if (LoginType == 1) { // 微信
			return wxNickname;
		} else if (LoginType == 2) { // qq
			return qqNickName;
		} else if (LoginType == 3) { // fast
			return "游客";
		} else {
			return "";
		}

	}

	public static int getSex() {

		return sex;

	}

	public static String getCountry() {

		if (LoginType == 1) { // 微信
			return country;
		} else if (LoginType == 2) { // qq
			// QQ has no country field here, so province and city are joined, for example "A" and
			// "B" give "A-B".
			return province + "-" + city;
		} else {
			return "";
		}

	}

	public static String getUserCountry() {

		if (LoginType == 1) { // 微信
			return country;
		} else if (LoginType == 2) { // qq
			// QQ users get a fixed literal; other routes besides WeChat get "".
			return "中国";
		} else {
			return "";
		}

	}

	public static String getHeadImgUrl() {

		return headimgurl;

	}

	public static String getUnionid() {

		return unionid;

	}

	public static int hasLogged() {
		return hasLogged;
	}

	/**
	 * Receives the interactive QQ login result. It stores the openid and token, hands them to the
	 * SDK, records the save time and expiry that qqLogin uses for reuse, and then fetches the
	 * profile.
	 */
	public static class BaseUiListener implements IUiListener {

		public void onComplete(Object obj) {
			JSONObject object = (JSONObject) obj;
			// Also fills the static qqId.
			qqId = object.optString("openid");
			String qqToken = object.optString("access_token");
			String qqExpire = object.optString("expires_in");

			saveQQId(qqId);
			saveQQToken(qqToken);

			mTencent.setOpenId(qqId);
			mTencent.setAccessToken(qqToken, qqExpire);

			Date date = new Date();
			long time = date.getTime();
			// Saved as millisecond text, paired with the expiry for the elapsed-time test in
			// qqLogin.
			saveQQToken_time(String.valueOf(time));
			saveExpires(qqExpire);

			// Continues to the profile fetch, which sets the success status and saves type 2.
			getQQInfo();
		}

		public void onError(UiError err) {
			// Only a toast; the status stays STATUS_LOGGING and no callback fires, and a cancel
			// does nothing at all.
			toast(err.toString());
		}

		public void onCancel() {
		}
	}

}
