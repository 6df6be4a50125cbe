/*
 * Tests AppActivity through JniHelper's static calls, as the native side would make them. After
 * each call they run the main looper with idle(), so posted handler messages are handled. Results
 * are checked through Robolectric shadows: dialogs, toasts, started intents, requested orientation
 * and the killed-process flag. One test reads server settings that it writes straight into shared
 * preferences.
 */
package com.dalvitor.jlssc.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;

import com.bytedance.applog.GameReportHelper;
import com.dalvitor.jni.JniHelper;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends AppTestBase {

	@Test
	public void startFillsTheBridgeAndRegistersWithTheSdk() {
		// These values were filled in by onCreate from PackageInfo. Startup is also expected to
		// log one GameReportHelper register line.
		assertEquals("1.0", JniHelper.getVersion());
		assertEquals(1, JniHelper.VersionCode);
		assertEquals("com.dalvitor.jlssc.offical", JniHelper.PackageName);
		assertTrue(ShadowLog.getLogsForTag(GameReportHelper.TAG).stream()
				.anyMatch(log -> log.msg.equals("register method=pp success=true")));
	}

	@Test
	public void exitAsksFirstAndOnlyConfirmKillsTheProcess() {
		// Exiting shows a confirmation dialog first. The negative button must close it without
		// killing the process; only the positive button on a second dialog kills it.
		JniHelper.ExitApp();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		JniHelper.ExitApp();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void toastInfoShowsItsText() {
		JniHelper.ToastInfo("x");
		idle();
		assertEquals("x", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urlsOpenInAViewAndRateMeInTheStore() {
		// SystemCall returns "" right away, and the link opens later, when idle() handles the
		// posted OpenUrl message.
		assertEquals("", JniHelper.SystemCall(JniHelper.JniInvokeUrl, "https://game.example/news"));
		idle();
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://game.example/news", view.getDataString());

		JniHelper.rateMe();
		idle();
		// The store URL is built from the package name, as in AppActivity's RateMe case.
		assertEquals("market://details?id=com.dalvitor.jlssc.offical",
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void orientationFollowsTheEngine() {
		JniHelper.changeToLandscape();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		JniHelper.changeToPortrait();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void serverListComesFromTheOnlineParameters() {
		// With no stored online parameters, the server count is 0.
		assertEquals(0, JniHelper.getServerNum());
		// The values go straight into OnlineConfigAgent.STORE preferences. commit writes them
		// synchronously, so the getters below already see them.
		activity.getSharedPreferences(OnlineConfigAgent.STORE, 0).edit().putString("servernum", "2")
				.putString("servername1", "金陵一区").putString("serveraddress1", "10.0.0.1:8000")
				.putString("serverstatus1", "1").putString("serverstatus2", "busy").commit();
		assertEquals(2, JniHelper.getServerNum());
		assertEquals("金陵一区", JniHelper.getServerName(1));
		assertEquals("10.0.0.1:8000", JniHelper.getServerAddress(1));
		assertEquals(1, JniHelper.getServerStatus(1));
		// "busy" is not a number, so the status reads as 0; the missing servername2 reads as "".
		assertEquals(0, JniHelper.getServerStatus(2));
		assertEquals(2, JniHelper.GetUmengIntValue("servernum"));
		assertEquals("", JniHelper.GetUmengStringValue("servername2"));
	}

	@Test
	public void channelAnswers() {
		assertEquals("pp", JniHelper.getChannelID());
		assertEquals("pp", JniHelper.SystemCall(JniHelper.JniChannelId, ""));
		assertEquals("zfbandwx", JniHelper.getChannelName());
		// An unknown code such as 99 gives "".
		assertEquals("", JniHelper.SystemCall(99, ""));
	}
}
