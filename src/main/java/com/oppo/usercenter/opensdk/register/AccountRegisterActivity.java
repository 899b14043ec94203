/*
 * Runs phone registration as three fragments and reports the outcome to an outside caller through
 * a Messenger. SDKFragmentManager shows the mobile check, SMS code check and password pages in
 * list order. Each step's task calls back here through AccountRegisterListener. A 1001 from the
 * code check, or from the mobile check when toNext is set, moves one page on; other codes show a
 * toast. The stored mobile-check result gets the code check's verifyCode before it goes to the
 * password page. After registration the activity logs in, sends that result or the login page's
 * result via sendRegisterCallback and finishes, while cancelling sends the 30001004 entity.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.SDKFragmentManager;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class AccountRegisterActivity extends SDKBaseActivity implements
		AccountRegisterListener, AccountLoginListener {
	private SDKFragmentManager mFragmentManager;
	private RegisterUserFragment mRegisterUserFragment;
	private RegisterCheckCodeFragment mCheckCodeFragment;
	/**
	 * Set on each successful mobile check. The code check later writes its verifyCode into this
	 * object, so a code check must follow a successful mobile check.
	 */
	private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;
	/**
	 * Kept from the last register reply, even when null, so jumpToLoginActivity can rebuild the
	 * credentials if auto-login fails.
	 */
	private RegisterUserTask.RegisterUserResult mRegisterUserResult;
	/**
	 * The caller's Messenger from the intent; when it is absent, sendRegisterCallback sends
	 * nothing.
	 */
	private Messenger mOuterMessenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource
				.getLayoutResource(this, "uc_activity_account_register"));
		initDate();
		initcontentView();
	}

	private void initDate() {
		mOuterMessenger = getIntent().getParcelableExtra(
				"oppo.usecenter.intent.thirdpart_register_key");
	}

	private void initcontentView() {
		View headView = findViewById(GetResource.getIdResource(this,
				"uc_head_view"));
		headView.setOnClickListener(mHeadViewBackListener);

		// List order is the step order: index 0 checks the mobile, 1 checks the SMS code, 2 sets
		// the password, and showNextStepFramgnet moves by position.
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// 校验手机号页面fragment
		RegisterCheckMobileFragment checkMobileFragment = RegisterCheckMobileFragment
				.newInstance(this);
		fragmentList.add(checkMobileFragment);

		// 校验短信页面fragment
		RegisterCheckCodeFragment checkCodeFragment = RegisterCheckCodeFragment
				.newInstance(this);
		fragmentList.add(checkCodeFragment);
		// The code and password fragments are kept because callbacks call them directly, through
		// startTimers and autoLogin.
		mCheckCodeFragment = checkCodeFragment;

		// 注册设置密码页面fragment
		RegisterUserFragment registerUserFragment = new RegisterUserFragment(
				this, this);
		fragmentList.add(registerUserFragment);
		mRegisterUserFragment = registerUserFragment;

		mFragmentManager = new SDKFragmentManager(this,
				getSupportFragmentManager(), fragmentList,
				GetResource.getIdResource(this, "register_content_layout"));

	}

	/**
	 * Tapping the header does the same as Back: it asks before registration is abandoned.
	 */
	private View.OnClickListener mHeadViewBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			showCancelAlterDialog();
		}
	};

	@Override
	public void onBackPressed() {
		showCancelAlterDialog();
	}

	/** 弹出注册提示对话框 **/
	protected void showCancelAlterDialog() {
		// No dialog is shown once the activity is finishing, for example after a callback has
		// already called finish.
		if(isFinishing()){
			return;
		}
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
				.setTitle(
						GetResource.getStringResource(this,
								"dialog_register_title"))
				.setMessage(
						GetResource.getStringResource(this,
								"dialog_register_message"))
				.setPositiveButton(
						GetResource.getStringResource(this,
								"dialog_positive_btn_text"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 中断接口 发送error信息给调用方
								UserEntity registerResult = new UserEntity(
										30001004,
										"register cancle", "", "");
								// The caller is told before finish, getting the 30001004 entity
								// with an empty username and token.
								sendRegisterCallback(registerResult);
								finish();
							}
						})
				.setNegativeButton(
						GetResource.getStringResource(this,
								"dialog_negative_btn_text"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 切换到下一个fragment
	 * 
	 */
	private void showNextStepFramgnet(Bundle bundle) {
		// Example: from the mobile page (index 0) this jumps to index 1, the code page, handing
		// the bundle to jumpToFargmentByIndex.
		int currentIndex = mFragmentManager.getCurrentIndex();
		mFragmentManager.jumpToFargmentByIndex(currentIndex + 1, bundle);
	}

	@Override
	public void onRegisterStart() {
		// The dialog stays until a completion callback hides it; a successful registration keeps
		// it open through auto-login.
		showProgressDialog();
	}

	@Override
	public void onMoblieCheckCompeleted(RegisterMobileCheckTask.RegisterCheckMobileResult result,
			boolean toNext) {
		hideProgressDialog();
		if (result != null) {
			switch (result.result) {
			case 1001:
				// Saved in both branches so the code step can later add its verifyCode to it.
				mCheckMobileResult = result;
				if (toNext) {// 跳转到下一步
					Bundle bundle = new Bundle();
					// "reginfo" carries the whole Serializable result, including codeLen and
					// deadline, to the code page.
					bundle.putSerializable("reginfo", result);
					showNextStepFramgnet(bundle);
				} else { // 开始倒计时
					// The user stays on the code page. The fragment gets the new result, then
					// the timers restart.
					mCheckCodeFragment.setCheckMobileResult(result);
					mCheckCodeFragment.startTimers();
				}
				break;
			// 参数错误
			case 1400:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
				break;
			case 1700:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_frequently"));
				break;
			// 手机号码不对
			case 1503:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_wrong"));
				break;
			case 3004:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_exist"));
				break;
			// 手机号码不支持
			case 3023:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_not_support"));
				break;
			// 服务器错误
			case 5001:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
				break;
			// 默认处理
			default:
			    // Unlisted codes fall back in order: the server's resultMsg, then
			    // ErrorStringProvider's text for the code, then the generic network-error string.
			    if(!TextUtils.isEmpty(result.resultMsg)) {
				    CustomToast.showToast(this, result.resultMsg);
				} else { 
				    String errorMsg = ErrorStringProvider.getErrorMsg(this, result.result);
				    if(!TextUtils.isEmpty(errorMsg)) {
				        CustomToast.showToast(this, errorMsg);
				    } else {
				        CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
				    }
				}
				break;
			}
		} else {
			// Reached on an empty reply or a decoding or JSON failure, since a cancelled task
			// never calls back.
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
		}

	}

	@Override
	public void onCodeCheckCompeleted(RegisterCodeCheckTask.RegisterCheckCodeResult result) {
		hideProgressDialog();
		if (result != null) {
			switch (result.result) {
			// 成功时跳转到下一个设置密码窗口
			case 1001:
                Bundle bundle = new Bundle();
                // Merges the code check's verifyCode into the stored mobile result, so the
                // password page gets the mobile, verifyCode and auth code in one bundle.
                mCheckMobileResult.verifyCode = result.verifyCode;
                bundle.putSerializable("reginfo", mCheckMobileResult);
                bundle.putString("regautoCode", result.regautoCode);
                showNextStepFramgnet(bundle);
                break;
			// 手机和验证码不匹配
			case 3014:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_smscode_error"));
				break;

			// 服务器错误
			case 5001:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
				break;
			// 默认处理
			default:
			    if(!TextUtils.isEmpty(result.resultMsg)) {
                    CustomToast.showToast(this, result.resultMsg);
                } else { 
                    String errorMsg = ErrorStringProvider.getErrorMsg(this, result.result);
                    if(!TextUtils.isEmpty(errorMsg)) {
                        CustomToast.showToast(this, errorMsg);
                    } else {
                        CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
                    }
                }
				break;
			}
		} else {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
		}
	}

	@Override
	public void onRegUserCompeleted(RegisterUserTask.RegisterUserResult result) {
		// Stored before any check so that a failed auto-login can reach jumpToLoginActivity with
		// these credentials.
		mRegisterUserResult = result;
		if (result != null) {
			// 注册成功时开始登陆
			if (result.result == 1001) {
				// Returns with the progress dialog still open; onLoginCompeleted hides it. The
				// password is the initPswd copied by RegisterUserTask.
				mRegisterUserFragment.autoLogin(this, result.username, result.password);
				return;
			} else {
				hideProgressDialog();
			}
			switch (result.result) {
			// 注册信息不完整
			case 4002:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_info_miss"));
				break;
			// 手机号码不对
			case 1503:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_wrong"));
				break;
			case 3004:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_exist"));
				break;
			// 验证短信不对
			case 3014:
				// Shows the server's resultMsg instead of a local string.
				CustomToast.showToast(this, result.resultMsg);
				break;
			// 密码格式错误
			case 1504:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_password_format_error"));
				break;
			// 服务器错误
			case 5001:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
				break;
			// 参数错误
			case 1400:
				CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
				break;
			default:
                if(!TextUtils.isEmpty(result.resultMsg)) {
                    CustomToast.showToast(this, result.resultMsg);
                } else { 
                    String errorMsg = ErrorStringProvider.getErrorMsg(this, result.result);
                    if(!TextUtils.isEmpty(errorMsg)) {
                        CustomToast.showToast(this, errorMsg);
                    } else {
                        CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
                    }
                }
                break;
			}
		} else {
			// Hidden here because the success path, which keeps the dialog open, is not taken.
			hideProgressDialog();
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
		}

	}

	@Override
	public void onLoginCompeleted(LoginAccountTask.LoginResult loginResult) {
		hideProgressDialog();
		// Success reports 30001001 with the login's userName and token and closes the page. Any
		// other outcome opens the login page, and this page waits for its result.
		if (loginResult != null
				&& loginResult.resultCode == 1001) {
			UserEntity registerResult = new UserEntity(
					30001001,
					"regitser and login success", loginResult.userName,
					loginResult.token);
			sendRegisterCallback(registerResult);
			finish();
		} else {// 登陆失败SDK跳到登陆页，由SDK登陆页面完成登陆操作
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_success_to_login"));
			// If mRegisterUserResult is null, no login page opens and this activity stays as it
			// is.
			jumpToLoginActivity();
		}
	}

	/**
	 * 注册结果回调给调用方
	 * 
	 * @param userInfo
	 *            注册结果
	 */
	private void sendRegisterCallback(UserEntity userInfo) {

		// A failed send is caught and printed, and callers finish regardless.
		if (mOuterMessenger != null) {
			// The message's what is always 30001000, with the UserEntity under
			// "com.oppo.usercenter.quickregister_result".
			Message message = Message.obtain(null,
					30001000);
			Bundle bundle = new Bundle();
			bundle.putParcelable(
					"com.oppo.usercenter.quickregister_result",
					userInfo);
			message.setData(bundle);
			try {
				mOuterMessenger.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注册时登陆失败，跳转到登陆界面
	 */
	private void jumpToLoginActivity() {
		if (mRegisterUserResult != null) {
			Intent intent = new Intent(this, AccountLoginActivity.class);
			RegSuccessEntity entity = new RegSuccessEntity();
			// isModified is 0 and uid comes from ssoid; the entity travels under
			// AccountLoginActivity.KEY_REGISTER_USER_INFO.
			entity.setIsModified(0);
			entity.setUid(mRegisterUserResult.ssoid);
			entity.setUsername(mRegisterUserResult.username);
			entity.setPassword(mRegisterUserResult.password);
			entity.setVerifyCode(mRegisterUserResult.verifyCode);
			intent.putExtra(AccountLoginActivity.KEY_REGISTER_USER_INFO, entity);
			// Request code 10101 is the one onActivityResult matches.
			startActivityForResult(intent, 10101);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result from the login page is forwarded; any other result leaves this
		// activity open.
		if (requestCode == 10101 && resultCode == RESULT_OK) {
			// Without data nothing is sent and the activity stays open.
			if(data==null) return;
			// The login page returns the UserEntity under the same key sendRegisterCallback uses,
			// and it is forwarded unchanged.
			UserEntity registerResult = data.getParcelableExtra("com.oppo.usercenter.quickregister_result");
			sendRegisterCallback(registerResult);
			// Finishes after forwarding, as the success path of onLoginCompeleted does.
			super.finish();
		}
		
	}
}
