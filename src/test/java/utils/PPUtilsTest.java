/*
 * Tests PPUtils logins straight through its static API: guest, WeChat and QQ. Each test starts
 * logged out with a fresh callback that records "install …", "success" or "failure" in events. QQ
 * answers are prepared through Tencent and UserInfo and cleared after each test. Installed apps
 * are simulated through the shadow PackageManager.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.dalvitor.jlssc.offical.AppTestBase;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import common.Http;
import common.PP_CallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PPUtilsTest extends AppTestBase {
	/**
	 * Synchronized because login callbacks can arrive from background threads while waitFor reads
	 * the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void logOutFirst() {
		PPUtils.context = activity;
		PPUtils.logOut();
		setPPCallBack();
	}

	private void setPPCallBack() {
		PPUtils.setPPCallBack(activity, isBind -> events.add("install " + isBind), new PP_CallBack.PPCallBack() {
			public void onSuccess(String callback) {
				events.add("success");
			}

			public void onFailure(String error) {
				events.add("failure");
			}
		});
	}

	@After
	public void clearQQAnswers() {
		Tencent.answerLoginWith(null);
		UserInfo.answerWith(null);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void guestLoginAndAutoLoginNextTime() throws Exception {
		// Type 3 logs in as a guest, getting a numeric id and the nickname "游客".
		PPUtils.LoginWithType(3);
		waitFor(() -> events.contains("success"));
		assertTrue(PPUtils.isLogin());
		assertTrue(PPUtils.getUserId().matches("\\d+"));
		assertEquals("游客", PPUtils.getNickname());
		String uid = PPUtils.getUserId();

		events.clear();
		// Registering the callback again while a login is saved triggers an automatic login with
		// the same uid.
		setPPCallBack();
		waitFor(() -> events.contains("success"));
		assertEquals(uid, PPUtils.getUserId());
	}

	@Test
	public void guestLoginFailuresReachTheCallback() throws Exception {
		// Pointing FastLogin at an unknown method makes the server answer with an error, which
		// reaches onFailure.
		Http.FastLogin = Http.URL + "method=unknown&";
		PPUtils.LoginWithType(3);
		waitFor(() -> events.contains("failure"));
		// hasLogged still reports 3 after the failed attempt.
		assertEquals(3, PPUtils.hasLogged());

		events.clear();
		// With the server stopped, the network failure also reaches onFailure and leaves the user
		// logged out.
		server.stop();
		PPUtils.LoginWithType(3);
		waitFor(() -> events.contains("failure"));
		assertFalse(PPUtils.isLogin());
	}

	@Test
	public void weChatLoginNeedsWeChat() throws Exception {
		PPUtils.LoginWithType(1);
		assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
		// Without WeChat installed, only the toast and "install false" happen; no login is tried.
		assertEquals(List.of("install false"), events);

		install("com.tencent.mm");
		// An empty code fails.
		PPUtils.getWxToken("");
		waitFor(() -> events.contains("failure"));
		assertFalse(PPUtils.isLogin());

		PPUtils.LoginWithType(1);
		PPUtils.getWxToken("code7");
		waitFor(() -> events.contains("success"));
		assertEquals("wx_o_code7", PPUtils.getNickname());
		// For code "code7", the user id is "o_code7" and the nickname "wx_o_code7".
		assertEquals("o_code7", PPUtils.getUserId());
		assertEquals(1, PPUtils.getLastType());

		// The profile fields saved here are read back by the WeChat getters.
		PPUtils.saveWxInfo("wx", 1, "CN", "Jiangsu", "Nanjing", "head.png", "o_code7");
		assertEquals("CN", PPUtils.getWxCountry());
		assertEquals("Jiangsu", PPUtils.getWxProvince());
		assertEquals("head.png", PPUtils.getWxHeadurl());
		assertEquals("wx", PPUtils.getWxNickName());
	}

	@Test
	public void qqLoginNeedsQQAndReadsTheProfile() throws Exception {
		PPUtils.LoginWithType(2);
		assertEquals("请先安装QQ应用", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("install false"), events);

		install("com.tencent.mobileqq");
		Tencent.answerLoginWith(new JSONObject().put("openid", "qq-open").put("access_token", "qq-token")
				.put("expires_in", "7776000"));
		UserInfo.answerWith(new JSONObject().put("ret", 0).put("nickname", "小乔").put("gender", "女")
				.put("province", "江苏").put("city", "南京"));
		PPUtils.LoginWithType(2);
		// Once QQ is installed, the install callback reports true before the login succeeds.
		assertEquals(List.of("install false", "install true", "success"), events);
		assertEquals(2, PPUtils.getSex());
		// Gender "女" maps to 2, and the country joins province and city with "-".
		assertEquals("江苏-南京", PPUtils.getCountry());
		assertEquals("小乔", PPUtils.getNickname());
		assertEquals("qq-open", PPUtils.getUserId());

		PPUtils.logOut();
		assertFalse(PPUtils.isLogin());
		// After logOut, the user id reads as "".
		assertEquals("", PPUtils.getUserId());
	}
}
