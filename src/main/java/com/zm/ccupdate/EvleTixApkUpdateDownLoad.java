/*
 * Downloads an APK through the system DownloadManager into the zupdate folder under external
 * storage and opens the package installer once that download succeeds. The constructor derives the
 * file name from the URL and registers CompleteReceiver for download-complete broadcasts. execute
 * then cancels any earlier download whose id is kept in preferences under APK_DOWNLOAD_ID,
 * enqueues the new request and stores its id. The receiver matches a finished id against the
 * stored one and checks its status with queryDownloadStatus. On success it clears the key and
 * calls install on the path built from the same folder and file name.
 */
package com.zm.ccupdate;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class EvleTixApkUpdateDownLoad {
	private Context context;
	private String url;
	private String notificationTitle;
	private String notificationDescription;
	private String apkName;//用于保存在sd卡时的apk文件名
	private DownloadManager downloadManager;
	private CompleteReceiver completeReceiver;
	
	/**
	 * Preference key holding the id of the pending update download; execute overwrites it, and the
	 * receiver reads it to recognise its own download.
	 */
	public static final String APK_DOWNLOAD_ID="apkDownloadId";
	public static final String DOWNLOAD_FOLDER_NAME = "zupdate";//下载目录，位于SD卡根目录下
	/**
	 * 构造函数
	 * @param context
	 * @param url 下载的url
	 */
	public EvleTixApkUpdateDownLoad(Context context, String url, String notificationTitle, String notificationDescription) {
		this.context = context;
		this.url = url;
		this.notificationTitle = notificationTitle;
		this.notificationDescription = notificationDescription;
		this.apkName = ZUpdateUtils.parseFilename(this.url);
		
		this.downloadManager =(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.completeReceiver = new CompleteReceiver();
		// 注册广播接收者，监听下载状态
		context.registerReceiver(this.completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@SuppressLint("NewApi")
	public void execute() {
		// 在下载之前先取消原来的下载
		long downId = ZUpdatePreferencesUtils.getLong(context, APK_DOWNLOAD_ID);
		// An id of -1 is taken as no earlier download; otherwise that task is removed and its key
		// cleared, so only one update download is tracked at a time.
		if(downId != -1) {
			downloadManager.remove(downId);
			ZUpdatePreferencesUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);
		}
		
		// 申请下载
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(notificationTitle);
		request.setDescription(notificationDescription);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);//是否显示在系统的下载列表里，为true时就表示会显示

		// 创建目录
		File directory = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER_NAME);
		if (!directory.exists() || !directory.isDirectory()) {
			directory.mkdirs();
		}
		
		// 以文件Uri指定目标：Android 10起setDestinationInExternalPublicDir只接受系统标准目录
		request.setDestinationUri(Uri.fromFile(new File(directory, apkName)));
		// 设置文件类型 
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's file extension, so a URL without an extension
		// leaves the type unresolved.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		
		// 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
		// 通过该id可以取消任务，重启任务等等
		long downloadId = downloadManager.enqueue(request);
		// 把downloadId保存起来，在安装的地方判断是否下载的apk
		ZUpdatePreferencesUtils.putLong(context, APK_DOWNLOAD_ID, downloadId);
	}
	
	/**
	 * 广播监听下载的各个状态
	 */
	 class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断下载的apk是否本次安装的apk
			long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			long downloadId = ZUpdatePreferencesUtils.getLong(context, APK_DOWNLOAD_ID);
			// Broadcasts for other downloads, or ones arriving after the key was cleared, are
			// ignored and leave the receiver registered.
			if(completeDownLoadId == downloadId) {
				// Unregistering before the status check means a failed download also ends
				// listening; its id stays stored and is removed by the next execute.
				context.unregisterReceiver(completeReceiver);
				int status = queryDownloadStatus(downloadManager, downloadId);
				if(status == DownloadManager.STATUS_SUCCESSFUL) {
					ZUpdatePreferencesUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);
					
					// Rebuilds the same path that execute used as the destination, so both depend
					// on apkName and DOWNLOAD_FOLDER_NAME agreeing.
					String fileName = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator)
					.append(DOWNLOAD_FOLDER_NAME)
					.append(File.separator)
					.append(apkName)
					.toString();
					
					// 安装应用
					install(context, fileName);
				}
			}
		}
	}
	
	/**
	 * 查询下载的状态
	 * @param downId 用于查询的id
	 * @return 下载状态
	 */
	@SuppressLint("NewApi")
	public static int queryDownloadStatus(DownloadManager downloadManager, long downId) { 
		
		// -1 is returned when the cursor is null or has no row, for example for an id
		// DownloadManager no longer knows.
		int status = -1;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
		Cursor c = null;

		try {
			c = downloadManager.query(query);
			if(c != null && c.moveToFirst()) {
				status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return status;
	}
	
	/**
	 * 安装应用
	 * @param context
	 * @param fileName
	 * @return 是否启动了安装
	 */
	public static boolean install(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(fileName);
		boolean result = false;
		// The installer is started only for an existing regular file with content; otherwise false
		// is returned and nothing is launched.
		if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
			intent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
			// NEW_TASK is needed because the context may be the receiver's rather than an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = true;
		}
		return result;
	}
}
