package com.zm.cccharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;
import com.zm.cccharge.ccuser.ZMPayInfoConf;
import com.zm.cccharge.cmgoffline.CMGMoreGame;
import com.zm.cccharge.cmgoffline.CMGOfflineCharge;
import com.zm.cccharge.ctccsms.CTCCMoreGame;
import com.zm.cccharge.mm.IAPHandler;
import com.zm.cccharge.mm.IAPListener;
import com.zm.cccharge.mm.MMCharge;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowAEECCCharge;
import stubs.StubServers;
import stubs.StubSim;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class AEECCChargeTest {
	private Cocos2dxActivity activity;

	@Before
	public void setUp() throws Exception {
		// Stub state is static, so it is reset to keep earlier tests' results from leaking in.
		ShadowAEECCCharge.reset();
		GameInterface.lastBillingIndex = null;
		EgamePay.lastParams = null;
		StubServers.start();
		CMGOfflineCharge.release();
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		AEECCCharge.chargeInit(activity);
		// Lets asynchronous SDK start-up finish before each test.
		Wait.settle();
	}

	@After
	public void tearDown() {
		StubServers.stop();
		Purchase.setPaid(false);
		GameInterface.setPaid(false);
		GameInterface.setMusicEnabled(true);
		EgamePay.setPaid(false);
		// Restores pay flag 2, which the Utils test maps to failure.
		Utils.setPayFlag(2);
	}

	private static Bundle payBundle(String expand, String desc) {
		Bundle data = AEECCCharge.obtainBundle();
		AEECCCharge.putBundleString(data, "expand", expand);
		// money 2 reaches the order server as fee 200.
		AEECCCharge.putBundleInt(data, "money", 2);
		AEECCCharge.putBundleInt(data, "userid", 7);
		AEECCCharge.putBundleInt(data, "appid", 10001);
		AEECCCharge.putBundleInt(data, "feeid", 0x0305);
		AEECCCharge.putBundleString(data, "desc", desc);
		return data;
	}

	private static void awaitPayResult() throws Exception {
		// Results reach the game asynchronously through the stubbed charge callback.
		Wait.until(() -> !ShadowAEECCCharge.payCodes.isEmpty());
	}

	private static String lastPay() {
		int last = ShadowAEECCCharge.payCodes.size() - 1;
		// Joins the latest code and text, for example "-1 支付失败".
		return ShadowAEECCCharge.payCodes.get(last) + " " + ShadowAEECCCharge.payTexts.get(last);
	}

	private Button dialogButton(Dialog dialog, String name) {
		// Dialog views are looked up by resource name, because their ids are generated.
		return (Button) dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	@Test
	public void chargeInitStartsEveryCarrierSdk() throws Exception {
		assertSame(activity, EgamePay.initContext);
		assertSame(activity, GameInterface.initializedActivity);
		// Unipay drops every order unless chargeInit started it
		AEECCCharge.startPay(payBundle("{\"sdktype\":4,\"paycode\":\"001\",\"orderid\":\"77\"}", "金币"));
		awaitPayResult();
		assertEquals("-1 支付失败", lastPay());
	}

	@Test
	public void mmPayShowsConfirmDialogThenPays() throws Exception {
		// confirmtip 1 makes MM pay show the confirm dialog first.
		new ZMPayInfoConf().saveMMPayConf(activity, "{\"confirmtip\":1}", 2);
		AEECCCharge.startPay(payBundle("{\"sdktype\":1,\"paycode\":\"30000\",\"orderid\":\"A1\"}", "一百金币"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView tip = (TextView) dialog.findViewById(activity.getResources().getIdentifier("aee_paydialog_tip", "id", activity.getPackageName()));
		assertEquals("一百金币", tip.getText().toString());
		assertEquals("确认", dialogButton(dialog, "aee_paydialog_btn_on").getText().toString());

		dialogButton(dialog, "aee_paydialog_btn_on").performClick();
		awaitPayResult();
		// An unpaid MM order fails with the purchase SDK's own reason text.
		assertEquals("-1 " + Purchase.getReason(Purchase.ORDER_FAILED), lastPay());

		Purchase.setPaid(true);
		AEECCCharge.startPay(payBundle("{\"sdktype\":1,\"paycode\":\"30000\",\"orderid\":\"A2\"}", ""));
		dialogButton(ShadowDialog.getLatestDialog(), "aee_paydialog_btn_on").performClick();
		Wait.until(() -> ShadowAEECCCharge.payCodes.size() == 2);
		assertEquals("0 系统已接受支付请求,请稍后查看您的账户", lastPay());
	}

	@Test
	public void mmConfirmCancelGivesCancel() throws Exception {
		new ZMPayInfoConf().saveMMPayConf(activity, "{\"confirmtip\":1}", 2);
		AEECCCharge.startPay(payBundle("{\"sdktype\":1,\"paycode\":\"30000\",\"orderid\":\"A1\"}", "x"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialogButton(dialog, "aee_paydialog_btn_cancel").performClick();
		awaitPayResult();
		assertEquals("-2 支付取消", lastPay());
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void confirmTipComesFromReservedThenDescThenDefault() throws Exception {
		new ZMPayInfoConf().saveMMPayConf(activity, "{\"confirmtip\":1}", 2);
		// The tip comes from reserved.confirmtip first, then desc, then the built-in text.
		String[][] cases = {
				{ "{\"sdktype\":1,\"reserved\":{\"confirmtip\":\"预留提示\"}}", "描述", "预留提示" },
				{ "{\"sdktype\":1}", "描述", "描述" },
				{ "{\"sdktype\":1}", "", "马上支付，享受更多精彩，是否确认？" } };
		for (String[] c : cases) {
			AEECCCharge.startPay(payBundle(c[0], c[1]));
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView tip = (TextView) dialog.findViewById(activity.getResources().getIdentifier("aee_paydialog_tip", "id", activity.getPackageName()));
			assertEquals(c[2], tip.getText().toString());
			// Dismissed so that the next case gets a fresh dialog.
			CCChargeDialogHelper.dismissDialog();
		}
	}

	@Test
	public void mmPayWithoutConfirmTipStoredGoesStraightToPay() throws Exception {
		new ZMPayInfoConf().saveMMPayConf(activity, "{\"confirmtip\":0}", 2);
		AEECCCharge.startPay(payBundle("{\"sdktype\":1,\"paycode\":\"30000\",\"orderid\":\"A1\"}", "x"));
		// With confirmtip 0, no dialog is shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		awaitPayResult();
		assertEquals("-1 " + Purchase.getReason(Purchase.ORDER_FAILED), lastPay());
	}

	@Test
	public void orderIdComesFromTheOrderServer() throws Exception {
		StubSim.insert("460001234567890");
		// No orderid in expand, so one is requested from the order server.
		AEECCCharge.startPay(payBundle("{\"sdktype\":2,\"paycode\":\"006\",\"goldid\":\"55\",\"refer\":\"shop\"}", "x"));
		awaitPayResult();
		JSONObject sent = new JSONObject(StubServers.orderRequests.get(0));
		assertEquals(7, sent.getInt("uid"));
		assertEquals(773, sent.getInt("chargeseq"));
		assertEquals(200, sent.getInt("fee"));
		assertEquals("55", sent.getString("ext"));
		assertEquals(2, sent.getInt("sdkindx"));
		assertEquals(10001, sent.getInt("appid"));
		assertEquals("shop", sent.getString("refer"));
		assertEquals(10, sent.getInt("prover"));
		assertEquals(10001, sent.getInt("apkid"));
		assertTrue(sent.has("imsi"));
		assertEquals("006", GameInterface.lastBillingIndex);
		// The order id is left-padded with Z to 16 characters.
		assertTrue(GameInterface.lastCpParam.matches("Z*\\d+") && GameInterface.lastCpParam.length() == 16);
	}

	@Test
	public void noOrderServerShowsToastAndNoPay() throws Exception {
		StubServers.stop();
		AEECCCharge.startPay(payBundle("{\"sdktype\":12,\"paycode\":\"5\"}", "x"));
		// A failed order request stops before any SDK pay call and reports nothing to the game.
		Wait.until(() -> "创建订单失败，请重试。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(EgamePay.lastParams);
		assertTrue(ShadowAEECCCharge.payCodes.isEmpty());
	}

	@Test
	public void cmgPayNeedsSimAndPadsOrderId() throws Exception {
		// Without a SIM, this pay stops with a toast.
		AEECCCharge.startPay(payBundle("{\"sdktype\":2,\"paycode\":\"006\",\"orderid\":\"12345\"}", "x"));
		Wait.until(() -> "请插入sim卡，或者改变sim卡位置".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(GameInterface.lastBillingIndex);

		StubSim.insert("460001234567890");
		AEECCCharge.startPay(payBundle("{\"sdktype\":2,\"paycode\":\"006\",\"orderid\":\"12345\"}", "x"));
		awaitPayResult();
		assertEquals("006", GameInterface.lastBillingIndex);
		// 12345 is padded with 11 Z's to make 16 characters.
		assertEquals("ZZZZZZZZZZZ12345", GameInterface.lastCpParam);
		assertEquals("-1 支付失败", lastPay());
	}

	@Test
	public void cmgResultCodesMapToGameCodes() throws Exception {
		StubSim.insert("460001234567890");
		GameInterface.setPaid(true);
		AEECCCharge.startPay(payBundle("{\"sdktype\":2,\"paycode\":\"006\",\"orderid\":\"1\"}", "x"));
		awaitPayResult();
		assertEquals("0 支付成功", lastPay());
		// two results before the game's GL thread runs: each reaches the game once
		GameInterface.lastPayCallback.onResult(3, "006", null);
		GameInterface.lastPayCallback.onResult(9, "006", null);
		Wait.until(() -> ShadowAEECCCharge.payCodes.size() == 3);
		// 3 maps to cancel (-2) and 9 to failure (-1) with empty text.
		assertEquals("[0, -2, -1]", ShadowAEECCCharge.payCodes.toString());
		assertEquals("[支付成功, 支付被取消, ]", ShadowAEECCCharge.payTexts.toString());
	}

	@Test
	public void ctccPayPassesAliasAndDesc() throws Exception {
		AEECCCharge.startPay(payBundle("{\"sdktype\":12,\"paycode\":\"5\",\"orderid\":\"9\"}", "月卡"));
		awaitPayResult();
		assertEquals("5", EgamePay.lastParams.get("toolsAlias"));
		assertEquals("月卡", EgamePay.lastParams.get("toolsDesc"));
		assertEquals("-1 支付失败", lastPay());
		Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ctccResultsMapAndEmptyFieldsAreLeftOut() throws Exception {
		EgamePay.setPaid(true);
		AEECCCharge.startPay(payBundle("{\"sdktype\":12,\"orderid\":\"9\"}", ""));
		awaitPayResult();
		// Empty paycode and desc leave no keys in the params.
		assertTrue(EgamePay.lastParams.isEmpty());
		assertEquals("0 支付成功", lastPay());
		// A later cancel still reaches the game as -2.
		EgamePay.lastListener.payCancel(EgamePay.lastParams);
		Wait.until(() -> ShadowAEECCCharge.payCodes.size() == 2);
		assertEquals("-2 支付取消", lastPay());
	}

	@Test
	public void unipayPayFlagsMapToGameCodes() throws Exception {
		// Flags 1, 2 and 3 map to success, failure and cancel.
		int[] flags = { 1, 2, 3 };
		String[] expected = { "0 支付成功", "-1 支付失败", "-2 支付取消" };
		for (int i = 0; i < flags.length; i++) {
			Utils.setPayFlag(flags[i]);
			AEECCCharge.startPay(payBundle("{\"sdktype\":4,\"paycode\":\"0" + i + "\",\"orderid\":\"77\"}", "x"));
			final int count = i + 1;
			Wait.until(() -> ShadowAEECCCharge.payCodes.size() == count);
			assertEquals(expected[i], lastPay());
			assertEquals("0" + i, Utils.lastPaycode);
		}
		// Cancel also shows a toast.
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}

	private static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cmgExitReportsConfirmAndCancel() throws Exception {
		CMGOfflineCharge.onExitCmg();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		CMGOfflineCharge.onExitCmg();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Each exit answer becomes one comm message: confirm gives "0,1," and cancel gives "0,0,".
		assertEquals("[0,1,, 0,0,]", ShadowAEECCCharge.commMessages.toString());
	}

	@Test
	public void ctccLogoutGoesThroughTheChargeHandler() throws Exception {
		CTCCMoreGame.logout();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		CTCCMoreGame.logout();
		// both answers reach the handler before the game's GL thread runs
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> ShadowAEECCCharge.commMessages.size() == 2);
		assertEquals("[0,1,, 0,0,]", ShadowAEECCCharge.commMessages.toString());
	}

	@Test
	public void cmgLogoutCancelShowsToastConfirmExitsAfterTheGameHasIt() throws Exception {
		CMGMoreGame.logout();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAEECCCharge.commMessages.isEmpty());

		// the exit is stopped here by a security manager, which notes what the game had by then
		final List<String> atExit = new ArrayList<String>();
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other check passes; only exit is intercepted.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				atExit.add(ShadowAEECCCharge.commMessages.toString());
				throw new SecurityException("exit");
			}
		});
		try {
			CMGMoreGame.logout();
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException e) {
		} finally {
			// Removed here so that exit stays blocked only within this test.
			System.setSecurityManager(null);
		}
		// The game already had the confirm message when exit was called.
		assertEquals("[[0,1,]]", atExit.toString());
	}

	@Test
	public void ctccMoreGamesOpensGameCentre() throws Exception {
		CTCCMoreGame.moregame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更多游戏", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void musicSettingComesFromCmg() {
		// CMGMoreGame reports enabled as 0 and disabled as -1; CMGOfflineCharge reports 1 and 0.
		assertEquals(0, CMGMoreGame.getMusicEnabled());
		assertEquals(1, CMGOfflineCharge.cmgIsMusicEnabled());
		GameInterface.setMusicEnabled(false);
		assertEquals(-1, CMGMoreGame.getMusicEnabled());
		assertEquals(0, CMGOfflineCharge.cmgIsMusicEnabled());
	}

	@Test
	public void iapListenerAcceptsOnlyPaidCodes() throws Exception {
		final StringBuilder results = new StringBuilder();
		MMCharge mm = MMCharge.getInstance(activity);
		mm.SetAEEChargeHandler(new CCChargeInter.CCChargeInterHandler() {
			public void result(int type, String desc) {
				results.append(type).append(';');
			}
		});
		IAPListener listener = new IAPListener(activity, new IAPHandler(activity, mm));
		listener.setMMCharge(mm);
		// 102, 104 and 1001 count as paid; 401 fails.
		for (int code : new int[] { 102, 104, 1001, 401 }) {
			listener.onBillingFinish(code, new HashMap<String, String>());
		}
		assertEquals("0;0;0;-1;", results.toString());
	}
}
