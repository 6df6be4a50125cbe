/*
 * Covers the purchase path: JniHelper.InAppPurchase opens PP_PayDialog. Pressing WeChat makes
 * wxPay request an order from the server and start the WeChat pay activity. WXPayEntryActivity is
 * then built from that answer intent, and the test checks its toast and whether it finishes.
 * Orders the server received are read back to check the fields wxPay sent.
 */
package com.dalvitor.jlssc.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bytedance.applog.GameReportHelper;
import com.dalvitor.jlssc.offical.wxapi.WXPayEntryActivity;
import com.dalvitor.jni.JniHelper;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

	/** Opens the pay dialog for the tier, pays with WeChat and returns WeChat's answer. */
	private Intent payWithWeChat(int tier) throws Exception {
		JniHelper.InAppPurchase(tier);
		idle();
		click(latestDialog(), R.id.pp_pay_wx);
		// wxPay asks for the order on a background thread, so this waits until an activity has
		// been started.
		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private WXPayEntryActivity answer(Intent intent) {
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	@Test
	public void purchaseOrdersFromTheServerAndTheUnpaidAnswerIsCancelled() throws Exception {
		JniHelper.SetUserId("u1");
		JniHelper.setServerId("s2");
		JniHelper.InAppPurchase(0);
		idle();
		Dialog dialog = latestDialog();
		assertEquals("6480元宝", text(dialog, R.id.pp_pay_title));
		// Tier 0 is 6480元宝 for 648 yuan.
		assertEquals("648元", text(dialog, R.id.pp_pay_money));

		Intent wxAnswer = payWithWeChat(0);
		assertEquals(WXPayEntryActivity.class.getName(), wxAnswer.getComponent().getClassName());
		assertEquals("prepay_1", wxAnswer.getStringExtra(WXAPIFactory.EXTRA_PREPAY_ID));
		Map<String, String> order = server.orders().get(0);
		// wxPay sends money × 100 in fen, so 648 becomes 64800.
		assertEquals("64800", order.get("totalFee"));
		// The extra holds the user id and server id set above, then 9, which is the same id the
		// purchase report shows.
		assertEquals("u1:s2:9", order.get("extra"));

		WXPayEntryActivity result = answer(wxAnswer);
		// Without a prepared answer, WeChat returns an unpaid result, which shows as cancelled and
		// closes the activity.
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	@Test
	public void cardTiersHaveTheirOwnTitleAndPrice() {
		JniHelper.InAppPurchase(101);
		idle();
		assertEquals("月卡", text(latestDialog(), R.id.pp_pay_title));
		assertEquals("25元", text(latestDialog(), R.id.pp_pay_money));
	}

	@Test
	public void paidAnswerReportsThePurchase() throws Exception {
		// Makes the next WeChat pay answer ERR_OK.
		WXAPIFactory.answerNextPayWith(BaseResp.ErrCode.ERR_OK);
		WXPayEntryActivity result = answer(payWithWeChat(0));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		// The report carries the title, id 9 and amount 648 from tier 0.
		assertTrue(ShadowLog.getLogsForTag(GameReportHelper.TAG).stream().anyMatch(log -> log.msg.equals(
				"purchase type=Recharge name=6480元宝 id=9 number=1 channel=wechat currency=¥ success=true amount=648")));
	}

	@Test
	public void anyOtherCodeIsAPaymentError() {
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		// Any pay result other than OK or cancel shows "支付错误" and finishes.
		assertTrue(answer(intent).isFinishing());
		assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherAnswersLeaveTheResultOpen() {
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND, 1);
		// A command that is not a pay result leaves the activity open and shows no toast.
		assertFalse(answer(intent).isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelClosesTheDialogAndSendsNothing() throws Exception {
		JniHelper.InAppPurchase(5);
		idle();
		Dialog dialog = latestDialog();
		click(dialog, R.id.pp_pay_cancel);
		// Waits briefly so any background order request would have reached the server before the
		// checks.
		Thread.sleep(200);
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(server.orders().isEmpty());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
