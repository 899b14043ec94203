package com.oppo.usercenter.opensdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oppo.usercenter.opensdk.widget.CustomProgressDialog;

/**
 * Base of the SDK's pages: holds the page itself and its one progress dialog.
 */
public class SDKBaseActivity extends FragmentActivity {

	protected SDKBaseActivity mActivity;

	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	public void showProgressDialog() {
		showProgressDialog(null);
	}

	/**
	 * While the dialog shows, a further call changes nothing.
	 */
	public void showProgressDialog(DialogInterface.OnDismissListener listener) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		mProgressDialog.setOnDismissListener(listener);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
