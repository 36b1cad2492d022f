package com.zm.ccupdate.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 版本更新提示框：显示更新说明，更新和取消两个按钮
 */
public class UpdateTipDialog {
	private Context mCtx;
	private String mUpdateContent = "";
	private AlertDialog mDialog = null;

	public interface DialogBtnrListener {
		void onBtnOk();

		void onBtnCancel();
	}

	public UpdateTipDialog(Context ctx) {
		mCtx = ctx;
	}

	public void setUpdateContent(String content) {
		mUpdateContent = content;
	}

	public void initDialog(final DialogBtnrListener listener) {
		// Call setUpdateContent first, because the message is read when the dialog is built. The
		// dialog is not cancelable, so only the two buttons close it.
		mDialog = new AlertDialog.Builder(mCtx).setTitle("版本更新").setMessage(mUpdateContent)
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onBtnOk();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onBtnCancel();
					}
				}).create();
	}

	public void onStart() {
		// Showing or dismissing before initDialog does nothing.
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void onStop() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
