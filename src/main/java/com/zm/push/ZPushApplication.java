package com.zm.push;

import android.app.Application;
import android.content.Context;

public class ZPushApplication extends Application {
	private static Context mAppContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
	}

	public static Context getAppContext() {
		// Null until onCreate has run.
		return mAppContext;
	}
}
