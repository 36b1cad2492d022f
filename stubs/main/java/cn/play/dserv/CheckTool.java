package cn.play.dserv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the CTCC game centre: "more games" and the exit dialog, as plain dialogs.
 */
public class CheckTool {

	public static void more(Context ctx) {
		new AlertDialog.Builder(ctx).setTitle("更多游戏").setPositiveButton("关闭", null).show();
	}

	public static void exit(Context ctx, final ExitCallBack callback) {
		new AlertDialog.Builder(ctx).setMessage("确认退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				}).show();
	}
}
