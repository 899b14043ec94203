package com.oppo.usercenter.opensdk.register;

import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;

/**
 * 注册过程回调
 * 
 */
public interface AccountRegisterListener {
	/**
	 * 开始注册
	 */
	public void onRegisterStart();

	/**
	 * 校验手机号码回调
	 * 
	 * @param result
	 *            校验结果
	 * @param toNext
	 *            是否跳转下一步
	 */
	public void onMoblieCheckCompeleted(RegisterMobileCheckTask.RegisterCheckMobileResult result,
			boolean toNext);

	/**
	 * 校验手机短信回调
	 * 
	 * @param result
	 *            检验结果
	 */
	public void onCodeCheckCompeleted(RegisterCodeCheckTask.RegisterCheckCodeResult result);

	/**
	 * 注册用户回调
	 * 
	 * @param result
	 *            注册结果
	 */
	public void onRegUserCompeleted(RegisterUserTask.RegisterUserResult result);
}
