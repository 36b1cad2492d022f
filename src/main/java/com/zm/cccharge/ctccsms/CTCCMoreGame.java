/*
 * Static helpers that drive the CheckTool SDK's more-games window and exit dialog, using the
 * Context held by the CTCCSmsCharge singleton. Both run on the UI thread. logout passes the user's
 * choice to the shared listener, which posts it as a logout common message to the handler given to
 * CTCCSmsCharge.initSDK. mContext is refreshed from the singleton before each call and read again
 * by the callbacks.
 */
package com.zm.cccharge.ctccsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.zm.cccharge.AEECCCharge;
import com.zm.cccharge.ILoginLogout;

/**
 * 与游戏CAPI交互所需要的 CTCC SDK 中心工具类
 */
public class CTCCMoreGame {
	static Context mContext = null;
	/**
	 * 第三方游戏APP包名
	 */
	final public static String egameAppPackageName = "com.egame";

	/**
	 * 注册登入或退出的监听
	 */
	static ILoginLogout mListener = new ILoginLogout() {
		@Override
		public void loginResp(int loginFlag, String loginMsg) {

		}

		@Override
		public void logoutResp(int logoutFlag) {
			// getInstance(null) keeps the stored context, because setContext ignores null; with no
			// handler registered, the choice is dropped.
			Handler h = CTCCSmsCharge.getInstance(null).getCCChargeHandler();
			if(h != null) {
				Message msg = h.obtainMessage();
				msg.what = AEECCCharge.MSGID_COMM_MSG;
				msg.arg1 = AEECCCharge.COMM_MSG_TYPE_LOGOUT;
				msg.arg2 = logoutFlag;
				msg.obj = "";
				h.sendMessage(msg);
			}
		}
	};

	public static void moregame() {
		// 发起游戏更多游戏
		mContext = CTCCSmsCharge.getInstance(null).getContext();

		if(mContext != null) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// 调用CheckTool，弹出“更多游戏”窗口
					CheckTool.more(mContext);
				}
			});
		}
	}

	/**
	 * Starts the launch intent for egameAppPackageName, and if that throws, opens a web page
	 * through ACTION_VIEW instead.
	 */
	private static void show() {
		Context context = CTCCSmsCharge.getInstance(null).getContext();
		try {
			//启动第三方应用
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(egameAppPackageName);
			context.startActivity(intent);
		} catch (Exception e) {
			//启动浏览器
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://play.cn/"));
			context.startActivity(intent);
		}

	}

	public static void logout() {
		// The cast below requires this context to be an Activity.
		mContext = CTCCSmsCharge.getInstance(null).getContext();
		if(mContext != null) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CheckTool.exit(mContext, new ExitCallBack() {

						@Override
						public void exit() {
							if(mListener != null) {
								// Both outcomes are reported here, CONFIRM_EXIT or CANCEL_EXIT,
								// and the process is not ended by this code.
								mListener.logoutResp(ILoginLogout.CONFIRM_EXIT);
							}
						}
	
						@Override
						public void cancel() {
							if(mListener != null) {
								mListener.logoutResp(ILoginLogout.CANCEL_EXIT);
							}
						}
					});
					
				}
			});
		}
	}
}
