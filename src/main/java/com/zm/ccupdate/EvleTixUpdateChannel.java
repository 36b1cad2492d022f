/*
 * Resolves a decmm value for the app's sub-channel from a channel table in assets/channel.xml.
 * ccUtils builds the sub-channel by joining the string resource mm_prefix with the text of the
 * channel element in the classpath file mmiap.xml, and caches that text in a static field. On its
 * first call, getDecmmChannel parses channel.xml into ZChannel entries, one per channel element,
 * taken from its mmchannel and decmm attributes. It then returns the decmm of the first entry
 * whose mmchannel occurs inside the sub-channel. Nothing is read at construction, so each instance
 * loads the table on its first lookup.
 */
package com.zm.ccupdate;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EvleTixUpdateChannel {
    /**
     * Null means not loaded: loadConf leaves it null when the asset is missing or empty, so
     * loading is retried on the next lookup, but once text is found the list exists even if
     * parsing then fails.
     */
    private ArrayList<ZChannel> mListChannel = null;

    /**
     * ZChannel
     * <p/>
     * 仅用来读取开发者定义的channel信息 需要额外提供 mmchannel decmmchannel
     */
    public class ZChannel {
        /**
         * Fields start as empty strings and the setters ignore null or empty input, so the getters
         * never return null and a missing XML attribute leaves the field empty.
         */
        private String mDecmmChannel = "";
        private String mMMChannel = "";
        private String mName = "";

        public String getDecmmChannel() {
            return mDecmmChannel;
        }

        public void setDecmmChannel(String decmm) {
            if (!TextUtils.isEmpty(decmm))
                mDecmmChannel = decmm;
        }

        public String getMMChannel() {
            return mMMChannel;
        }

        public void setMMChannel(String mmchannel) {
            if (!TextUtils.isEmpty(mmchannel))
                mMMChannel = mmchannel;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            if (!TextUtils.isEmpty(name))
                mName = name;
        }
    }

    /**
     * The context is not used here; channel.xml is read lazily by getDecmmChannel.
     */
    public EvleTixUpdateChannel(Context ctx) {

    }

    private void loadConf(Context ctx) {
        if (ctx == null)
            return;

        // Asset lines are joined without separators; a missing file yields null, which
        // TextUtils.isEmpty treats like empty text.
        String channelxml = ccUtils.getAssetsResContent(ctx, "channel.xml");
        if (TextUtils.isEmpty(channelxml))
            return;

        // The list is created before parsing, so entries read before a parse error are kept.
        mListChannel = new ArrayList<ZChannel>();

        try {
            // 创建一个XmlPullParserFactory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 通过factory得到XmlPullParser 对象
            XmlPullParser parser = factory.newPullParser();
            byte[] data = channelxml.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // 把数据源传给XmlPullParser对象
            parser.setInput(bais, "utf-8");
            // 使用getEventType方法得到触发的事件，返回的是int类型，与XmlPullParser类中定义的常量值对应。
            int event = parser.getEventType(); // 产生第一个事件
            // 判断当前事件是否为文档结束事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                /*
                 * 通过getName方法得到当前的标签名称，如果通过nextText方法则可以进入到下一个标签并返回 结果
				 */
                        String tagName = parser.getName(); // 获得当前节点的名字

                        // Only channel start tags create entries, one per element even when its
                        // attributes are absent; for a channel element with mmchannel 12 and decmm
                        // x, the entry holds exactly those two values.
                        if ("channel".equals(tagName)) {
                            ZChannel zchannel = new ZChannel();
                            zchannel.setMMChannel(parser.getAttributeValue(null, "mmchannel"));
                            zchannel.setDecmmChannel(parser.getAttributeValue(null, "decmm"));
                            if (mListChannel != null)
                                mListChannel.add(zchannel);
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        break;
                }
                // 进入下一个元素并触发相应事件
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mListChannel != null)
            Log.i("mmx", "init channels:" + mListChannel.size());

    }

    /**
     * 根据channel 获取decmm
     */
    public String getDecmmChannel(Context ctx, String zmmchannel) {
        // Lazy load on first use; if the list is still null afterwards there is no table and the
        // empty string is returned.
        if (mListChannel == null) {
            loadConf(ctx);
        }

        String submmchannel = zmmchannel;

        // An empty argument falls back to the sub-channel computed from resources.
        if (TextUtils.isEmpty(submmchannel)) {
            submmchannel = ccUtils.getMMSubChannel(ctx);
        }

        String decmm = "";
        if (mListChannel != null) {
            for (ZChannel channel : mListChannel) {
                if (channel == null)
                    continue;
                String tempmm = channel.getMMChannel();
                // Matching is by substring and the first entry in document order wins: for
                // sub-channel ab1234 and entries 99 then 12, the second entry's decmm is returned.
                // Entries with an empty mmchannel never match.
                if (!TextUtils.isEmpty(submmchannel) && !TextUtils.isEmpty(tempmm) && submmchannel.contains(tempmm)) {
                    decmm = channel.getDecmmChannel();
                    break;
                }
            }
        }

        Log.i("mmx", "find decmm:" + decmm + "  zmm:" + submmchannel);

        return decmm;
    }

    public static class ccUtils {
        private static final String CHANNEL_FILE = "mmiap.xml";
        /**
         * Cached channel id; an empty value counts as not loaded, so an empty result is re-read on
         * each call.
         */
        private static String mMMChannelID = "";

        /**
         * Plain concatenation: prefix ab and id 1234 give ab1234; either part is empty when
         * unavailable.
         */
        public static String getMMSubChannel(Context ctx) {
            String mmprefix = getMMPrefix(ctx);
            String mmchannel = LoadChannelID(ctx);
            return mmprefix + mmchannel;
        }

        private static String getMMPrefix(Context ctx) {
            if (ctx == null)
                return "";
            Resources resources = ctx.getResources();
            if (resources == null)
                return "";
            // getIdentifier returns 0 when no such string resource exists, which falls through to
            // the empty string.
            int result_id = resources.getIdentifier("mm_prefix", "string", ctx.getPackageName());
            if (0 < result_id) {
                return resources.getString(result_id);
            }
            return "";
        }

        private static String LoadChannelID(Context ctx) {
            if (TextUtils.isEmpty(mMMChannelID) && ctx != null) {
                // Read through the context class's class loader, that is, from Java resources
                // rather than Android assets.
                String channelStr = getResContent(ctx, CHANNEL_FILE);
                if (TextUtils.isEmpty(channelStr)) {
                    mMMChannelID = "";
                } else {

                    try {
                        // 创建一个XmlPullParserFactory
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // 通过factory得到XmlPullParser 对象
                        XmlPullParser parser = factory.newPullParser();
                        byte[] data = channelStr.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        // 把数据源传给XmlPullParser对象
                        parser.setInput(bais, "utf-8");
                        // 使用getEventType方法得到触发的事件，返回的是int类型，与XmlPullParser类中定义的常量值对应。
                        int event = parser.getEventType(); // 产生第一个事件
                        // 判断当前事件是否为文档结束事件
                        while (event != XmlPullParser.END_DOCUMENT) {
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    /*
                                     * 通过getName方法得到当前的标签名称，如果通过nextText方法则可以进入到下一个标签并返回 结果
									 */
                                    String tagName = parser.getName(); // 获得当前节点的名字

                                    if ("channel".equals(tagName)) {
                                        // nextText returns the element's text; with several
                                        // channel elements, the last one read wins.
                                        mMMChannelID = parser.nextText();
                                    }
                                    break;
                                case XmlPullParser.END_TAG:

                                    break;
                            }
                            // 进入下一个元素并触发相应事件
                            event = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        // A parse or read error clears the cached id, so only the prefix is
                        // returned and loading is retried on the next call.
                        e.printStackTrace();
                        mMMChannelID = "";
                    } catch (IOException e) {
                        e.printStackTrace();
                        mMMChannelID = "";
                    }

                }
            }
            return mMMChannelID;
        }

        private static String getResContent(Context context, String filename) {
            // Null when the resource is absent; callers test with TextUtils.isEmpty, which treats
            // null as empty.
            InputStream inputStream = context.getClass().getClassLoader().getResourceAsStream(filename);
            if (inputStream == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                // readLine drops line terminators, so lines are joined with nothing between them.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } catch (IOException e) {
                return null;
            }

            return sb.toString();
        }

        public static String getAssetsResContent(Context context, String filename) {
            // Returns an empty string without a context and null when the file cannot be opened;
            // callers treat both as empty.
            if (context == null || context.getAssets() == null) {
                return "";
            }

            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(filename);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (inputStream == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } catch (IOException e) {
                return null;
            }

            return sb.toString();
        }
    }
}
