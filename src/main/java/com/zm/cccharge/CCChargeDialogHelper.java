/*
 * Shows one modal pay-confirmation dialog built from the app's aee_paydialog layout. showDialog
 * stores the listeners and tip text in static fields and creates the dialog on the UI thread.
 * OwnerAlertDialog reads those fields in onCreate to bind the OK and cancel buttons and the tip
 * view. dismissDialog closes the dialog and clears it.
 */
package com.zm.cccharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CCChargeDialogHelper {

	private static AlertDialog mDialog = null;
	private static View.OnClickListener mOKListener = null;
	private static View.OnClickListener mCancelListener = null;
	private static Context mActivityCtx = null;
	private static String mConfirmTip="";
	
	public CCChargeDialogHelper() {

	}

	/**
	 * 弹出计费对话框，支付按钮监听器，取消按钮监听器
	 * @param ctx
	 * @param payOnClickListener
	 * @param cancelOnClickListener
	 * @param payTip
	 */
	static public void showDialog(Context ctx,
			View.OnClickListener payOnClickListener, View.OnClickListener cancelOnClickListener, String payTip) {
		// An open dialog is closed first, so at most one is shown.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
		// The statics must be set before the runnable runs, because onCreate, triggered by show(),
		// reads them.
		mActivityCtx = ctx;
		mOKListener = payOnClickListener;
		mCancelListener = cancelOnClickListener;
		mConfirmTip = payTip;
		
		if (ctx != null) {
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int layoutid = getResourceID(mActivityCtx,"aee_paydialog","layout");					
					// mDialog is assigned before show() because onCreate finds its buttons through
					// mDialog.
					mDialog = new OwnerAlertDialog(mActivityCtx, layoutid);
					// Not cancelable, so it only goes away when a button's listener calls
					// dismissDialog.
					mDialog.setCancelable(false);
					mDialog.show(); 
				}
			});
		}
	}
	
	static public void dismissDialog()
	{
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	public static class OwnerAlertDialog extends AlertDialog {
		public OwnerAlertDialog(Context context,int contentviewid) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int resID = getResourceID(mActivityCtx, "aee_paydialog", "layout");
			// getIdentifier returns 0 for an unknown name, and getResourceID returns -1 without a
			// context, so only positive ids are used.
			if (resID > 0)
				setContentView(resID);
			
			resID = getResourceID(mActivityCtx, "aee_paydialog_btn_on", "id");
			if (resID > 0) {
				Button btnOK = (Button) mDialog.findViewById(resID);
				if (btnOK != null && mOKListener != null) {
					btnOK.setOnClickListener(mOKListener);
				}
			}

			resID = getResourceID(mActivityCtx, "aee_paydialog_btn_cancel", "id");
			if (resID > 0) {
				Button btnCancel = (Button) mDialog.findViewById(resID);
				if (btnCancel != null && mCancelListener != null) {
					btnCancel.setOnClickListener(mCancelListener);
				}
			}
			
			resID = getResourceID(mActivityCtx, "aee_paydialog_tip", "id");
			if (resID > 0) {
				TextView tipview = (TextView) mDialog.findViewById(resID);
				// An empty tip leaves the layout's own text in place.
				if( tipview != null && !TextUtils.isEmpty(mConfirmTip))
				{
					tipview.setText(mConfirmTip);
				}
			}
		}
	}
	
	private static int getResourceID(Context ctx, String name, String defType) {
		// Stays -1 when the context or its resources are missing.
		int resourceID = -1;
		if (ctx != null) {
			Resources rc = ctx.getResources();
			if (rc != null) {
				resourceID = rc.getIdentifier(name, defType, ctx.getPackageName());
			}
		}

		return resourceID;
	}	
}
