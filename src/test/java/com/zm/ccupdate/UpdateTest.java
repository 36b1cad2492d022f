package com.zm.ccupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zm.cccharge.CCChargeUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.StubServers;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String APK_URL = "http://update.example:8099/files/game-2.apk";
	private Activity activity;
	private DownloadManager dm;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		StubServers.newestVersion = 5;
		StubServers.downloadUrl = APK_URL;
		StubServers.remark = "修复若干问题";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	/**
	 * init checks in the background: wait until the stub logs a new request, then settle so a
	 * dialog has time to appear. Returns null when no dialog was shown.
	 */
	private AlertDialog checkForUpdate(String appid, String channel) throws Exception {
		int before = StubServers.updateRequests.size();
		EvleTixUpdateHelper.getInstance(activity).init(appid, channel);
		Wait.until(() -> StubServers.updateRequests.size() > before);
		Wait.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(shadowOf(dm).getRequest(id));
	}

	@Test
	public void newerVersionShowsDialogAndUpdateStartsDownload() throws Exception {
		// A download id left from an earlier run is stored first; after the update, only the new
		// request remains.
		long earlier = dm.enqueue(new DownloadManager.Request(Uri.parse(APK_URL)));
		ZUpdatePreferencesUtils.putLong(activity, EvleTixApkUpdateDownLoad.APK_DOWNLOAD_ID, earlier);

		AlertDialog dialog = checkForUpdate("", "");
		// Empty appid and channel fall back to the defaults seen here; the action parameter is
		// dropped before comparing.
		assertEquals("version=1&channel=ZM0000000000&appid=10001", StubServers.updateRequests.get(0).replace("action=downloadurl&", ""));
		assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		long id = ZUpdatePreferencesUtils.getLong(activity, EvleTixApkUpdateDownLoad.APK_DOWNLOAD_ID);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(id != earlier);
		assertEquals(Uri.parse(APK_URL), request(id).getUri());
		// The apk lands in a zupdate folder under the file name taken from the URL.
		assertTrue(request(id).getDestination().getPath().endsWith("zupdate/game-2.apk"));
	}

	@Test
	public void cancelClosesDialogAndDownloadsNothing() throws Exception {
		AlertDialog dialog = checkForUpdate("10001", "ch1");
		// Given values are sent unchanged as the last two parameters.
		assertTrue(StubServers.updateRequests.get(0).endsWith("&channel=ch1&appid=10001"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, shadowOf(dm).getRequestCount());
	}

	@Test
	public void noNewerVersionOrAnUnreadableReplyShowsNothing() throws Exception {
		// Version 1 is not newer than the app's own, and the stub's reply for appid 99999 cannot
		// be read; neither case shows a dialog.
		StubServers.newestVersion = 1;
		assertNull(checkForUpdate("10001", "ch1"));
		StubServers.newestVersion = 5;
		assertNull(checkForUpdate("99999", "ch1"));
	}

	@Test
	public void finishedDownloadStartsInstaller() throws Exception {
		// Each execute stores its download id under APK_DOWNLOAD_ID, replacing the previous one.
		new EvleTixApkUpdateDownLoad(activity, APK_URL, "game-2.apk", "版本升级").execute();
		long failed = ZUpdatePreferencesUtils.getLong(activity, EvleTixApkUpdateDownLoad.APK_DOWNLOAD_ID);
		request(failed).setStatus(DownloadManager.STATUS_FAILED);
		complete(failed);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		new EvleTixApkUpdateDownLoad(activity, APK_URL, "game-2.apk", "版本升级").execute();
		long id = ZUpdatePreferencesUtils.getLong(activity, EvleTixApkUpdateDownLoad.APK_DOWNLOAD_ID);
		File apk = new File(request(id).getDestination().getPath());
		// No real download runs, so the apk file is made by hand at the destination.
		apk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] { 'P', 'K' });
		out.close();

		request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// A completion for another id is ignored, even though this download has succeeded.
		complete(id + 1);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		// Only the matching id with a successful status starts the installer for the saved file.
		complete(id);
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	private void complete(long id) {
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void channelLookups() {
		assertEquals("ZM0000000000", CCChargeUtil.getChannel(activity));
		EvleTixUpdateChannel channels = new EvleTixUpdateChannel(activity);
		assertEquals("3003999001", channels.getDecmmChannel(activity, "ZM3003999"));
		assertEquals("", channels.getDecmmChannel(activity, ""));
		assertEquals("2200130001", EvleTixUpdateHelper.getInstance(activity).getMMXChannel());
	}

	@Test
	public void parseFilenameTakesLastPathSegment() {
		assertEquals("game-2.apk", ZUpdateUtils.parseFilename("http://h.example/a/b/game-2.apk"));
	}
}
