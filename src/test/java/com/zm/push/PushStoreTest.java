package com.zm.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zm.push.local.ZPushDBInteface;
import com.zm.push.local.ZPushDBItem;
import com.zm.push.local.ZPushDownloadTask;
import com.zm.push.local.ZPushDownloadTaskDB;
import com.zm.push.local.ZPushImageManager;
import com.zm.push.local.ZPushIntegralWall;
import com.zm.push.local.ZPushIntegralWallDB;
import com.zm.push.local.ZPushMessage;
import com.zm.push.local.ZPushMessageDB;
import com.zm.push.local.ZPushPromotion;
import com.zm.push.local.ZPushPromotionDB;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;
import support.Wait;

/**
 * Dates are built relative to today, so the window checks hold on any run day.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStoreTest {
	/**
	 * getCurDate must return ISO yyyy-MM-dd; if it returns anything else, LocalDate.parse fails
	 * during class setup.
	 */
	private static final String TODAY = ZPushUtils.getCurDate();
	private static final String YESTERDAY = LocalDate.parse(TODAY).minusDays(1).toString();
	private static final String TOMORROW = LocalDate.parse(TODAY).plusDays(1).toString();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServers.start();
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	/**
	 * canclear 0 should give a sticky notification, as checked below; notifytip is the title plus
	 * a suffix.
	 */
	private static String message(String title, String begin, String end, String overrideid) {
		return "{\"title\":\"" + title + "\",\"content\":\"正文\",\"notifytip\":\"" + title + "提示\",\"canclear\":0,"
				+ "\"showtimebegin\":\"" + begin + "\",\"showtimeend\":\"" + end + "\",\"overrideid\":\"" + overrideid + "\"}";
	}

	private int storedMessages() {
		// Passing null counts the stored messages without posting notifications.
		return ZPushMessageDB.getInstance(app).initMsgFromDb(null);
	}

	@Test
	public void messagesAreStoredReplacedDeletedAndNotified() {
		ZPushMessageDB db = ZPushMessageDB.getInstance(app);
		// A second message with the same overrideid replaces the first, so 21 and 30 keep one each
		// and the one without an overrideid adds a third: 3.
		db.addMsgToDb(message("旧", YESTERDAY, TOMORROW, "21"), 1, "21");
		db.addMsgToDb(message("新", YESTERDAY, TOMORROW, "21"), 2, "21");
		db.addMsgToDb(message("a", YESTERDAY, TOMORROW, "30"), 3, "30");
		db.addMsgToDb(message("b", YESTERDAY, TOMORROW, "30"), 4, "30");
		db.addMsgToDb(message("c", YESTERDAY, TOMORROW, ""), 5, "");
		assertEquals(3, storedMessages());
		// Deletes by overrideid; the int overload below deletes by the id given as the second
		// argument to addMsgToDb.
		db.delMsgFromDb("30");
		assertEquals(2, storedMessages());
		db.delMsgFromDb(5);
		assertEquals(1, storedMessages());
		db.clearMsgDb();
		assertEquals(0, storedMessages());

		ZNoticeManager notices = ZNoticeManager.getInstance(app);
		// Both messages are stored, but only the one whose window holds today is notified.
		notices.addMessage(ZPushMessage.creator(message("过期", "2000-01-01", YESTERDAY, "")), true);
		notices.addMessage(ZPushMessage.creator(message("活动", YESTERDAY, TOMORROW, "")), true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears anything addMessage may have posted, so only notifications from initMsgFromDb are
		// counted.
		nm.cancelAll();
		assertEquals(2, db.initMsgFromDb(notices));
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("活动", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("活动提示", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, shown.get(0).flags & Notification.FLAG_AUTO_CANCEL);
	}

	private static ZPushPromotion promotion(String name, int valid, String content, String begin, String end) {
		return ZPushPromotion.creator("{\"name\":\"" + name + "\",\"valid\":" + valid + ",\"content\":" + org.json.JSONObject.quote(content)
				+ ",\"begindate\":\"" + begin + "\",\"enddate\":\"" + end + "\"}");
	}

	/** Each loaded item's name, and whether it holds the updated content v2. */
	private static List<String> names(ZPushDBInteface db) {
		ArrayList<ZPushDBItem> items = new ArrayList<ZPushDBItem>();
		db.load(items);
		List<String> names = new ArrayList<String>();
		for (ZPushDBItem item : items) {
			names.add(item.getName() + ":" + item.toString().contains("v2"));
		}
		return names;
	}

	@Test
	public void promotionsStoreLoadAndExpire() {
		ZPushPromotionDB db = ZPushPromotionDB.getInstance(app);
		// Inserting a name again replaces its content. Load keeps only valid items whose window
		// holds today, so off, later, endsToday and ended are skipped.
		db.insert(promotion("p1", 1, "v1", YESTERDAY, TOMORROW));
		db.insert(promotion("p1", 1, "v2", YESTERDAY, TOMORROW));
		db.insert(promotion("off", 0, "v1", YESTERDAY, TOMORROW));
		db.insert(promotion("later", 1, "v1", TOMORROW, "2999-01-01"));
		db.insert(promotion("endsToday", 1, "v1", "2000-01-01", TODAY));
		db.insert(promotion("ended", 1, "v1", "2000-01-01", YESTERDAY));
		assertEquals("[p1:true]", names(db).toString());

		// Update matches by name and also replaces the dates, so later becomes loadable.
		db.update(promotion("later", 1, "v2", YESTERDAY, TOMORROW));
		// deleteExpired keeps an item that ends today even though load skips it; only earlier end
		// dates are removed.
		db.deleteExpired();
		assertTrue(db.isExist(promotion("endsToday", 1, "", "", "")));
		assertFalse(db.isExist(promotion("ended", 1, "", "", "")));
		db.delete(promotion("p1", 1, "", "", ""));
		assertEquals("[later:true]", names(db).toString());
		db.deleteAll();
		assertFalse(db.isExist(promotion("later", 1, "", "", "")));
	}

	@Test
	public void promotionImagesDownloadOnceIntoPackageFolder() throws Exception {
		String url = "http://update.example:8099/files/banner.png";
		StubServers.files.put("banner.png", new byte[] { 1, 2, 3 });
		// The image is stored under zpush/<package>/; no file is expected for title.png.
		promotion("p", 1, "{\"dd_banner\":\"" + url + "\",\"title\":\"http://update.example:8099/files/title.png\"}", YESTERDAY, TOMORROW).setResDownload();
		File image = new File(ZPushImageManager.getInstance().getImagePath(url));
		Wait.until(image::exists);
		assertTrue(image.getPath().contains("zpush" + File.separator + app.getPackageName() + File.separator));
		assertFalse(new File(ZPushImageManager.getInstance().getImagePath("title.png")).exists());

		// The file already exists, so the second call must not fetch the changed bytes.
		StubServers.files.put("banner.png", new byte[] { 9 });
		promotion("p", 1, "{\"dd_banner\":\"" + url + "\"}", YESTERDAY, TOMORROW).setResDownload();
		Wait.settle();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(image.toPath()));
	}

	private static ZPushIntegralWall wall(String name, int valid, String content, String begin, String end) {
		return ZPushIntegralWall.creator("{\"name\":\"" + name + "\",\"valid\":" + valid + ",\"content\":\"" + content
				+ "\",\"begindate\":\"" + begin + "\",\"enddate\":\"" + end + "\",\"tasksucc\":1,\"awardsent\":0}");
	}

	@Test
	public void integralWallsStoreLoadAndExpire() {
		ZPushIntegralWallDB db = ZPushIntegralWallDB.getInstance(app);
		db.insert(wall("w1", 1, "v1", YESTERDAY, TOMORROW));
		db.insert(wall("w1", 1, "v2", YESTERDAY, TOMORROW));
		db.insert(wall("off", 0, "v1", YESTERDAY, TOMORROW));
		db.insert(wall("endsToday", 1, "v1", "2000-01-01", TODAY));
		db.insert(wall("ended", 1, "v1", "2000-01-01", YESTERDAY));
		ArrayList<ZPushDBItem> items = new ArrayList<ZPushDBItem>();
		assertEquals(1, db.load(items));
		ZPushIntegralWall loaded = (ZPushIntegralWall) items.get(0);
		// tasksucc 1 and awardsent 0 load as true and false.
		assertEquals("w1 v2 true false", loaded.getName() + " " + loaded.getContent() + " " + loaded.getTaskSucc() + " " + loaded.getAwardSent());

		db.deleteExpired();
		assertTrue(db.isExist(wall("endsToday", 1, "", "", "")));
		assertFalse(db.isExist(wall("ended", 1, "", "", "")));
		// Update can switch valid on, which makes off the only loadable item once w1 is deleted.
		db.update(wall("off", 1, "v3", YESTERDAY, TOMORROW));
		db.delete(wall("w1", 1, "", "", ""));
		items.clear();
		db.load(items);
		assertEquals("off", items.get(0).getName());
		db.deleteAll();
		assertFalse(db.isExist(wall("off", 1, "", "", "")));
	}

	@Test
	public void downloadTasksStoreUpdateAndDelete() {
		ZPushDownloadTaskDB db = ZPushDownloadTaskDB.getInstance(app);
		ZPushDownloadTask task = new ZPushDownloadTask();
		task.setDownloadid(41);
		task.setPackage("com.zm.game");
		task.setItemName("game");
		db.insert(task);
		ZPushDownloadTask other = new ZPushDownloadTask();
		other.setDownloadid(42);
		other.setPackage("com.zm.other");
		other.setItemName("other");
		db.insert(other);

		task.setDownloadFinish(1);
		db.update(task);
		ArrayList<ZPushDBItem> items = new ArrayList<ZPushDBItem>();
		// The first loaded item matches the task after update, so the finish flag was written.
		assertEquals(2, db.load(items));
		assertEquals(task.toString(), items.get(0).toString());

		db.delete(task);
		items.clear();
		db.load(items);
		assertEquals(other.toString(), items.get(0).toString());
		db.deleteAll();
		items.clear();
		assertEquals(0, db.load(items));
	}

	@Test
	public void allFourTablesShareOneDatabaseFile() {
		ZPushMessageDB.getInstance(app).addMsgToDb(message("m", YESTERDAY, TOMORROW, ""), 1, "");
		ZPushPromotionDB.getInstance(app).insert(promotion("p", 1, "c", YESTERDAY, TOMORROW));
		ZPushIntegralWallDB.getInstance(app).insert(wall("w", 1, "c", YESTERDAY, TOMORROW));
		ZPushDownloadTask task = new ZPushDownloadTask();
		task.setDownloadid(7);
		task.setPackage("com.zm.game");
		task.setItemName("game");
		ZPushDownloadTaskDB.getInstance(app).insert(task);

		assertEquals(1, storedMessages());
		assertTrue(ZPushPromotionDB.getInstance(app).isExist(promotion("p", 1, "", "", "")));
		assertTrue(ZPushIntegralWallDB.getInstance(app).isExist(wall("w", 1, "", "", "")));
		assertEquals(1, ZPushDownloadTaskDB.getInstance(app).load(new ArrayList<ZPushDBItem>()));
	}

	@Test
	public void dateWindowIncludesBeginExcludesEndAndNeedsBoth() {
		// The window includes its begin day and excludes its end day; a missing begin or end means
		// the item is never in the window.
		assertTrue(promotion("p", 1, "", TODAY, TOMORROW).isTimeup());
		assertFalse(promotion("p", 1, "", YESTERDAY, TODAY).isTimeup());
		assertFalse(promotion("p", 1, "", "", TOMORROW).isTimeup());
		assertTrue(wall("w", 1, "", TODAY, TOMORROW).isTimeup());
		assertFalse(wall("w", 1, "", YESTERDAY, TODAY).isTimeup());
		assertFalse(wall("w", 1, "", YESTERDAY, "").isTimeup());
	}

	@Test
	public void messageCreatorDefaultsAndRejectsBadFields() {
		ZPushMessage msg = ZPushMessage.creator("{\"content\":\"x\"}");
		// Missing fields default to valid, clearable, text type and one showing; the hash is taken
		// from the raw JSON.
		assertTrue(msg.getValid() && msg.getCanclear());
		assertEquals(ZPushMessage.ZPUSH_MSG_TYPE_TEXT, msg.getType());
		assertEquals(1, msg.getShowcount());
		assertEquals("{\"content\":\"x\"}".hashCode(), msg.getHashcode());
		// A valid given as a string, or an empty input, gives null rather than a message.
		assertNull(ZPushMessage.creator("{\"valid\":\"yes\"}"));
		assertNull(ZPushMessage.creator(""));
	}
}
