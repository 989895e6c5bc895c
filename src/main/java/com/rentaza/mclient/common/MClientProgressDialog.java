package com.rentaza.mclient.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MClientProgressDialog {

	/**
	 * Only the most recently shown dialog is held. Showing again dismisses the earlier one before
	 * replacing the reference.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 静态封装的处理进度条构造
	 * 
	 * @param context
	 * @param title
	 * @param cancelable
	 * @param onCancelListener
	 */
	public static void show(Context context, CharSequence title,
			boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(context, title, "处理中...", true,
				cancelable, onCancelListener);
	}

	/**
	 * Calling dismiss or setMessage before the first show throws NullPointerException.
	 */
	public static void dismiss() {
		progressDialog.dismiss();
	}

	public static void setMessage(final String message) {
		progressDialog.setMessage(message);
	}

}
