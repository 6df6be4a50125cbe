/*
 * Sends signed account requests (registration by phone or username, login, guest quick login, SMS
 * code fetch, binding a guest to a phone) as xUtils POST calls, then reports each outcome by
 * toast, top popup and PPCallBack. Each request method starts the optional progress wheel, returns
 * early when PPUtils.isInit is false, builds a key=value string sorted by key with the app key,
 * method, op and a millisecond timestamp, hashes it with MD5 into secret, and appends it to a URL
 * taken from Http. Replies are JSON whose errorCode 0 means success and whose data object carries
 * userId. Logins fill PPUtils.userStr, passStr and mode and store credentials in SharedPreferences
 * under PPUtils.getSaveName(), which autoLogin, userBind and getUserState read back.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pputil.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import view.PP_PopupWindowHelper;
import view.PP_ProgressWheel;

public class api {

	public static String user;
	public static String pass;
	/**
	 * The request methods take their own pw parameter, which shadows this field inside them.
	 */
	public static PP_ProgressWheel pw;
	public static PP_CallBack.PPCallBack mCallBack;

	/**
	 * 方法一：手机注册
	 * 
	 * @param numb
	 *            手机号
	 * @param password
	 *            密码
	 * @param mode
	 *            注册类型（1手机，2自主）
	 * @param code
	 *            验证码
	 * @param dialog
	 * @param pw
	 * @param callBack
	 */
	public static void register(final Context context, final String numb,
			final String password, final int mode, String code,
			final Dialog dialog, final PP_ProgressWheel pw,
			final PP_CallBack.PPCallBack callBack) {
		// The wheel is started before the init check, so the early return below has to stop it
		// again.
		if (pw != null && !pw.isSpinning()) {
			pw.spin();
		}
		if (PPUtils.isInit == false) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
			return;
		}
		String userSecret = null;
		String url = null;
		Date date = new Date();
		long timestamp = date.getTime();
		String op = "userop";
		String method = "register";
		String regType = "&regType=";
		// Mode 1 signs code and mobile, mode 2 signs username, and both keep the keys in
		// alphabetical order (appKey, code, method, mobile, op, password, regType, ts). method and
		// op enter only the hash, not the URL.
		if (mode == 1) {
			// Values go into the signed string raw, while the URL below encodes mobile and
			// password with Uri.encode, so the hash covers the unencoded text.
			String secretStr = "appKey=" + PPUtils.getAppKey() + "&code="
					+ code + "&method=" + method + "&mobile=" + numb + "&op="
					+ op + "&password=" + password + regType + mode + "&ts="
					+ timestamp;
			// The same timestamp goes into both the hash and the URL's ts parameter, so the two
			// always agree.
			userSecret = MD5.getMD5(secretStr);
			url = Http.Register + "regType=" + mode + "&mobile=" + Uri.encode(numb)
					+ "&password=" + Uri.encode(password) + "&secret=" + userSecret + "&ts="
					+ timestamp + "&code=" + code;
		} else if (mode == 2) {
			String secretStr = "appKey=" + PPUtils.getAppKey() + "&method="
					+ method + "&op=" + op + "&password=" + password + regType + mode
					+ "&ts=" + timestamp + "&username=" + numb;
			userSecret = MD5.getMD5(secretStr);
			url = Http.Register + "regType=" + mode + "&username=" + Uri.encode(numb)
					+ "&password=" + Uri.encode(password) + "&secret=" + userSecret + "&ts="
					+ timestamp;
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "请求失败，请确认网络连接。", Toast.LENGTH_SHORT)
						.show();
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				callBack.onFailure(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				String result = response.result;
				try {
					JSONObject object = new JSONObject(result);
					// optInt gives 0 when errorCode is absent, so a reply without that key counts
					// as success.
					int errorCode = object.optInt("errorCode");
					String errorMessage = object.optString("errorMessage");
					if (errorCode != 0) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
								.show();
						callBack.onFailure(errorMessage);
					} else {
						// If data is missing, resultObject is null, and the NullPointerException
						// from the next line is caught below and passed to onFailure.
						JSONObject resultObject = object
								.optJSONObject("data");
						String userId = resultObject.optString("userId");

						// These values are stored before the dialog closes and before the
						// follow-up login, which works from the same numb, password and mode.
						PPUtils.setMode(mode);
						PPUtils.userStr = numb;
						PPUtils.passStr = password;

						// dialog is used here without a null check, so callers of register must
						// pass a non-null Dialog.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Registration ends by chaining into a normal login (isAuto false), so
						// callBack.onSuccess is reached only through login. A failed login reports
						// onFailure instead.
						api.login(context, numb, password, mode, dialog, pw,
								callBack, false);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (pw != null && pw.isSpinning()) {
						pw.stopSpinning();
					}
					callBack.onFailure(e.toString());
				}

			}
		});
	}

	/**
	 * 方法二：登录方法
	 * 
	 * @param numb
	 *            账号
	 * @param password
	 *            密码
	 * @param mode
	 *            登录方式，1为手机号登录，2为普通登录
	 * @param dialog 
	 * @param pw 
	 * @param callBack
	 * @param isAuto true 自动登录
	 */
	public static void login(final Context context, final String numb,
			final String password, final int mode, Dialog dialog,
			PP_ProgressWheel pw, final PP_CallBack.PPCallBack callBack, final boolean isAuto) {
		if (pw != null && !pw.isSpinning()) {
			pw.spin();
		}
		if (PPUtils.isInit == false) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
			return;
		}
		Date date = new Date();
		long timestamp = date.getTime();
		String userSecret = null;
		String url = null;
		String op = "userop";
		String method = "login";
		String loginType = "&loginType=";
		// Signed keys stay alphabetical: for mode 1 appKey, loginType, method, mobile, op,
		// password, ts. Mode 2 swaps mobile for username, which then sorts last.
		if (mode == 1) {
			String secretStr = "appKey=" + PPUtils.getAppKey() + loginType + mode
					+ "&method=" + method + "&mobile=" + numb + "&op=" + op
					+ "&password=" + password + "&ts=" + timestamp;
			userSecret = MD5.getMD5(secretStr);
			url = Http.Login + "loginType=" + mode + "&" + "method=" + method + "&mobile="
					+ Uri.encode(numb) + "&" + "op=" + op + "&password=" + Uri.encode(password)
					+ "&secret=" + userSecret + "&ts=" + timestamp;
		} else if (mode == 2) {
			String secretStr = "appKey=" + PPUtils.getAppKey() + loginType + mode
					+ "&method=" + method + "&op=" + op + "&password="
					+ password + "&ts=" + timestamp + "&username=" + numb;
			userSecret = MD5.getMD5(secretStr);
			url = Http.Login + "loginType=" + mode + "&username=" + Uri.encode(numb) + "&password="
					+ Uri.encode(password) + "&secret=" + userSecret + "&ts=" + timestamp;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "请求失败，请确认网络连接。", Toast.LENGTH_SHORT)
						.show();
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				callBack.onFailure(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The wheel is stopped first so it ends on every path, including error replies and
				// parse exceptions.
				String result = response.result;
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.optInt("errorCode");
					String errorMessage = object.optString("errorMessage");
					if (errorCode != 0) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
								.show();
						callBack.onFailure(errorMessage);
					} else {
						JSONObject resultObject = object
								.optJSONObject("data");
						String userId = resultObject.optString("userId");
						PPUtils.setMode(mode);
						PPUtils.userStr = numb;
						PPUtils.passStr = password;
						// optString returns an empty string, not null, for a missing key, so this
						// branch runs whenever data is present.
						if (userId != null) {
							if(isAuto){
								String hint = "自动登录成功！";
								showPopUpWindow(context, hint);
							}else {
								String hint = "登录成功！";
								showPopUpWindow(context, hint);
							}
							// The mode is stored as a string, for example 2 becomes "2", and
							// getUserState and autoLogin parse it back with Integer.parseInt.
							String userMode= mode + "";
							// Saving here clears the fastPhone, fastPass and fastId entries, so a
							// later autoLogin takes only this account's branch.
							saveUserState(context, numb, password,userMode);
							callBack.onSuccess(userId);
							if(dialog!=null){
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(e.toString());
				}
			}
		});
	}

	/**
	 * Inflates pp_popupview, puts the hint into pp_login_hint and shows it from the top through
	 * PP_PopupWindowHelper. The context must be able to inflate layouts.
	 */
	public static void showPopUpWindow(Context context, String loginHint) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pp_popupview, null);
		TextView tv = (TextView) popView.findViewById(R.id.pp_login_hint);
		tv.setText(loginHint);
		PP_PopupWindowHelper helper = new PP_PopupWindowHelper(popView,
				loginHint);
		helper.showFromTop(popView);
	}

	/**
	 * 方法三：快速登录方法
	 * 
	 * @param pw
	 * @param dialog
	 * @param callback
	 */
	public static void fastLogin(final Context context, PP_ProgressWheel pw,
			final Dialog dialog, final PP_CallBack.PPCallBack callback) {
		if (pw != null && !pw.isSpinning()) {
			pw.spin();
		}
		if (PPUtils.isInit == false) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
			return;
		}
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The device id goes into the request unencoded as the idfa parameter and is also part of
		// the signed string.
		String idfa = TelephonyMgr.getDeviceId();
		Date date = new Date();
		long timestamp = date.getTime();
		String op = "userop";
		String method = "fastLogin";
		// getId returns the stored fastId, or an empty string the first time. The userId in the
		// reply is saved with saveId, so later quick logins send the same id.
		String id = getId(context);
		// Keys are alphabetical: appKey, id, idfa, method, op, ts.
		String secret = "appKey=" + PPUtils.getAppKey() + "&id=" + id
				+ "&idfa=" + idfa + "&method=" + method + "&op=" + op
				+ "&ts=" + timestamp;
		String secretStr = MD5.getMD5(secret);
		String url = Http.FastLogin + "id=" + id + "&idfa=" + idfa + "&ts="
				+ timestamp + "&secret=" + secretStr;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "请求失败，请确认网络连接。", Toast.LENGTH_SHORT)
						.show();
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				callback.onFailure(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				String result = response.result;
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.optInt("errorCode");
					String errorMessage = object.optString("errorMessage");
					if (errorCode != 0) {
						// Unlike login, this toast shows both the numeric code and the message.
						callback.onFailure(errorMessage);
						Toast.makeText(context,
								"errorCode=" + errorCode + "errorMessage="
										+ errorMessage, Toast.LENGTH_SHORT)
								.show();
					} else {
						JSONObject resultObject = object
								.optJSONObject("data");
						String userId = resultObject.optString("userId");
						if (userId != null) {
							String hint =  "@游客"+userId + "，登录成功！";
							showPopUpWindow(context, hint);
							callback.onSuccess(userId);
							// A guest has no username or password, so the in-memory credentials
							// are set to empty strings. Only fastId is written to the preferences.
							PPUtils.userStr = "";
							PPUtils.passStr = "";
							saveId(context, userId);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure(e.toString());
				}
			}
		});
	}

	public static void getCode(final Context context, String mobile,
			final PP_ProgressWheel pw) {
		if (pw != null && !pw.isSpinning()) {
			pw.spin();
		}

		if (PPUtils.isInit == false) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
			return;
		}

		Date date = new Date();
		long timeStamp = date.getTime();

		String method = "fetchSmsCode";
		String op = "userop";
		// The signed string adds gname between appKey and method to keep the keys sorted. The URL
		// sends mobile unencoded here.
		String secret = "appKey=" + PPUtils.appKey + "&gname="
				+ PPUtils.getGname() + "&method=" + method + "&mobile="
				+ mobile + "&op=" + op + "&ts=" + timeStamp;
		String secretStr = MD5.getMD5(secret);

		String url = Http.GetCode + "mobile=" + mobile + "&gname="
				+ PPUtils.getGname() + "&secret=" + secretStr + "&ts="
				+ timeStamp;

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				String result = response.result;
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.optInt("errorCode");
					// On success nothing is shown and no callback runs. The user only sees an
					// error toast when errorCode is nonzero.
					if (errorCode != 0) {
						String errorMessage = object.optString("errorMessage");
						Toast.makeText(context, errorMessage,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 游客绑定手机
	 * 
	 * @param context
	 * @param phone
	 * @param userId
	 * @param password
	 * @param code
	 *            验证码
	 * @param pw
	 */
	public static void bindPhone(final Context context, final String phone,
			final String userId, final String password, String code,
			final PP_ProgressWheel pw) {
		if (pw != null && !pw.isSpinning()) {
			pw.spin();
		}

		if (PPUtils.isInit == false) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
			return;
		}

		Date date = new Date();
		long timeStamp = date.getTime();

		String method = "bindMobile";
		String op = "userop";
		// userId is signed and sent as username. Keys in order: appKey, code, method, mobile, op,
		// password, ts, username.
		String secret = "appKey=" + PPUtils.getAppKey() + "&code=" + code
				+ "&method=" + method + "&mobile=" + phone + "&op=" + op
				+ "&password=" + password + "&ts=" + timeStamp + "&username="
				+ userId;
		String userSecret = MD5.getMD5(secret);

		String url = Http.BindMobile + "code=" + code + "&username=" + userId
				+ "&mobile=" + Uri.encode(phone) + "&secret=" + userSecret + "&password="
				+ Uri.encode(password) + "&ts=" + timeStamp;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				Toast.makeText(context, "请求失败，请确认网络连接。", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (pw != null && pw.isSpinning()) {
					pw.stopSpinning();
				}
				String result = response.result;
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.optInt("errorCode");
					String errorMessage = object.optString("errorMessage");
					if (errorCode != 0) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "绑定成功！", Toast.LENGTH_SHORT)
								.show();
						// Storing the phone credentials clears the normal login entries and
						// fastId, so autoLogin then signs in by phone in mode 1.
						saveFastInfo(context, phone, password);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static String getId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPUtils.getSaveName(), context.MODE_PRIVATE);
		// The default of "" means a device that never did a quick login sends an empty id.
		String id = preferences.getString("fastId", "");
		// getString can still return null if null was stored under this key, so it is turned back
		// into "".
		if (id == null) {
			id = "";
		}
		return id;
	}

	/**
	 * Writes phone credentials and blanks the username, userpass, usermode and fastId entries, the
	 * reverse of saveUserState.
	 */
	public static void saveFastInfo(Context context, String username,
			String password) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPUtils.getSaveName(), context.MODE_PRIVATE);
		// 获取sharedPreferences的Editor对象
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fastPhone", username);
		editor.putString("fastPass", password);
		editor.putString("username", "");
		editor.putString("userpass", "");
		editor.putString("usermode", "");
		editor.putString("fastId", "");
		editor.commit();
	}

	/**
	 * A null id is ignored, so the existing fastId stays in place.
	 */
	public static void saveId(Context context, String id) {
		if (id != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PPUtils.getSaveName(), context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("fastId", id);
			editor.commit();
		}
	}

	public static boolean userBind(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPUtils.getSaveName(), context.MODE_PRIVATE);
		String fastPhone = preferences.getString("fastPhone", "");
		String fastPass = preferences.getString("fastPass", "");
		String id = preferences.getString("fastId", "");
		
		// True in two cases: phone and password are both stored with no guest id (already bound),
		// or all three are empty (nothing stored). For example, a fastId of "123" with empty phone
		// fields gives false, meaning a guest that is still unbound.
		return (!"".equals(fastPass) && !"".equals(fastPhone) && "".equals(id))
				|| ("".equals(fastPass) && "".equals(fastPhone) && "".equals(id));
	}
	
	/**
	 * 自动登录
	 * @param context
	 * @param dialog
	 * @param pw
	 * @param callback
	 */
	public static void autoLogin(Context context, Dialog dialog,
			PP_ProgressWheel pw ,PP_CallBack.PPCallBack callback) {
		// With auto login turned off, nothing happens and no callback is called.
		if (PPUtils.AutoLogin == true) {
			SharedPreferences preferences = context.getSharedPreferences(
					PPUtils.getSaveName(), context.MODE_PRIVATE);
			// 普通登录
			String username = preferences.getString("username", "");
			String password = preferences.getString("userpass", "");
			String usermode = preferences.getString("usermode", "");
			// 手机号快速登录
			String fastPhone  = preferences.getString("fastPhone", "");
			String fastPass =  preferences.getString("fastPass", "");
			
			Integer mode = null;
			// Parsing happens only for a non-empty usermode, and a non-numeric value would throw
			// NumberFormatException.
			if (!"".equals(usermode)) {
				mode = Integer.parseInt(usermode);
			}
			// The two checks are independent rather than if/else, so both logins run if both sets
			// are stored. The save methods blank one set when they write the other, so normally
			// only one is present.
			if (!"".equals(fastPhone) && !"".equals(fastPass)) {
				//资料卡绑定了手机(快速登录)
				login(context, fastPhone, fastPass, 1, dialog, pw, callback, true);
			} 
			// mode is non-null here because usermode was checked as non-empty, so unboxing it into
			// login's int parameter succeeds.
			if (!"".equals(username) && !"".equals(password) && !"".equals(usermode)) {
				// 之前登录过账户
				login(context , username , password , mode ,dialog , pw , callback ,true);
			} 
		}
		
	}


	/**
	 * Stores the account login and blanks the phone credentials and fastId, so userBind later sees
	 * all three phone entries empty and returns true.
	 */
	public static void saveUserState(Context context, String username,
			String password, String usermode) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPUtils.getSaveName(), context.MODE_PRIVATE);
		// 获取sharedPreferences的Editor对象
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.putString("userpass", password);
		editor.putString("usermode", usermode);
		editor.putString("fastPhone", "");
		editor.putString("fastPass", "");
		editor.putString("fastId", "");
		editor.commit();
	}

	/**
	 * Returns the stored login mode, for example 1 for "1". It returns 0 when auto login is off or
	 * no mode was saved, so 0 means that no login can be restored.
	 */
	public static Integer getUserState(Context context) {
		if(PPUtils.AutoLogin == true){
			SharedPreferences preferences = context.getSharedPreferences(
					PPUtils.getSaveName(), context.MODE_PRIVATE);
			String usermode = preferences.getString("usermode", "");
			Integer userMode = 0;
			if (!"".equals(usermode)) {
				userMode = Integer.parseInt(usermode);
			}
			return userMode;
		}else {
			return 0;
		}
		
	}

}
