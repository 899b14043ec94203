/*
 * A RelativeLayout that shows a verify-code image, checks the length of the code the user enters,
 * and reloads the image. The host shows it either directly, through showVerifyCodelayout with an
 * encoded image and the expected length, or through startRefreshTask, which runs a
 * LoginVerifyCodeTask whose result comes back to onVerifyCodeCompeleted. At most one task is
 * referenced, and starting a new one cancels a running one. The current bitmap is recycled each
 * time it is replaced and in onDestory, which hideVerifyCodeLayout calls.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.parse.LoginVerifyCodeTask;
import com.oppo.usercenter.opensdk.util.BitmapHelper;
import com.oppo.usercenter.opensdk.util.GetResource;

public class VerifyCodeRefreshView extends RelativeLayout implements LoginVerifyCodeTask.LoginVerifyCodeListener {
	/**
	 * Set to -1 by onDestory, so after that every non-empty code fails checkVerifyCode until a new
	 * length is set.
	 */
	private int mVerifyCodeLen; // 验证码输入长度
	private LoginVerifyCodeTask mLoginVCodeTask;	//!< 获取验证码任务
	private ImageView mVerifyCodeImg;
	private ProgressBar mLoadingBar;
	private Bitmap mVerifyCodeBmp;
	
	public VerifyCodeRefreshView(Context context) {
		super(context);
		init(context);
	}
	
	public VerifyCodeRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		View rootview = View.inflate(context, GetResource.getLayoutResource(context, "uc_widget_verifycode_refresh_layout"), this);
		mVerifyCodeImg = (ImageView) rootview.findViewById(GetResource.getIdResource(context, "img_edit_verifycode"));
		mLoadingBar = (ProgressBar) rootview.findViewById(GetResource.getIdResource(context, "verify_code_progress"));
	}
	
	public void setOnfreshLsn(android.view.View.OnClickListener clickLsn) {
		// Taps on the image go to the host's listener; this view attaches no click handling of its
		// own.
		mVerifyCodeImg.setOnClickListener(clickLsn);
	}
	
	/***
	 * 获取验证码
	 */
	public void startRefreshTask(LoginVerifyCodeTask.LoginVerifyCodeParam param) {
		// Cancels a running task first so that only the newest task's result is expected.
		cancelRefreshTask();
		mLoginVCodeTask = new LoginVerifyCodeTask(this);
		mLoginVCodeTask.executeCompat(param);
	}
	
	private void cancelRefreshTask() {
		// Only a RUNNING task is cancelled and cleared; a pending or finished task stays
		// referenced until it is replaced.
		if (mLoginVCodeTask != null && mLoginVCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoginVCodeTask.cancel(true);
			mLoginVCodeTask = null;
		}
	}
	
	/**
	 * With length 4, "" shows the empty-code toast, "123" shows the length-error toast, and "1234"
	 * returns true. Only the length is checked, not the characters.
	 */
	public boolean checkVerifyCode(String verifyCode) {
		if (TextUtils.isEmpty(verifyCode)) {
			CustomToast.showToast(getContext(), GetResource.getStringResource(getContext(), "login_verifycode_empty"));
			return false;
		}
		if (verifyCode.length() != mVerifyCodeLen) {
			CustomToast.showToast(getContext(), GetResource.getStringResource(getContext(), "error_tips_smscode_error"));
			return false;
		}
		return true;
	}
	
	public void hideVerifyCodeLayout() {
		onDestory();
		setVisibility(View.GONE);
	}
	
	public boolean showVerifyCodelayout(String username, String bmpStr, int verifyCodeLen) {
		mVerifyCodeLen = verifyCodeLen;
		Bitmap bmp = BitmapHelper.getVerifyCode(bmpStr);
		// Returns false and leaves the shown image and visibility unchanged when the image cannot
		// be decoded or the length is not positive. Else the old bitmap is recycled as it is
		// replaced.
		if (bmp != null && mVerifyCodeLen > 0) {
			recycleBmp();
			mVerifyCodeBmp = bmp;
			mVerifyCodeImg.setImageBitmap(mVerifyCodeBmp);
			setVisibility(View.VISIBLE);
			return true;
		} else {
			return false;
		}
	}
	
	public void onDestory() {
		// Recycles the bitmap, resets the expected length and cancels a running task, but leaves
		// the view visible.
		recycleBmp();
		mVerifyCodeLen = -1;
		cancelRefreshTask();
	}
	
	private void recycleBmp() {
		// The isRecycled guard avoids recycling the same bitmap twice, because the field still
		// points to it afterwards.
		if (mVerifyCodeBmp != null && !mVerifyCodeBmp.isRecycled()) {
			mVerifyCodeBmp.recycle();
		}
	}
	
	@Override
	public void onVerifyCodeCompeleted(LoginVerifyCodeTask.LoginVerifyCodeResult result) {
		if (result != null) {
			// Only resultCode 1001 takes the image path. Any other code, or an image that cannot be
			// decoded, shows an error and stops the loading bar, and the shown image stays.
			if (result.resultCode == 1001) {
				String bmpStr = result.verifyCodeImage;
				Bitmap bmp = BitmapHelper.getVerifyCode(bmpStr);
				if (bmp != null) {
					recycleBmp();
					mVerifyCodeBmp = bmp;
					// On success the expected length is also taken from the result, replacing the
					// one from showVerifyCodelayout.
					mVerifyCodeLen = result.verifyCodeLen;
					mVerifyCodeImg.setImageBitmap(mVerifyCodeBmp);
					mLoadingBar.setVisibility(View.GONE);
					setVisibility(View.VISIBLE);
				} else {
					CustomToast.showToast(getContext(), GetResource.getStringResource(getContext(), "login_refresh_verifycode_error_tips"));
					mLoadingBar.setVisibility(View.GONE);
				}
			} else {
				// The result code is turned into a message through ErrorStringProvider.
				CustomToast.showToast(getContext(), ErrorStringProvider.getErrorMsg(getContext(), result.resultCode));
				mLoadingBar.setVisibility(View.GONE);
			}
		} else {
			CustomToast.showToast(getContext(), GetResource.getStringResource(getContext(), "login_refresh_verifycode_error_tips"));
			mLoadingBar.setVisibility(View.GONE);
		}
	}
	
}
