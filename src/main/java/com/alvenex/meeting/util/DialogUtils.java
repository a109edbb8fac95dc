/*
 * Keeps one lazily created progress dialog per instance. Later showProgress calls reuse it with
 * its first context and message, and it is shown or dismissed only when its visibility differs.
 */
package com.alvenex.meeting.util;

import android.content.Context;

public class DialogUtils {
	private MyProgressDialog mProgressDialog;

	public void showProgress(final Context context, String msg) {
		if (mProgressDialog == null) {
			mProgressDialog =new MyProgressDialog(context,msg);
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
