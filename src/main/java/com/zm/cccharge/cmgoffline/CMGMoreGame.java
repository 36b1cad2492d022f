/*
 * Static helpers that route the game's exit and music queries to the GameInterface billing SDK,
 * using the Context held by the CMGOfflineCharge singleton. logout shows the SDK exit dialog on
 * the UI thread. On confirmation, the shared listener posts a logout message to the charge
 * handler, and the process then exits from the GL thread; cancelling only shows a toast. mContext
 * is refreshed from the singleton before each call, and the callbacks read it again later.
 */
package com.zm.cccharge.cmgoffline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.zm.cccharge.AEECCCharge;
import com.zm.cccharge.ILoginLogout;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 与游戏CAPI交互所需要的 CMG SDK 中心工具类
 */
public class CMGMoreGame {
	/**
	 * 第三方游戏APP包名
	 */
	final public static String egameAppPackageName = "com.egame";

	/**
	 * Set by moregame and logout before use and read later by the exit callbacks; the casts there
	 * require an Activity, and a Cocos2dxActivity on the exit path.
	 */
	static Context mContext = null;

	/**
	 * 注册登入或退出的监听
	 */
	static ILoginLogout mListener = new ILoginLogout() {
		@Override
		public void loginResp(int loginFlag, String loginMsg) {

		}

		@Override
		public void logoutResp(int logoutFlag) {
			// getInstance(null) would build an instance from a null context if none exists yet, so
			// the singleton must already be created. If initSDK(ctx, handler) was never called,
			// the handler is null and the logout is dropped.
			Handler h = CMGOfflineCharge.getInstance(null).getCCChargeHandler();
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
		mContext = CMGOfflineCharge.getInstance(null).getContext();
		// With no context stored yet, nothing is scheduled.
		if(mContext != null) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	private static void show() {
	}

	public static int getMusicEnabled() {
		// 是否开启
		return (GameInterface.isMusicEnabled()) ? 0 : -1;
	}

	public static void logout() {
		mContext = CMGOfflineCharge.getInstance(null).getContext();
		if(mContext != null) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					GameInterface.exit(mContext, new GameInterface.GameExitCallback() {
					public void onConfirmExit() {
						// 确认退出：通知监听后结束进程
						if(mListener != null) {
							// CONFIRM_EXIT reaches the charge handler as arg2 of a MSGID_COMM_MSG
							// message whose arg1 is COMM_MSG_TYPE_LOGOUT.
							mListener.logoutResp(ILoginLogout.CONFIRM_EXIT);
						}
						// The process ends only after the game's GL thread has run the logout message:
						// the handler queues it there first, then this runnable queues the exit behind it.
						new Handler(mContext.getMainLooper()).post(new Runnable() {
							public void run() {
								((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
									public void run() {
										System.exit(0);
									}
								});
							}
						});
					}				
					// Cancelling does not notify the listener, so no logout message is sent.
					public void onCancelExit() {
						// 取消退出，继续游戏
						Toast.makeText(mContext, "取消退出", Toast.LENGTH_SHORT).show();
						}				
					});
				}
			});
		}
	}
}
