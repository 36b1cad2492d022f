package com.zm.tools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 通用工具类
 */
public class ZSysTools {

	private static ZSysTools 	mInstance = null;
	public static String		mToastText = "";
	public static int			mToastDuration = 0;
	private Context 			mCtx = null ;
	
	public static ZSysTools getInstance(Context ctx) {
		if (mInstance==null) {
			mInstance = new ZSysTools();
		}
		if (mInstance!=null) {
			mInstance.setContext(ctx) ;
		}
		return mInstance;
	}
	
	public void setContext(Context ctx) {
		if (ctx!=null) {
			mCtx = ctx ;
		}
	}
	
	protected Context getContext() {
		return mCtx ;
	}
	
	/**
	 * 系统通用的显示提示窗
	 * @param txt
	 */
	public static void showSysToast (final String txt) {
		mToastText = txt ;
		final Context ctx = ZSysTools.getInstance(null).getContext() ;
		if (ctx!=null) {
			
			Handler handler = new Handler(ctx.getMainLooper());
			Runnable r = new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(ctx, txt, Toast.LENGTH_SHORT).show();
				}
			};
			handler.post(r);
		
		}
	}
}
