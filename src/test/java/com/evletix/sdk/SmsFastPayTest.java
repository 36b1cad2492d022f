package com.evletix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.StubServers;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SmsFastPayTest {
	/**
	 * Even length is needed by the two-digits-per-byte packing in spReplies.
	 */
	private static final String SP = "10658008";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		// Static state survives between tests, so it is cleared before each init.
		EvletixSDK.smsManage = null;
		// Each result is recorded as code and order code, for example "0 O1".
		EvletixSDK.init(app, (code, info) -> results.add(code + " " + (info == null ? null : info.getOrderCode())));
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The radio reports the last SMS sent (Activity.RESULT_OK) or failed. */
	private void reportSent(int resultCode) throws Exception {
		ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
		// Clearing first lets a test tell whether this report triggered another SMS.
		sms().clearLastSentTextMessageParams();
		// Fires the sent PendingIntent with the given result code.
		params.getSentIntent().send(app, resultCode, null);
		// Receivers run on the main looper, so it is drained before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS arrives from the SP number. */
	private void spReplies() {
		byte[] text = "已收到".getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);                      // no SMSC
		pdu.write(0x04);                      // SMS-DELIVER
		// The address length counts digits, here 8.
		pdu.write(SP.length());
		pdu.write(0x81);
		// Digits are packed two per byte, the second digit in the high nibble: '1' and '0' give
		// 0x01, '6' and '5' give 0x56.
		for (int i = 0; i < SP.length(); i += 2) {
			pdu.write(((SP.charAt(i + 1) - '0') << 4) | (SP.charAt(i) - '0'));
		}
		pdu.write(0x00);                      // protocol id
		pdu.write(0x08);                      // UCS2
		pdu.write(new byte[] { 0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00 }, 0, 7);
		// The UCS2 length is in bytes: 3 characters give 6.
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pay(String order, String smstype, String needmt, String needcount, int apptype) {
		EvletixSDK.defaultSDK().pay(new FasterInfo(order, SP, "PAY " + order, smstype, needmt, needcount), apptype);
	}

	private void awaitResult() throws Exception {
		// Polls because results can arrive off the test thread; the list is synchronized for that
		// reason.
		Wait.until(() -> !results.isEmpty());
	}

	@Test
	public void offlinePaySendsEachSmsAfterTheLastIsSent() throws Exception {
		// needcount 2 means the second SMS goes only after the first reports sent.
		pay("O1", "0", "0", "2", SDKConstDef.APPTYPE_OFFLINE);
		ShadowSmsManager.TextSmsParams first = sms().getLastSentTextMessageParams();
		assertEquals(SP, first.getDestinationAddress());
		assertEquals("PAY O1", first.getText());
		reportSent(Activity.RESULT_OK);
		assertNotNull(sms().getLastSentTextMessageParams());
		// No result until the last SMS has reported sent.
		assertTrue(results.isEmpty());
		reportSent(Activity.RESULT_OK);
		awaitResult();
		assertEquals("[0 O1]", results.toString());
		// No third SMS goes out once the count is reached.
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void onlinePayAsksThePayServer() throws Exception {
		// The stub pay server treats P1 as paid.
		StubServers.paidOrders.add("P1");
		pay("P1", "0", "0", "1", SDKConstDef.APPTYPE_ONLINE);
		reportSent(Activity.RESULT_OK);
		awaitResult();
		assertEquals("[0 P1]", results.toString());
		assertTrue(StubServers.completeNotices.get(0).contains("orderId=P1"));

		results.clear();
		pay("P2", "0", "0", "1", SDKConstDef.APPTYPE_ONLINE);
		reportSent(Activity.RESULT_OK);
		awaitResult();
		// An order the server does not show as paid gives -1.
		assertEquals("[-1 P2]", results.toString());

		results.clear();
		// With the servers down, the completion notice fails and gives -10.
		StubServers.stop();
		pay("P3", "0", "0", "1", SDKConstDef.APPTYPE_ONLINE);
		reportSent(Activity.RESULT_OK);
		awaitResult();
		assertEquals("[-10 P3]", results.toString());
	}

	@Test
	public void smsNotSentGivesThreeUnlessOneWentOut() throws Exception {
		pay("F1", "0", "0", "2", SDKConstDef.APPTYPE_OFFLINE);
		// The first SMS failing ends the pay with 3.
		reportSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		awaitResult();
		assertEquals("[3 F1]", results.toString());

		results.clear();
		pay("F2", "0", "0", "2", SDKConstDef.APPTYPE_OFFLINE);
		reportSent(Activity.RESULT_OK);
		// Once one SMS has gone out, a later failure still gives 0.
		reportSent(SmsManager.RESULT_ERROR_RADIO_OFF);
		awaitResult();
		assertEquals("[0 F2]", results.toString());
	}

	@Test
	public void replyFromSpLetsPayGoOnElseTimesOut() throws Exception {
		// needmt 1 makes the pay wait for an SP reply.
		pay("M1", "0", "1", "1", SDKConstDef.APPTYPE_OFFLINE);
		reportSent(Activity.RESULT_OK);
		// 20 seconds without a reply is still inside the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(results.isEmpty());
		spReplies();
		awaitResult();
		assertEquals("[0 M1]", results.toString());

		results.clear();
		pay("M2", "0", "1", "1", SDKConstDef.APPTYPE_OFFLINE);
		reportSent(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(results.isEmpty());
		// The wait ends at 30 seconds and gives 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[4 M2]", results.toString());
	}

	@Test
	public void mmCompleteNoticeCarriesTradeId() throws Exception {
		StubServers.paidOrders.add("T1");
		pay("T1", "0", "0", "1", SDKConstDef.APPTYPE_ONLINE);
		new SDKFasterPay(app).completeMmNotify("TRADE9");
		awaitResult();
		assertEquals("[0 T1]", results.toString());
		// The MM completion notice puts the trade id after the order id.
		assertTrue(StubServers.completeNotices.get(0).contains("orderId=T1&tradeid=TRADE9"));
	}

	@Test
	public void smsTypesDecideWhenTheNextSmsGoesAndWhenPayEnds() throws Exception {
		StringBuilder seen = new StringBuilder();
		// For each smstype, checks whether the second SMS goes on the sent report, after the SP
		// reply, or never.
		for (int type = 0; type <= 4; type++) {
			results.clear();
			sms().clearLastSentTextMessageParams();
			SDKFasterPay pay = new SDKFasterPay(app);
			pay.paySms(new FasterInfo("S" + type, SP, "PAY", String.valueOf(type), "0", "2"), SDKConstDef.APPTYPE_OFFLINE);
			// Drops the first SMS so only a follow-up is seen.
			sms().clearLastSentTextMessageParams();
			pay.sendSmsNotify(Activity.RESULT_OK);
			boolean nextBeforeReply = sms().getLastSentTextMessageParams() != null;
			pay.replySmsNotify();
			boolean nextAfterReply = !nextBeforeReply && sms().getLastSentTextMessageParams() != null;
			if (nextBeforeReply || nextAfterReply) {
				pay.sendSmsNotify(Activity.RESULT_OK);
			}
			// Idles past the 30-second reply wait so that type 2 times out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			seen.append(type).append(nextBeforeReply ? ":before" : nextAfterReply ? ":after" : ":none")
					.append(results).append(' ');
		}
		// The order is null because paySms is called directly, bypassing EvletixSDK.pay. Types 0
		// and 1 send on the report, 3 and 4 after the reply, and 2 never sends.
		assertEquals("0:before[0 null] 1:before[0 null] 2:none[4 null] 3:after[0 null] 4:after[0 null] ", seen.toString());
	}
}
