package com.zm.push.local;

public class ZPushDBConstants {
    /**
     * The message, promotion, download-task and integral-wall tables all live in this one database file.
     */
    public static final String DB_NAME = "zpush.db";
}
