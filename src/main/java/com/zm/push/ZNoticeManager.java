package com.zm.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zm.push.local.ZPushMessage;
import com.zm.push.local.ZPushMessageDB;

/**
 * 推送消息的通知栏显示
 */
public class ZNoticeManager {
	private static ZNoticeManager mInstance = null;
	private Context mCtx = null;

	public static ZNoticeManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new ZNoticeManager();
		}
		if (ctx != null) {
			mInstance.mCtx = ctx;
		}
		return mInstance;
	}

	/**
	 * 添加推送消息，save为true时保存到数据库；在显示时间段内的消息显示到通知栏
	 */
	public void addMessage(ZPushMessage msg, boolean save) {
		// Null or invalid messages are neither stored nor shown.
		if (msg == null || !msg.getValid()) {
			return;
		}
		if (save) {
			// Saving happens before the time check, so a message outside its display window is
			// still stored.
			ZPushMessageDB.getInstance(mCtx).addMsgToDb(msg.toString(), msg.getHashcode(), msg.getOverrideid());
		}
		if (msg.isTimeforNotify()) {
			showNotification(msg);
		}
	}

	private void showNotification(ZPushMessage msg) {
		// Empty notify title or tip falls back to the message's own title or content.
		String title = TextUtils.isEmpty(msg.getNotifyTitle()) ? msg.getTitle() : msg.getNotifyTitle();
		String text = TextUtils.isEmpty(msg.getNotifyTip()) ? msg.getContent() : msg.getNotifyTip();
		Notification.Builder builder = new Notification.Builder(mCtx)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(msg.getTickerText())
				.setAutoCancel(msg.getCanclear());
		int defaults = 0;
		if (msg.getVibrate() == 1) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Only the literal "default" uses the system sound; any other value is parsed as a sound
		// URI.
		if ("default".equals(msg.getWarningTone())) {
			defaults |= Notification.DEFAULT_SOUND;
		} else {
			builder.setSound(Uri.parse(msg.getWarningTone()));
		}
		// DEFAULT_SOUND is in the flags only when no custom URI was set, so the two never combine.
		builder.setDefaults(defaults);

		NotificationManager nm = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message ID is used as the notification ID, so a message with the same ID replaces
		// the earlier notification.
		nm.notify(msg.getID(), builder.build());
	}
}
