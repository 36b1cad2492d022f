/*
 * Helpers for a charging module: they look up string resources and manifest meta-data, read small
 * text files, pull single values out of JSON strings such as a Bundle's "expand" entry, build a
 * pipe-separated charge string and post toasts on the main thread. Every method is static, and
 * most swallow failures, returning "", 0 or null instead of throwing. getChannel reads the
 * mz_channel resource and, for values starting with CMCC_MM, hands off to MMUtil. MMUtil joins the
 * mm_prefix resource with a channel tag read from mmiap.xml on the class path, and caches that tag
 * in a static field.
 */
package com.zm.cccharge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CCChargeUtil {

	/**
	 * 根据资源名称，得到对应的字符串
	 * 
	 * @return 找不到资源时返回空串
	 */
	public static String GetResourceString(Context ctx, String name) {
		if (ctx == null)
			return "";

		Resources rc = ctx.getResources();
		// getIdentifier returns 0 when no string resource has this name, so the check below maps a
		// missing resource to the empty string.
		int rcID = rc.getIdentifier(name, "string", ctx.getPackageName());
		if (rcID > 0)
			return rc.getString(rcID);

		return "";
	}

	public static String MakeMMChargeExtradata(String channel, Bundle data) {
		String str = "";

		// data must be non-null here; keys absent from the Bundle read as 0.
		int userid = data.getInt("userid");
		int appid = data.getInt("appid");
		int feeid = data.getInt("feeid");
		// feeid packs two values: the low byte is the charge type and the remaining bits are the
		// charge id, e.g. feeid 773 (0x305) gives chargeid 3 and chargetype 5.
		int chargeid = feeid >> 8;
		int chargetype = feeid & 0xFF;

		String goldid = getJsonValueString(data.getString("expand"), "goldid");

		// Fields are appended in a fixed order, each followed by '|', so appid 7, userid 42,
		// channel "abc", an empty goldid and the feeid above yield "7|42|abc||5|3|".
		str += appid + "|";
		str += userid + "|";
		str += channel + "|";
		str += goldid + "|";
		str += chargetype + "|";
		str += chargeid + "|";

		return str;
	}

	public static String getGoldID(Bundle data) {
		String goldid = "";
		if (data != null) {
			goldid = getJsonValueString(data.getString("expand"), "goldid");
		}
		return goldid;
	}

	public static String getChargeRefer(Bundle data) {
		String refer = "";
		if (data != null) {
			refer = getJsonValueString(data.getString("expand"), "refer");
		}
		return refer;
	}

	public static String getJsonValueString(String srcJSON, String name) {
		String value = "";
		// A plain substring test skips parsing when the name appears nowhere in the text; a
		// missing key or a top-level value that is not an object ends in the catch and leaves the
		// empty string.
		if (srcJSON == null || !srcJSON.contains(name)) {
			return value;
		}
		try {
			JSONTokener jsonParse = new JSONTokener(srcJSON);
			JSONObject person = (JSONObject) jsonParse.nextValue();
			value = person.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static JSONObject getJsonValueObject(String srcJSON, String name) {
		JSONObject value = null;
		if (srcJSON == null || !srcJSON.contains(name)) {
			return value;
		}
		try {
			JSONTokener jsonParse = new JSONTokener(srcJSON);
			JSONObject person = (JSONObject) jsonParse.nextValue();
			// optJSONObject yields null when the key is missing or its value is not an object.
			value = person.optJSONObject(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static int getJsonValueInt(String srcJSON, String name) {
		int value = 0;
		if (srcJSON == null || !srcJSON.contains(name)) {
			return value;
		}
		try {
			JSONTokener jsonParse = new JSONTokener(srcJSON);
			JSONObject person = (JSONObject) jsonParse.nextValue();
			// Any parse or lookup failure leaves the 0 default.
			value = person.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static void showToast(final Context ctx, final String tip) {
		if (ctx == null)
			return;

		// Posting to the main looper lets callers on any thread use this, since the toast is built
		// and shown inside the runnable on that thread.
		Handler toastHandler = new Handler(ctx.getMainLooper());
		Runnable toastRunnable = new Runnable() {
			public void run() {
				Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show();
			}
		};

		toastHandler.post(toastRunnable);
	}

	public static String getAppName(Context ctx) {
		return GetResourceString(ctx, "app_name");
	}

	public static int parsePaySdkType(String strExtra) {
		int sdktype = 0;
		// The pre-check needs the exact text "sdktype": with no space before the colon; any other
		// spelling returns 0 without parsing.
		if (strExtra == null || !strExtra.contains("\"sdktype\":")) {
			return sdktype;
		}

		try {
			JSONTokener jsonParse = new JSONTokener(strExtra);
			JSONObject person = (JSONObject) jsonParse.nextValue();
			if (person.has("sdktype")) {
				sdktype = person.getInt("sdktype");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sdktype;
	}
	
	/**
	 * There is no pre-check here: a missing key or any parse failure returns 0.
	 */
	public static int parseExtraInt(String strExtra, String name) {
		int value = 0;
		try {
			JSONTokener jsonParse = new JSONTokener(strExtra);
			JSONObject person = (JSONObject) jsonParse.nextValue();
			if (person.has(name)) {
				value = person.getInt(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;		
	}
	
	public static String getFileContent(String filename) {
		File f = new File(filename);
		// A missing file returns null, unlike the empty strings the other helpers return.
		if (!f.exists())
			return null;
		
		FileInputStream inputStream = null;
		// A file over Integer.MAX_VALUE bytes overflows this size.
		byte[] content = new byte[(int) f.length()];
		
		try {
			inputStream = new FileInputStream(f);
			inputStream.read(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Decodes the bytes with the platform default charset.
		return new String(content);		
	}

	public static String getChannel(Context ctx) {
		String channel = "";
		if (ctx == null) {
			return channel;
		}
		String tmp = CCChargeUtil.GetResourceString(ctx, "mz_channel");
		if (!TextUtils.isEmpty(tmp)) {
			// A value beginning with CMCC_MM is replaced by the MM sub-channel, e.g. mm_prefix "P"
			// and a channel tag "123" give "P123"; any other non-empty value is used as it stands.
			if (tmp.startsWith("CMCC_MM")) {
				channel = MMUtil.getMMSubChannel(ctx);
			} else {
				channel = tmp;
			}
		}

		return channel;
	}

	public static class MMUtil {
		/**
		 * Cache of the channel tag from mmiap.xml: both empty (not loaded yet) and null (after a
		 * parse error) count as empty, so either triggers a reload on the next call.
		 */
		private static String mMMChannelID = "";
		private static final String CHANNEL_FILE = "mmiap.xml";

		public static String getMMSubChannel(Context ctx) {
			String mmprefix = getMMPrefix(ctx);
			String mmchannel = LoadChannelID(ctx);

			// LoadChannelID returns null when mmiap.xml cannot be parsed: then only the prefix.
			return mmchannel == null ? mmprefix : mmprefix + mmchannel;
		}

		/**
		 * 读取mm_prefix字符串资源
		 * 
		 * @return 找不到资源时返回空串
		 */
		private static String getMMPrefix(Context ctx) {
			if (ctx == null)
				return "";

			Resources rc = ctx.getResources();
			if (rc == null)
				return "";

			int rcid = rc.getIdentifier("mm_prefix", "string",
					ctx.getPackageName());
			if (rcid > 0)
				return rc.getString(rcid);

			return "";
		}

		/**
		 * 从mmiap.xml中读取channel标签的值，并缓存
		 * 
		 * @return 解析失败时返回null
		 */
		private static String LoadChannelID(Context context) {
			// Parsing runs only while the cache is empty or null; once a non-empty tag is stored,
			// later calls return it without reading the file.
			if (TextUtils.isEmpty(mMMChannelID) && context != null) {
				String channelStr = getResFileContent(context, CHANNEL_FILE);

				// A missing or empty file returns "" and leaves the cache empty, so
				// getMMSubChannel yields just the prefix.
				if (TextUtils.isEmpty(channelStr)) {
					return "";
				}
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					byte[] data = channelStr.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(data);

					parser.setInput(bais, "utf-8");

					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if ("channel".equals(tag)) {
								// nextText reads the element's text; if several channel tags
								// exist, the last one wins.
								mMMChannelID = parser.nextText();
							}
							break;
						default:
							break;
						}
						event = parser.next();
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
					// Setting the cache to null makes getMMSubChannel fall back to the prefix
					// alone and lets the next call retry.
					mMMChannelID = null;
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					mMMChannelID = null;
					return null;
				}
				return mMMChannelID;
			}
			return mMMChannelID;
		}
		
		private static String getResFileContent(Context context, String filename) {
			// Looks the name up as a class-path resource through the class loader of the context's
			// class, not as an Android res entry.
			InputStream is = context.getClass().getClassLoader()
					.getResourceAsStream(filename);
			if (is != null) {
				StringBuilder builder = new StringBuilder();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));
				try {
					// readLine drops line breaks, joining lines together.
					String content;
					while ((content = bufferedReader.readLine()) != null) {
						builder.append(content);
					}
					bufferedReader.close();

				} catch (IOException e) {
					return null;
				}
				return builder.toString();
			}
			return null;
		}
	}
	
	/**
	 * 获取类加载器资源中某个文件的文本内容
	 * 
	 * @param filename
	 *            文件路径名称
	 * @param context
	 *            上下文
	 * @return null表示失败，其他表示成功
	 */
	public static String getResFileContent(String filename, Context context) {
		// Same lookup as MMUtil.getResFileContent: lines are joined without their line breaks, and
		// null means the resource is absent or reading failed.
		InputStream is = context.getClass().getClassLoader()
				.getResourceAsStream(filename);
		if (is != null) {
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			try {
				String content;
				while ((content = bufferedReader.readLine()) != null) {
					builder.append(content);
				}
				bufferedReader.close();

			} catch (IOException e) {
				return null;
			}
			return builder.toString();
		}
		return null;
	}
	
	public static String getMetaValue(Context context, String metaKey) { 
        Bundle metaData = null; 
        String apiKey = null; 
        if (context == null || metaKey == null) { 
            return null; 
        } 
        try { 
            // GET_META_DATA fills ApplicationInfo.metaData from the manifest's meta-data entries;
            // it stays null when the application declares none.
            ApplicationInfo ai = context.getPackageManager() 
                    .getApplicationInfo(context.getPackageName(), 
                            PackageManager.GET_META_DATA); 
            if (null != ai) { 
                metaData = ai.metaData; 
            } 
            if (null != metaData) { 
            	// Bundle.getString returns null when the key is absent or its value is not a
            	// string, for example a numeric meta-data value.
            	apiKey = metaData.getString(metaKey); 
            } 
        } catch (PackageManager.NameNotFoundException e) { 

        } 
        // An unknown package name leaves the result null.
        return apiKey; 
    }
}
