package com.zm.cccharge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zm.cccharge.jsonrpc.JSONRPCClient;
import com.zm.cccharge.jsonrpc.JSONRPCException;
import com.zm.cccharge.jsonrpc.JSONRPCParams;
import com.zm.tools.ZSysTools;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * Every test starts with fresh stub servers; some tests stop them partway to force connection
 * failures.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndRpcTest {
	private static final String IMSI = "460001234567890";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void setUp() throws Exception {
		StubServers.start();
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	@Test
	public void getRequestCallsTheRpcServer() throws Exception {
		JSONObject params = new JSONObject().put("uid", 7).put("name", "张三");
		// The result comes back as a string equal to the sent params, including the non-ASCII
		// name.
		assertEquals(params.toString(), new JSONObject(DataMode.getRequest(app, "getPushMsg", params)).toString());
		try {
			// An empty method name draws an error reply, and the server's message is kept in the
			// cause of the thrown exception.
			DataMode.getRequest(app, "", params);
			fail("an error reply must throw");
		} catch (JSONRPCException e) {
			assertTrue(e.getCause().getMessage().contains("Invalid Request"));
		}
		// A refused connection must also surface as JSONRPCException.
		StubServers.stop();
		try {
			DataMode.getRequest(app, "getPushMsg", params);
			fail("no server must throw");
		} catch (JSONRPCException expected) {
		}
		// With no active network, getRequest returns null instead of throwing, so the network
		// check comes before any call.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(DataMode.getRequest(app, "getPushMsg", params));
	}

	@Test
	public void rpcClientThrowsOnHttpError() {
		// No handler serves this path, so the server answers 404 and the client puts the status in
		// the message.
		JSONRPCClient client = JSONRPCClient.create("http://rpc.example:3301/imrpc/none", JSONRPCParams.Versions.VERSION_2);
		try {
			client.callString("getPushMsg", new JSONObject());
			fail("a non-200 status must throw");
		} catch (JSONRPCException e) {
			assertEquals("HTTP status 404", e.getMessage());
		}
	}

	@Test
	public void baseJsonObjectCarriesDeviceFields() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		// Must run before getBaseJsonObject: it reads the telephony values set above, and the base
		// object then carries them.
		PhoneUtils.getValueFromPhone(app);
		JSONObject base = DataMode.getBaseJsonObject(app);
		assertEquals(Build.VERSION.RELEASE, base.getString("systemVer"));
		assertEquals(1, base.getInt("appVer"));
		assertEquals(IMSI, base.getString("imsi"));
		assertEquals("860000000000001", base.getString("imei"));
		assertEquals("89860000000000000001", base.getString("iccID"));
		assertEquals(Build.MODEL, base.getString("model"));
		assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), base.getString("scrw"));
		assertEquals(String.valueOf(app.getResources().getDisplayMetrics().densityDpi), base.getString("scrDensityDpi"));
		// Only this app's own package is listed, because no other com.zm package is installed in
		// this test.
		assertEquals("[\"com.zm.cccharge\"]", base.getJSONArray("zmapks").toString());
		assertEquals("zm", base.getString("channel"));
		assertEquals(10001, base.getInt("appid"));
	}

	@Test
	public void toolUtilsFilesSpaceAndPackages() throws Exception {
		String json = new File(app.getFilesDir(), "push.json").getPath();
		ToolUtils.saveJson("{\"a\":1}", json);
		assertTrue(ToolUtils.isFileExist(json));
		assertTrue(ToolUtils.delete(json));
		assertFalse(ToolUtils.isFileExist(json));
		// Deleting a file that is already gone returns false.
		assertFalse(ToolUtils.delete(json));

		PackageInfo other = new PackageInfo();
		other.packageName = "com.zm.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		PackageInfo foreign = new PackageInfo();
		foreign.packageName = "org.example.game";
		shadowOf(app.getPackageManager()).installPackage(foreign);
		// Only com.zm packages count: this app plus com.zm.other gives 2, and org.example.game is
		// left out.
		assertEquals(2, ToolUtils.getComZMApks(app).length());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = ToolUtils.getPushApkDir(app);
		// The dir lies under mounted external storage, and the call creates it.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zmaee/MGame/apks/", dir);
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void enoughSpaceNeedsFiveMegabytesSomewhere() {
		String data = Environment.getDataDirectory().getPath();
		String sd = Environment.getExternalStorageDirectory().getPath();
		// Five megabytes expressed in blocks; for example, 4096-byte blocks give 1280.
		int fiveMb = 5 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(data, 10000, 10, 10);
		ShadowStatFs.registerStats(sd, 10000, 10, 10);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Ten free blocks on both volumes is too little, mounted or not; five megabytes on either
		// one is enough.
		assertFalse(ToolUtils.isEnoughSpaceToStart());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(ToolUtils.isEnoughSpaceToStart());
		ShadowStatFs.registerStats(sd, 10000, fiveMb, fiveMb);
		assertTrue(ToolUtils.isEnoughSpaceToStart());
		ShadowStatFs.registerStats(sd, 10000, 10, 10);
		ShadowStatFs.registerStats(data, 10000, fiveMb, fiveMb);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(ToolUtils.isEnoughSpaceToStart());
	}

	/**
	 * States are passed as ordinals of NetworkInfo.State and mapped back with values().
	 */
	private void network(int wifiState, int mobileState) {
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.values()[wifiState]));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.values()[mobileState]));
	}

	@Test
	public void bothNetworkUtilsReadTheSameDeviceState() {
		int connected = NetworkInfo.State.CONNECTED.ordinal();
		int down = NetworkInfo.State.DISCONNECTED.ordinal();
		// WIFI wins when both are connected, mobile alone reads as GPRS, and neither gives
		// Unknown.
		String[] expected = { "WIFI", "GPRS", "Unknown" };
		int[][] states = { { connected, connected }, { down, connected }, { down, down } };
		for (int i = 0; i < states.length; i++) {
			network(states[i][0], states[i][1]);
			assertEquals(expected[i], NetworkUtil.getNetWorkType(app));
			assertEquals(expected[i], com.evletix.sdk.NetworkUtil.getNetWorkType(app));
		}

		// Availability follows the active network, not the per-type states: it is still true
		// although the loop left both types disconnected.
		assertTrue(NetworkUtil.checkNetworkAvailable(app) && com.evletix.sdk.NetworkUtil.checkNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.checkNetworkAvailable(app) || com.evletix.sdk.NetworkUtil.checkNetworkAvailable(app));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		// The first IMSI is judged to be in China and the other is not; both utility classes must
		// agree.
		assertTrue(NetworkUtil.judgeChina(app) && com.evletix.sdk.NetworkUtil.judgeChina(app));
		shadowOf(tm).setSubscriberId("310260000000000");
		assertFalse(NetworkUtil.judgeChina(app) || com.evletix.sdk.NetworkUtil.judgeChina(app));
	}

	@Test
	public void sysToastShowsText() {
		ZSysTools.getInstance(app);
		ZSysTools.showSysToast("网络不可用");
		// The toast is posted to the main looper, so the looper must run before its text can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}
}
