/*
 * Covers the PP login dialogs end to end: the tests click and type into real dialogs while the
 * server supplies accounts and SMS codes. Success is seen through JniHelper.PPCheck and GetUID,
 * which loginCallBack fills, and through the hint text of the latest popup. Some background
 * requests finish on other threads, so several steps use waitFor instead of a single idle().
 */
package com.dalvitor.jlssc.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dalvitor.jni.JniHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import view.PP_BindDialog;
import view.PP_LoginDialog;
import view.PP_OtherDialog;
import view.PP_OtherLoginDialog;
import view.PP_PhoneBindDialog;
import view.PP_PhoneDialog;

public class LoginTest extends AppTestBase {

	private Dialog loginAlert() {
		JniHelper.loginAlert();
		idle();
		return latestDialog();
	}

	private String popupText() {
		// Reads the text of pp_login_hint inside the most recent popup window.
		return ((TextView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pp_login_hint)).getText().toString();
	}

	private void waitForLogin() throws Exception {
		waitFor(() -> JniHelper.PPCheck);
	}

	/** Logs in as a new guest from the first login dialog and returns the guest's id. */
	private String guestLogin() throws Exception {
		Dialog login = loginAlert();
		assertTrue(login instanceof PP_LoginDialog);
		click(login, R.id.pp_tourist_login);
		waitForLogin();
		// A successful guest login must also close the login dialog.
		assertFalse(login.isShowing());
		return JniHelper.GetUID();
	}

	private void fillAndGetCode(Dialog dialog, String mobile) throws Exception {
		type(dialog, R.id.pp_user_phone, mobile);
		click(dialog, R.id.pp_get_code);
		// Waits until the server has recorded a code for this number, then types that code.
		waitFor(() -> server.smsCode(mobile) != null);
		type(dialog, R.id.pp_phone_code, server.smsCode(mobile));
	}

	@Test
	public void guestLogsInFromLoginAlert() throws Exception {
		String uid = guestLogin();
		assertTrue(uid.matches("\\d+"));
		// For example, uid 42 gives "@游客42，登录成功！".
		assertEquals("@游客" + uid + "，登录成功！", popupText());
	}

	@Test
	public void guestIsAskedToBindAndBindingLogsInByPhone() throws Exception {
		String uid = guestLogin();
		// PPCheck is cleared by hand so that the next waitForLogin waits for a new login and not
		// the earlier one.
		JniHelper.PPCheck = false;
		Dialog bind = loginAlert();
		assertTrue(bind instanceof PP_BindDialog);
		// A logged-in guest now gets the bind dialog instead, showing "游客@" followed by the uid.
		assertEquals("游客@" + uid, text(bind, R.id.pp_et_bind));
		click(bind, R.id.pp_no_bind);
		waitForLogin();
		assertEquals(uid, JniHelper.GetUID());

		bind = loginAlert();
		click(bind, R.id.pp_bind_phone);
		idle();
		Dialog phoneBind = latestDialog();
		assertTrue(phoneBind instanceof PP_PhoneBindDialog);
		// The password hint is hidden until a bind is tried.
		assertFalse(visible(phoneBind, R.id.pp_password_hint));
		fillAndGetCode(phoneBind, "13800000001");
		type(phoneBind, R.id.pp_pass_phone, "12345");
		click(phoneBind, R.id.pp_bind_as_phone);
		// The 5-character password "12345" brings up the hint right away. The null toast shows
		// that no bind request went out.
		assertTrue(visible(phoneBind, R.id.pp_password_hint));
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		type(phoneBind, R.id.pp_pass_phone, "123456");
		click(phoneBind, R.id.pp_bind_as_phone);
		waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The 6-character "123456" passes, and the hint hides again.
		assertFalse(visible(phoneBind, R.id.pp_password_hint));

		JniHelper.PPCheck = false;
		assertTrue(loginAlert() instanceof PP_LoginDialog);
		waitForLogin();
		// Once the guest is bound, the login dialog logs in automatically with the same uid.
		assertEquals(uid, JniHelper.GetUID());
		assertEquals("自动登录成功！", popupText());
	}

	@Test
	public void phoneRegistersWithItsCodeAndLogsIn() throws Exception {
		click(loginAlert(), R.id.pp_phone_pass_card);
		idle();
		Dialog phone = latestDialog();
		assertTrue(phone instanceof PP_PhoneDialog);
		fillAndGetCode(phone, "13900000002");
		// A password with "%" is used on purpose, to check it survives the request.
		type(phone, R.id.pp_pass_phone, "100%sure");
		click(phone, R.id.pp_new_as_phone);
		waitForLogin();
		assertEquals("登录成功！", popupText());
		assertFalse(phone.isShowing());
	}

	@Test
	public void usernameRegistersOnceAndChangeAccountOffersIt() throws Exception {
		click(loginAlert(), R.id.pp_phone_pass_card);
		idle();
		click(latestDialog(), R.id.pp_phone_login);
		idle();
		Dialog other = latestDialog();
		assertTrue(other instanceof PP_OtherDialog);
		type(other, R.id.pp_username, "alice");
		type(other, R.id.pp_password, "secret1");
		click(other, R.id.pp_new_as_phone);
		waitForLogin();
		String uid = JniHelper.GetUID();

		JniHelper.changeAccount();
		idle();
		Dialog change = latestDialog();
		assertTrue(change instanceof PP_OtherLoginDialog);
		// Change account offers the saved username and password.
		assertEquals("alice", text(change, R.id.pp_username));
		assertEquals("secret1", text(change, R.id.pp_password));
		// Real time is allowed to pass before idling, so that the dialog's automatic login can
		// post its popup.
		Thread.sleep(300);
		idle();
		assertEquals("登录成功！", popupText());

		type(change, R.id.pp_password, "wrong1");
		click(change, R.id.pp_login);
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(change.isShowing());
		// A wrong password keeps the dialog open and leaves the logged-in uid unchanged.
		assertEquals(uid, JniHelper.GetUID());

		click(change, R.id.pp_new_pass_card);
		idle();
		click(latestDialog(), R.id.pp_phone_login);
		idle();
		Dialog again = latestDialog();
		type(again, R.id.pp_username, "alice");
		type(again, R.id.pp_password, "other12");
		click(again, R.id.pp_new_as_phone);
		// Registering a taken name fails with a toast, and the dialog stays open.
		waitFor(() -> "该用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(again.isShowing());

		server.stop();
		ShadowLog.clear();
		click(again, R.id.pp_new_as_phone);
		// With the server stopped, the failure reaches loginCallBack.onFailure, which logs under
		// the tag "AppActivity".
		waitFor(() -> !ShadowLog.getLogsForTag("AppActivity").isEmpty());
	}
}
