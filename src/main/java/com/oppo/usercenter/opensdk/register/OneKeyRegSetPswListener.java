package com.oppo.usercenter.opensdk.register;

import com.oppo.usercenter.opensdk.parse.OnKeyRegSetPswTask;

/**
 * 一键注册设置密码回调
 */
public interface OneKeyRegSetPswListener {

	/**
	 * @param result
	 *            null when the request or its reply failed
	 */
	public void onSubmitPswComplete(OnKeyRegSetPswTask.SubmitPswResult result);
}
