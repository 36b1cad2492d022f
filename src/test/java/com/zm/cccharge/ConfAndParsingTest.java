package com.zm.cccharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.zm.cccharge.ccuser.ZMPayInfoConf;
import com.zm.ccupdate.EvleTixUpdateConf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved settings persist for the whole test, so the expected values depend on the order of the
 * save calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfAndParsingTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void payInfoConfKeepsThreePairsAndIgnoresEmptyConf() {
		ZMPayInfoConf conf = new ZMPayInfoConf();
		// With a null context the version loader returns 10, not the given default; with a context
		// and nothing saved, it returns the default.
		assertEquals(10, conf.loadMMPayVer(null, 3));
		assertEquals(3, conf.loadMMPayVer(ctx, 3));
		assertEquals(4, conf.loadCGamePayVer(ctx, 4));
		assertEquals(5, conf.loadAppFeeVer(ctx, 5));

		conf.saveMMPayConf(ctx, "mm", 11);
		conf.saveCGamePayConf(ctx, "cg", 12);
		conf.saveAppFeeVer(ctx, "fee", 13);
		// An empty conf is ignored as a whole: its version 99 is not stored either, so the earlier
		// pairs survive.
		conf.saveMMPayConf(ctx, "", 99);
		conf.saveCGamePayConf(ctx, "", 99);
		conf.saveAppFeeVer(ctx, "", 99);
		assertEquals("mm 11 cg 12 fee 13", conf.loadMMPayConf(ctx) + " " + conf.loadMMPayVer(ctx, 0) + " "
				+ conf.loadCGamePayConf(ctx) + " " + conf.loadCGamePayVer(ctx, 0) + " "
				+ conf.loadAppFeeConf(ctx) + " " + conf.loadAppFeeVer(ctx, 0));
	}

	@Test
	public void updateConfIgnoresEmptyConf() {
		EvleTixUpdateConf conf = new EvleTixUpdateConf();
		conf.saveConf(ctx, "{\"u\":1}");
		conf.saveConf(ctx, "");
		assertEquals("{\"u\":1}", conf.loadConf(ctx));
	}

	@Test
	public void parsingRules() {
		assertEquals(12, CCChargeUtil.parsePaySdkType("{\"sdktype\":12}"));
		// The sdktype match depends on spacing: a space before the colon yields 0.
		assertEquals(0, CCChargeUtil.parsePaySdkType("{\"sdktype\" : 12}"));
		assertEquals(0, CCChargeUtil.parseExtraInt(null, "rmbfen"));
		assertEquals(0, CCChargeUtil.parseExtraInt("[1]", "rmbfen"));
		assertEquals(600, CCChargeUtil.parseExtraInt("{\"rmbfen\":600}", "rmbfen"));
		// Keys match only as keys, never as values; a miss gives "", null or 0 depending on the
		// type.
		assertEquals("", CCChargeUtil.getJsonValueString("{\"a\":\"orderid\"}", "orderid"));
		assertNull(CCChargeUtil.getJsonValueObject("{\"a\":\"reserved\"}", "reserved"));
		assertEquals(0, CCChargeUtil.getJsonValueInt("{\"a\":\"confirmtip\"}", "confirmtip"));
	}

	@Test
	public void mmExtradataSplitsFeeid() {
		Bundle data = new Bundle();
		data.putInt("appid", 10001);
		data.putInt("userid", 7);
		// Worked example: feeid 0x0305 is written as its low byte 5, then its high byte 3, after
		// goldid 55.
		data.putInt("feeid", 0x0305);
		data.putString("expand", "{\"goldid\":\"55\"}");
		assertEquals("10001|7|ch|55|5|3|", CCChargeUtil.MakeMMChargeExtradata("ch", data));
	}
}
