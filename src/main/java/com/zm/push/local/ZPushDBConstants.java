package com.zm.push.local;

public class ZPushDBConstants {
    /**
     * The download-task and integral-wall tables both live in this one database file.
     */
    public static final String DB_NAME = "zpush.db";
}
