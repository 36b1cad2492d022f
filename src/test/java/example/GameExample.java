package example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.zm.cccharge.AEECCCharge;
import com.zm.cccharge.ccuser.ZMPayInfoConf;
import com.zm.ccupdate.EvleTixUpdateHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowAEECCCharge;
import stubs.StubServers;
import stubs.StubSim;
import support.Wait;

/**
 * Plays the game's part: starts the SDK, pays once with the values given on the command line
 * (-Dsdktype -Dpaycode -Dmoney -Ddesc) and checks for an update, printing what the game receives.
 * Not a test: run it with mvn -B -q test -Dtest=GameExample -Dsdktype=12 -Dpaycode=5
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	public static class GameActivity extends Cocos2dxActivity {
	}

	@Test
	public void run() throws Exception {
		StubServers.start();
		StubServers.newestVersion = 2;
		StubServers.downloadUrl = "http://update.example:8099/files/game-2.apk";
		StubServers.remark = "新版本：修复支付问题";
		StubSim.insert("460001234567890");
		try {
			GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			new ZMPayInfoConf().saveMMPayConf(activity, "{\"confirmtip\":1}", 1);
			AEECCCharge.chargeInit(activity);
			Wait.settle();

			Bundle data = AEECCCharge.obtainBundle();
			AEECCCharge.putBundleString(data, "expand", "{\"sdktype\":" + Integer.getInteger("sdktype", 1)
					+ ",\"paycode\":\"" + System.getProperty("paycode", "30000914770001") + "\"}");
			AEECCCharge.putBundleInt(data, "money", Integer.getInteger("money", 2));
			AEECCCharge.putBundleInt(data, "userid", 1);
			AEECCCharge.putBundleInt(data, "appid", 10001);
			AEECCCharge.putBundleString(data, "desc", System.getProperty("desc", "购买100金币"));
			AEECCCharge.startPay(data);
			Dialog confirm = ShadowDialog.getLatestDialog();
			if (confirm != null) {
				int id = activity.getResources().getIdentifier("aee_paydialog_btn_on", "id", activity.getPackageName());
				Button ok = (Button) confirm.findViewById(id);
				System.out.println("MM confirm dialog: pressing " + ok.getText());
				ok.performClick();
			}
			Wait.until(() -> !ShadowAEECCCharge.payCodes.isEmpty());
			System.out.println("payResult: " + ShadowAEECCCharge.payCodes.get(0) + " " + ShadowAEECCCharge.payTexts.get(0));

			EvleTixUpdateHelper.getInstance(activity).init("", "");
			Wait.until(() -> !StubServers.updateRequests.isEmpty());
			Wait.settle();
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println(update == null ? "update: none" : "update: " + org.robolectric.Shadows.shadowOf(update).getMessage());
		} finally {
			StubServers.stop();
		}
	}
}
