/*
 * Runs the account flows of a login SDK over HTTP: registration, login, guest fast login, SMS code
 * requests and phone binding. Each flow first checks PPLoginUtils.isInit and spins the optional
 * progress wheel. It then builds a secret by MD5-hashing the request's parameters, plus the app
 * key, in alphabetical order with a millisecond timestamp, and POSTs a URL carrying the
 * parameters, that timestamp and the hash through xUtils HttpUtils. Responses are JSON whose
 * errorCode selects toast-and-failure or success. Successful flows persist one of three credential
 * groups in the SharedPreferences file named by PPLoginUtils.getSaveName(): account
 * (username/userpass/usermode), bound phone (fastPhone/fastPass) or guest id (fastId). Writing one
 * group blanks the others, which autoLogin, userBind and getUserState rely on.
 */
package constant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvitor.jlssc.offical.R;

import common.Http;
import common.MD5;
import common.PP_CallBack;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

import view.PP_PopupWindowHelper;
import view.PP_ProgressWheel;

/**
 * Holds only static methods, so callers use it without an instance; every network method needs
 * PPLoginUtils.isInit set beforehand.
 */
public class api {

	public static PP_CallBack.PPCallBack mCallBack;
	public static String user;
	public static String pass;
	public static PP_ProgressWheel pw;

	/**
	 * 注册
	 * @param user
	 *            用户名或手机号
	 * @param pass
	 *            密码
	 * @param mode
	 *            模式，1 为手机,2 为用户名
	 * @param code
	 *            验证码
	 * @param mDialog
	 *            注册对话框
	 * @param pw
	 *            进度对话框
	 * @param callBack
	 *            回调接口
	 */
	public static void register(final Context context, final String user,
			final String pass, final int mode, final String code,
			final Dialog mDialog, final PP_ProgressWheel pw,
			final PP_CallBack.PPCallBack callBack) {
		// The wheel starts before the init check so that both the early exit and every response
		// handler can stop it; the isSpinning test avoids restarting a running wheel.
		if(pw!=null) {
			if (!pw.isSpinning()) {
				pw.spin();
		}
	}
		// When not initialised, only a toast is shown and callBack is never invoked, so callers
		// get neither onSuccess nor onFailure in this case.
		if (!PPLoginUtils.isInit) {
			Toast.makeText(context, "未初始化", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
		} else {
			String url = null;
			Date date = new Date();
			// The same millisecond value goes into both the hashed string and the URL, so both
			// sides hash identical text.
			long ts = date.getTime();
			if (mode == 1) {
				// Keys are in alphabetical order and values are unencoded, for example
				// appKey=K&code=1234&method=register&mobile=13800000000&op=userop&password=p&regType=1&ts=1000.
				// The app key appears only inside the hash, never in the URL.
				String secret = "appKey=" + PPLoginUtils.getAppKey() + "&code="
						+ code + "&method=register" + "&mobile=" + user
						+ "&op=userop" + "&password=" + pass + "&regType="
						+ mode + "&ts=" + ts;
				String secretStr = MD5.getMD5(secret);
				// Only user and pass are passed through Uri.encode; the hash above is taken over
				// their raw forms. A mode other than 1 or 2 leaves url null.
				url = Http.Register + "regType=" + mode + "&mobile=" + Uri.encode(user)
						+ "&password=" + Uri.encode(pass) + "&secret=" + secretStr + "&ts="
						+ ts + "&code=" + code;
			} else if (mode == 2) {
				String secret = "appKey=" + PPLoginUtils.getAppKey()
						+ "&method=register" + "&op=userop" + "&password="
						+ pass + "&regType=" + mode + "&ts=" + ts + "&username="
						+ user;
				String secretStr = MD5.getMD5(secret);
				url = Http.Register + "regType=" + mode + "&username=" + Uri.encode(user)
						+ "&password=" + Uri.encode(pass) + "&secret=" + secretStr + "&ts="
						+ ts;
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
					String json = response.result;
					try {
						JSONObject jsonObject = new JSONObject(json);
						// optInt yields 0 when errorCode is absent, so a response without that
						// field takes the success branch.
						int errorCode = jsonObject.optInt("errorCode");
						String errorMessage = jsonObject
								.optString("errorMessage");
						if (errorCode != 0) {
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
							callBack.onFailure(errorMessage);
						} else {
							// optJSONObject returns null when data is missing; the resulting
							// NullPointerException is caught below and reported through onFailure.
							jsonObject.optJSONObject("data")
									.optString("userId");
							// 保存数据
							PPLoginUtils.setMode(mode);
							PPLoginUtils.userStr = user;
							PPLoginUtils.passStr = pass;
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// After registering, the same credentials are logged in with autoLogin
							// false, so the caller's callback receives its final result from
							// login.
							api.login(context, user, pass, mode, mDialog, pw,
									callBack, false);
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (pw != null && pw.isSpinning()) {
							pw.stopSpinning();
						}
						// Also reports JSON parse errors; the wheel was already stopped at the top
						// of onSuccess, so the check here is normally false.
						callBack.onFailure(e.toString());
					}
				}
			});
		}
	}

	/**
	 * 登录(注册后的自动登录和点击登录按钮时的自动登录不同)
	 */
	public static void login(final Context context, final String user,
			final String pass, final int mode, final Dialog mDialog,
			final PP_ProgressWheel pw, final PP_CallBack.PPCallBack callBack,
			final boolean autoLogin) {
		if(pw!=null) {
			if (!pw.isSpinning()) {
				pw.spin();
		}
	}
		if (!PPLoginUtils.isInit) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
		} else {
			Date date = new Date();
			long ts = date.getTime();
			String url = null;
			if (mode == 1) {
				// The login hash uses the key order appKey, loginType, method, mobile, op,
				// password, ts. Mode 2 moves the identifier to the end as username, because that
				// key sorts last.
				String secret = "appKey=" + PPLoginUtils.getAppKey()
						+ "&loginType=" + mode + "&method=login" + "&mobile="
						+ user + "&op=userop" + "&password=" + pass + "&ts="
						+ ts;
				String secretStr = MD5.getMD5(secret);
				// The mobile URL carries method and op as plain parameters, while the username URL
				// below carries them only inside the hash.
				url = Http.Login + "loginType=" + mode + "&method=login"
						+ "&mobile=" + Uri.encode(user) + "&op=userop" + "&password="
						+ Uri.encode(pass) + "&secret=" + secretStr + "&ts=" + ts;
			} else if (mode == 2) {
				String secret = "appKey=" + PPLoginUtils.getAppKey()
						+ "&loginType=" + mode + "&method=login" + "&op=userop"
						+ "&password=" + pass + "&ts=" + ts + "&username="
						+ user;
				String secretStr = MD5.getMD5(secret);
				url = Http.Login + "loginType=" + mode + "&username=" + Uri.encode(user)
						+ "&password=" + Uri.encode(pass) + "&secret=" + secretStr + "&ts="
						+ ts;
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
					String json = response.result;
					if (pw != null && pw.isSpinning()) {
						pw.stopSpinning();
					}

					try {
						JSONObject jsonObject = new JSONObject(json);
						int errorCode = jsonObject.optInt("errorCode");
						String errorMessage = jsonObject
								.optString("errorMessage");

						if (errorCode != 0) {
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
							callBack.onFailure(errorMessage);
						} else {
							// optString returns an empty string, not null, for a missing userId,
							// so the branch below runs whenever data is present.
							String uid = jsonObject.optJSONObject("data")
									.optString("userId");
							// 保存数据
							PPLoginUtils.setMode(mode);
							PPLoginUtils.userStr = user;
							PPLoginUtils.passStr = pass;
							if (uid != null) {
								String hint = null;
								if (autoLogin) {
									hint = "自动登录成功！";

									showPopUpWindow(context, hint);
								} else {
									hint = "登录成功！";
									showPopUpWindow(context, hint);
								}
								// Persists the account group with mode as text ("1" or "2") and
								// blanks the fast keys, so autoLogin later takes the account
								// branch.
								saveUserState(context, user, pass, String.valueOf(mode));
								callBack.onSuccess(uid);
								if (mDialog != null) {
									if (mDialog.isShowing()) {
										mDialog.dismiss();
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
	}

	/**
	 * 快速登陆
	 */
	public static void fastLogin(final Context context, final PP_ProgressWheel pw,
			final Dialog mDialog, final PP_CallBack.PPCallBack callBack) {
		if(pw!=null) {
			if (!pw.isSpinning()) {
				pw.spin();
		}
	}
		if (!PPLoginUtils.isInit) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
		} else {
			// ANDROID_ID is read on every call but used only when OpenUDID has not been
			// initialised.
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String id = null;
			// 优先使用 OpenUDID，未初始化时退回 ANDROID_ID
			if (OpenUDID_manager.isInitialized()) {
				id = OpenUDID_manager.getOpenUDID();
			} else {
				id = androidId;
			}
			Date date = new Date();
			long ts = date.getTime();
			// getId returns the guest id saved by an earlier fastLogin, or "" if none; it is sent
			// back so that the service can resume that guest.
			String saveId = getId(context);
			String secret = "appKey=" + PPLoginUtils.getAppKey() + "&id="
					+ saveId + "&idfa=" + id + "&method=fastLogin" + "&op=userop" + "&ts=" + ts;
			String secretStr = MD5.getMD5(secret);
			// Unlike the other flows, neither id nor idfa is URI-encoded here.
			String url = Http.FastLogin + "id=" + saveId + "&idfa=" + id
					+ "&ts=" + ts + "&secret=" + secretStr;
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
					String json = response.result;

					try {
						JSONObject jsonObject = new JSONObject(json);
						int errorCode = jsonObject.optInt("errorCode");
						String errorMessage = jsonObject
								.optString("errorMessage");
						if (errorCode != 0) {

							// Here the callback fires before the toast, the reverse of the order
							// in register and login.
							callBack.onFailure(errorMessage);

							Toast.makeText(
									context,
									"errorCode=" + errorCode + "errorMessage="
											+ errorMessage, Toast.LENGTH_SHORT)
									.show();
						} else {
							String uid = jsonObject.optJSONObject("data")
									.optString("userId");
							if (uid != null) {
								String hint = ("@游客" + uid + "，登录成功！");
								showPopUpWindow(context, hint);
								callBack.onSuccess(uid);
								// Clearing the in-memory credentials marks the session as a guest
								// one; the persisted account keys are left as they were.
								PPLoginUtils.userStr = "";
								PPLoginUtils.passStr = "";

								// Stores the uid as fastId so that the next fastLogin reuses it
								// through getId.
								saveId(context, uid);
								if (mDialog != null) {
									if (mDialog.isShowing()) {
										mDialog.dismiss();
									}
								}

							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
						callBack.onFailure(e.toString());
					}

				}
			});
		}
	}

	/**
	 * Reports its outcome only through toasts; it has no callback, and a successful request shows
	 * nothing. The secret also covers gname and reads PPLoginUtils.appKey directly instead of
	 * through getAppKey.
	 */
	public static void getCode(final Context context, final String mobile,
			final PP_ProgressWheel pw) {
		if(pw!=null) {
			if (!pw.isSpinning()) {
				pw.spin();
		}
	}
		if (!PPLoginUtils.isInit) {

			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
		} else {
			Date date = new Date();
			long ts = date.getTime();
			String secret = "appKey=" + PPLoginUtils.appKey + "&gname="
					+ PPLoginUtils.getGname() + "&method=fetchSmsCode"
					+ "&mobile=" + mobile + "&op=userop" + "&ts=" + ts;
			String secretStr = MD5.getMD5(secret);
			String url = Http.GetCode + "mobile=" + mobile + "&gname="
					+ PPLoginUtils.getGname() + "&secret=" + secretStr + "&ts="
					+ ts;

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

					String json = response.result;

					try {
						JSONObject jsonObject = new JSONObject(json);
						int errorCode = jsonObject.optInt("errorCode");
						if (errorCode != 0) {
							String msg = jsonObject.optString("errorMessage");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * The userId argument is sent under the username key. On success the phone and password become
	 * the saved fast credentials, which autoLogin then uses in mobile mode.
	 */
	public static void bindPhone(final Context context, final String phone,
			final String userId, final String password, final String code,
			final PP_ProgressWheel pw) {
		if(pw!=null) {
			if (!pw.isSpinning()) {
				pw.spin();
		}
	}
		if (!PPLoginUtils.isInit) {
			Toast.makeText(context, "请初始化后尝试操作", Toast.LENGTH_SHORT).show();
			if (pw != null) {
				pw.stopSpinning();
			}
		} else {

			Date date = new Date();
			long ts = date.getTime();
			// bindMobile，op=userop，appKey，mobile，code，password，username,ts
			String secret = "appKey=" + PPLoginUtils.getAppKey() + "&code="
					+ code + "&method=bindMobile" + "&mobile=" + phone
					+ "&op=userop" + "&password=" + password + "&ts=" + ts
					+ "&username=" + userId;
			String secretStr = MD5.getMD5(secret);
			// code and userId are sent unencoded, while phone and password go through Uri.encode.
			String url = Http.BindMobile + "code=" + code + "&username="
					+ userId + "&mobile=" + Uri.encode(phone) + "&secret=" + secretStr
					+ "&password=" + Uri.encode(password) + "&ts=" + ts;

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

					String json = response.result;

					try {
						JSONObject jsonObject = new JSONObject(json);
						int errorCode = jsonObject.optInt("errorCode");
						String errorMessage = jsonObject
								.optString("errorMessage");
						if (errorCode != 0) {
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(context, "绑定成功！",
									Toast.LENGTH_SHORT).show();
							saveFastInfo(context, phone, password);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Returns the stored guest id, mapping a null result to "" so callers can concatenate it
	 * directly into the secret and URL.
	 */
	public static String getId(Context context) {
		SharedPreferences share = context.getSharedPreferences(PPLoginUtils
				.getSaveName(), Context.MODE_PRIVATE);
		String id = share.getString("fastId", "");
		if (id == null) {
			id = "";
		}
		return id;
	}

	/**
	 * Blanks fastId and the account keys along with saving the phone pair, which leaves userBind's
	 * first case true.
	 */
	public static void saveFastInfo(Context context, String phone, String pass) {
		SharedPreferences share = context.getSharedPreferences(PPLoginUtils
				.getSaveName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("fastPhone", phone);
		edit.putString("fastPass", pass);
		edit.putString("username", "");
		edit.putString("userpass", "");
		edit.putString("usermode", "");
		edit.putString("fastId", "");
		edit.commit();
	}

	/**
	 * A null id is ignored and nothing is written.
	 */
	public static void saveId(Context context, String id) {
		if(id!=null) {
			SharedPreferences share = context.getSharedPreferences(PPLoginUtils
					.getSaveName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("fastId", id);
			edit.commit();
	}
	}

	// 已绑定手机或没有保存任何账号信息时返回 true
	public static boolean userBind(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPLoginUtils.getSaveName(), Context.MODE_PRIVATE);
		boolean flag = false;
		String phone = preferences.getString("fastPhone", "");
		String pass = preferences.getString("fastPass", "");
		String id = preferences.getString("fastId", "");
		// Worked cases: after bindPhone (phone and pass set, id empty) the result is true; after
		// fastLogin (id set) it is false. After saveUserState, all three keys are blank, so the
		// second case also yields true.
		if (!"".equals(pass) && !"".equals(phone) && "".equals(id)) {
			flag = true;
		} else if ("".equals(pass) && "".equals(phone) && "".equals(id)) {
			flag = true;
		}

		return flag;

	}

	/**
	 * 使用保存的手机号或账号信息自动登录
	 * */
	public static void autoLogin(final Context context, final Dialog mDialog,
			final PP_ProgressWheel pw, final PP_CallBack.PPCallBack callBack) {
		// Does nothing unless PPLoginUtils.AutoLogin is set; with no saved credentials it starts
		// no request and calls no callback.
		if (PPLoginUtils.AutoLogin) {
			SharedPreferences preferences = context.getSharedPreferences(
					PPLoginUtils.getSaveName(), Context.MODE_PRIVATE);
			String user = preferences.getString("username", "");
			String pass = preferences.getString("userpass", "");
			String mode = preferences.getString("usermode", "");
			String fastPhone = preferences.getString("fastPhone", "");
			String fastPass = preferences.getString("fastPass", "");
			Integer userMode = null;
			if (!"".equals(mode)) {
				// usermode is written by saveUserState from String.valueOf(mode), so it parses
				// back to the login mode.
				userMode = Integer.parseInt(mode);
			}
			if (!"".equals(fastPhone) && !"".equals(fastPass)) {
				// Bound-phone credentials always log in as mode 1 (mobile).
				login(context, fastPhone, fastPass, 1, mDialog, pw, callBack,
						true);
			}
			// Since each writer blanks the other group, normally at most one of the two login
			// calls runs; if both groups were filled, two requests would share the callback.
			if (!"".equals(user) && !"".equals(pass) && !"".equals(mode)) {

				login(context, user, pass, userMode, mDialog, pw, callBack, true);
			}

		}
	}

	/**
	 * commit writes synchronously on the calling thread and blanks all fast keys, so a later
	 * autoLogin uses only the account group.
	 */
	public static void saveUserState(Context context, String user, String pass,
			String mode) {
		SharedPreferences preferences = context.getSharedPreferences(
				PPLoginUtils.getSaveName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("username", user);
		edit.putString("userpass", pass);
		edit.putString("usermode", mode);

		edit.putString("fastPhone", "");
		edit.putString("fastPass", "");
		edit.putString("fastId", "");
		edit.commit();
	}

	/**
	 * Returns 0 when auto login is disabled or no mode is saved; otherwise it returns the saved
	 * login mode, 1 or 2.
	 */
	public static Integer getUserState(Context context) {
		if (!PPLoginUtils.AutoLogin) {
			return 0;
		} else {
			SharedPreferences preferences = context.getSharedPreferences(
					PPLoginUtils.getSaveName(), Context.MODE_PRIVATE);
			String mode = preferences.getString("usermode", "");
			if (!"".equals(mode)) {

				return	Integer.parseInt(mode);
			} else {
				return 0;
			}
		}

	}

	/**
	 * Inflates the popup layout, sets the hint on its text view and passes the view and hint to
	 * PP_PopupWindowHelper, which shows it from the top.
	 */
	public static void showPopUpWindow(Context context, String hint) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.pp_popupview, null);
		TextView tv = (TextView) popView.findViewById(R.id.pp_login_hint);
		tv.setText(hint);
		PP_PopupWindowHelper helper = new PP_PopupWindowHelper(popView, hint);
		helper.showFromTop(popView);
	}
}
