/*
 * Checks a server for a newer app version and, when one exists, shows an update dialog whose
 * confirm button starts EvleTixApkUpdateDownLoad. One shared instance is used, and getInstance
 * stores any non-null context. init casts that context to Activity, sets appid and channel,
 * creates a main-thread Handler and then runs initTask. The task calls logincheck off the main
 * thread to post the query, and onCheckResp turns the JSON reply into a success or error message
 * for the handler. onResume and onDestory register and unregister a separate receiver that only
 * logs and toasts download completions.
 */
package com.zm.ccupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zm.cccharge.util.PhoneUtils;
import com.zm.ccupdate.ui.UpdateTipDialog;

import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EvleTixUpdateHelper {
	/**
	 * Created on the first getInstance call; the static helpers reach the same instance through
	 * getInstance(null).
	 */
	private static EvleTixUpdateHelper mInstance = null;

	private String mInitUrl = "http://update.example:8099/pushapp/bluecat?action=downloadurl";
	private String mChannel = "";
	private String mZMAppid = "";
	private Context mCtx = null;
	private String TAG = "update";
    private DownloadCompleteReceiver receiver;
	private Handler mHandler = null;

	private UpdateTipDialog mCustomDialog;

	/**
	 * Message codes passed from onCheckResp to mHandler.
	 */
	private final int HTTP_CHECK_REQUEST_ERROR = 0;
	private final int HTTP_CHECK_REQUEST_SUCC = 1;

	public EvleTixUpdateHelper() {
	}

	/**
	 * A null ctx keeps the previously stored context, so static callers rely on an earlier call
	 * having set one.
	 */
	public static EvleTixUpdateHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new EvleTixUpdateHelper();
		}
		if (mInstance != null) {
			mInstance.setContext(ctx);
		}
		return mInstance;
	}

	public static String getChannel() {
		String channel = "";
		if (getInstance(null) != null) {
			channel = getInstance(null).getChannelID();
		}
		return channel;
	}

	public static String getResourceString(String name) {
		String result = "";
		EvleTixUpdateHelper helper = getInstance(null);
		if (helper != null)
			result = getResString(helper.getContext(), name);
		return result;
	}

	/**
	 * Empty arguments fall back to the mz_appid string resource and to the sub-channel built by
	 * EvleTixUpdateChannel.ccUtils.
	 */
	public void init(String appid, String channel) {
		if (!TextUtils.isEmpty(appid))
			mZMAppid = appid;
		else
			mZMAppid = getResString(getContext(), "mz_appid");
		if (!TextUtils.isEmpty(channel))
			mChannel = channel;
		else
			mChannel = getChannelID();

        // Created once and reused on later init calls.
        if(manager == null){
            manager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if(receiver == null){
            receiver = new DownloadCompleteReceiver();
        }

		((Activity) mCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The no-argument Handler binds to the current thread's Looper; building it inside
				// runOnUiThread ties it to the main thread, where the dialog is shown.
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						switch (msg.what) {

							case HTTP_CHECK_REQUEST_SUCC: {
								final Bundle data = msg.getData();
								final String remark = data.getString("remark");
								
								final String downloadurl = data.getString("downloadurl");

								mCustomDialog = new UpdateTipDialog(mCtx);
								mCustomDialog.setUpdateContent(remark);
								mCustomDialog.initDialog(new UpdateTipDialog.DialogBtnrListener() {

									@SuppressLint("NewApi")
									@Override
									public void onBtnOk() {
										mCustomDialog.onStop();
										// The file name becomes the notification title and the
										// fixed text becomes the description, following the
										// download constructor's parameter order.
										String apkName = ZUpdateUtils.parseFilename(downloadurl);
										new EvleTixApkUpdateDownLoad(mCtx, downloadurl, apkName, "版本升级").execute();
									}

									@Override
									public void onBtnCancel() {
										mCustomDialog.onStop();
									}
								});
								mCustomDialog.onStart();
							}
								break;

							// A failed check is only logged.
							case HTTP_CHECK_REQUEST_ERROR:
								String errMsg = msg.getData().getString("errMsg");
								Log.d(TAG, errMsg);
								break;

						}
					}
				};
			}
		});

		// The check runs on a background thread, and onCheckResp sends messages only if mHandler
		// has already been set.
		initTask task = new initTask();
		task.execute("");

	}

	public void setContext(Context ctx) {
		if (ctx != null)
			mCtx = ctx;
	}

	protected Context getContext() {
		return mCtx;
	}

	/**
	 * onResume and onDestory must be paired, because unregistering a receiver that is not
	 * registered throws.
	 */
	protected void onResume() {
        if(receiver!=null && mCtx!= null)
		    mCtx.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	protected void onDestory() {
        if(receiver!=null && mCtx!= null)
		    mCtx.unregisterReceiver(receiver);
	}

	protected String getChannelID() {
		String channel = "";
		if (mCtx != null)
			channel = EvleTixUpdateChannel.ccUtils.getMMSubChannel(mCtx);

		return channel;
	}

	private void logincheck() throws Exception {
		// mInitUrl already carries a query, so version, channel and appid are appended with an
		// ampersand.
		String url = mInitUrl + "&version=" + PhoneUtils.getInfo(mCtx).getApkVersion() + "&channel=" + mChannel + "&appid=" + mZMAppid;
		String respContent = doPost(url);
		onCheckResp(respContent);
	}

	/**
	 * Returns the body only for HTTP 200 and null for other statuses. Network errors are rethrown
	 * as RuntimeException, and the connection manager is shut down in every case.
	 */
	public static String doPost(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		String response = null;
		try {
			HttpResponse res = client.execute(post);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils.toString(res.getEntity());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	private void onCheckResp(String result) {
		Log.i(TAG, "result = " + result);

		if (!TextUtils.isEmpty(result)) {
			JSONObject obj;
			try {

				boolean getNewVersion = false;
				obj = new JSONObject(result);
				// Only a result of 1 signals a new version; a missing result key is treated as no
				// update, and errMsg is read instead.
				if (obj != null && obj.has("result")) {
					int val = obj.getInt("result");
					if (val == 1)
						getNewVersion = true;
					else
						getNewVersion = false;
				}

				if (!getNewVersion) {
					// A missing errMsg, or below a missing version, downloadurl or remark, throws
					// JSONException, which is caught at the end, so no message is sent.
					String errMsg = obj.getString("errMsg");
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = HTTP_CHECK_REQUEST_ERROR;
						Bundle data = new Bundle();
						data.putString("errMsg", errMsg);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				} else {
					String version = obj.getString("version");
					String downloadurl = obj.getString("downloadurl");
					String remark = obj.getString("remark");

					Log.i(TAG, "version = " + version + ", downloadurl = " + downloadurl + ",remark = " + remark);

					if (mHandler != null) {
						Message msg = new Message();
						msg.what = HTTP_CHECK_REQUEST_SUCC;
						Bundle data = new Bundle();
						data.putString("ver", version);
						data.putString("downloadurl", downloadurl);
						data.putString("remark", remark);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static String getResString(Context ctx, String name) {
		if (ctx == null)
			return "";

		Resources resources = ctx.getResources();
		int result_id = resources.getIdentifier(name, "string", ctx.getPackageName());
		if (0 < result_id) {
			return resources.getString(result_id);
		}
		return "";
	}

	/**
	 * Tries the decmm mapping first and falls back to channel_id in payment.properties; any
	 * exception leaves the empty string.
	 */
	public String getMMXChannel() {
		String mmxchannel = "";
		try {
			if (mCtx != null) {
				EvleTixUpdateChannel channel = new EvleTixUpdateChannel(mCtx);
				mmxchannel = channel.getDecmmChannel(mCtx, "");
				if (TextUtils.isEmpty(mmxchannel)) {
					mmxchannel = getProperties(mCtx, "channel_id");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mmxchannel;
	}

	public String getProperties(Context ctx, String name) {
		String result = "";

		Properties properties = new Properties();
		try {
			InputStream in = ctx.getAssets().open("payment.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// getProperty returns null when the key is absent, so the result may be null rather
			// than empty.
			result = properties.getProperty(name);
		} catch (Exception e) {
			Log.i(TAG, "getProperties error:" + e.getMessage());
		}

		return result;
	}

	/**
	 * Uses the context stored by an earlier getInstance call and returns its versionName, or an
	 * empty string on any error.
	 */
	public static String getApkVersion() {
		String res = "";
		EvleTixUpdateHelper helper = getInstance(null);
		if (helper != null) {
			try {
				PackageManager manager = helper.getContext().getPackageManager();
				PackageInfo info = manager.getPackageInfo(helper.getContext().getPackageName(), 0);
				res = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

    private DownloadManager manager = null;

    private String  DIRNAME = "zupdate";


    /**
     * Reacts to every completion broadcast, whatever its id.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.v(TAG, " download complete! id : " + downId);

                Toast.makeText(context, intent.getAction() + "id : " + downId, Toast.LENGTH_SHORT).show();
            }
        }

    }


	/**
	 * Runs logincheck off the main thread; exceptions are printed, and the task result is always
	 * null.
	 */
	public class initTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				logincheck();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}
}
