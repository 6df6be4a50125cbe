/*
 * Shared Robolectric setup for the app tests. Before each test it clears the static login state in
 * JniHelper and PPLoginUtils and starts a server. It then builds AppActivity with setup(), which
 * runs create, start and resume. After each test the server is stopped. The helpers run the main
 * looper, and they find, click, fill and read views of the latest dialog by id.
 */
package com.dalvitor.jlssc.offical;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvitor.jni.JniHelper;

import constant.PPLoginUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Starts the stand-in server and the app's launcher activity, as the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	protected AppActivity activity;

	@Before
	public void startApp() throws Exception {
		// Static fields can keep values from an earlier test in the same run, so each test starts
		// logged out with empty saved credentials.
		JniHelper.PPCheck = false;
		JniHelper.PPUid = null;
		PPLoginUtils.LOGOUT = false;
		PPLoginUtils.userStr = "";
		PPLoginUtils.passStr = "";
		server = new StandInServer(0);
		// Called before the activity is built, so it is already in effect while onCreate runs.
		server.pointHttpAt();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds with a 20 ms sleep each, about 10 s in all. Each round idles
		// first, so messages that background threads posted to the main looper are handled before
		// the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition never held");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Throws NullPointerException if the dialog has no view with that id.
	 */
	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	protected static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static boolean visible(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
