/*
 * Handles account login and a one-key SMS registration flow. For login, a button click runs
 * login(), which sends signed credentials through LoginAccountTask; onLoginCompeleted then turns
 * the result code into a toast or a success callback. For registration, checkToSetView reads the
 * SIM IMSIs and runs CheckSimStateTask, and onCheckCompleted and tryToOneKeyReg then send an SMS
 * through SmsSendHelper under a 30 second timeout. After the SMS is sent, CheckRegResultTask polls
 * up to CHECK_RESULT_COUNT times, and a poll result can lead to the set-password screen, a login
 * callback or the normal mobile registration screen. mIsTimeout, mCheckTime and mCheckResult are
 * shared between the handler runnables and the task callbacks, and cleanTask resets them before
 * each new attempt.
 */
package com.oppo.usercenter.opensdk.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.nearme.aidl.UserEntity;
import com.oppo.telephonemanager.sim.OppoDoubleSimHelper;
import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;
import com.oppo.usercenter.opensdk.parse.CheckSimStateTask;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswActivity;
import com.oppo.usercenter.opensdk.register.RegSuccessEntity;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.SmsSendHelper;
import com.oppo.usercenter.opensdk.util.SystemInfoHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.util.List;

public class AccountLoginActivity extends SDKBaseActivity implements
		OnClickListener, AccountLoginListener, CheckSimListener, CheckRegListener {

	private LoginView mLoginView;
	private LoginAccountTask mLoginAccountTask;
	/**
	 * Counts wrong-account and wrong-password replies and is never reset, so the alert dialog
	 * appears only on exactly the third failure; later failures show toasts again.
	 */
	private int errorTime = 0;
	/**
	 * "2" means no verify code is required; a 3008 reply can switch it to "1", and the value is
	 * sent as params.isVerifyCode on the next login.
	 */
	private String mIsVerifyCode = "2";
	public static final String KEY_REGISTER_USER_INFO = "AccountLoginActivity.register.info";
	/**
	 * Set when the intent carries registration info; success and cancel are then reported through
	 * setResult instead of the Messenger.
	 */
	private boolean mIsFromRegister;

	/**
	 * Caller's Messenger taken from the intent; when it is null, sendLoginCallback sends nothing.
	 * It is also forwarded to the registration screens.
	 */
	private Messenger mOutMessenger;
	/**
	 * Last SIM check that returned 1001; its randCode is both the SMS text and the key for polling
	 * the registration result.
	 */
	private CheckSimStateTask.CheckSimResult mCheckResult;
	/**
	 * IMSI sent to the SIM check; with two SIMs the two values are joined as "imsi0@imsi1".
	 */
	private String mImsi;

	private int mSimState = 0;
	/**
	 * Number of result polls started since the last reset, compared with CHECK_RESULT_COUNT.
	 */
	private int mCheckTime = 0;
	private SmsSendHelper mSmsSendHelper;
	/**
	 * Set when the SMS timeout fires; while it is set, poll runnables and poll results are
	 * ignored.
	 */
	private boolean mIsTimeout;

	private final int CHECK_RESULT_COUNT = 10;

	/** 检查手机卡是否允许一键注册 */
	private CheckSimStateTask mCheckSimTask;
	/** 查询短信注册的结果 */
	private CheckRegResultTask mCheckRegResultTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource(this,
				"uc_activity_account_login"));
		initView();
		initData(); 
		mSmsSendHelper = new SmsSendHelper(AccountLoginActivity.this, getRegSmsCallback());

	}

	private void initView() {
		final View view = findViewById(GetResource.getIdResource(this,
				"uc_head_view"));
		view.setOnClickListener(this);
		mLoginView = (LoginView) findViewById(GetResource.getIdResource(this,
				"login_view"));
		mLoginView.setLoginBtnClickLsn(this);
		mLoginView.setRegisterBtnClickLsn(this);
	}

	/**
	 * Prefills the fields from a registration result, then merges the local accounts with the game
	 * center list, capped at five names.
	 */
	private void initData() {
		final Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		final RegSuccessEntity registerResult = intent
				.getParcelableExtra(KEY_REGISTER_USER_INFO);
		if (registerResult != null) {
			mLoginView.setUserName(registerResult.getUsername());
			mLoginView.setPassword(registerResult.getPassword());
			mIsFromRegister = true;
		}
		List<String> accountList = mLoginView.getNativeAccounts(this);
		final List<String> gameCenterAccounts = intent
				.getStringArrayListExtra("extra_action_gamecenter_name_list_key");
		if (gameCenterAccounts != null && gameCenterAccounts.size() > 0) {
			// Removing the existing names first keeps them from appearing twice; for example,
			// native [a,b] plus game [b,c] gives [a,b,c].
			gameCenterAccounts.removeAll(accountList);
			accountList.addAll(gameCenterAccounts);
		}
		// subList returns a view of the first five names; the rest are dropped from the list
		// shown.
		if (accountList.size() > 5) {
			accountList = accountList.subList(0, 5);
		}
		mLoginView.setAccountList(this, accountList);

		mOutMessenger = intent
				.getParcelableExtra("oppo.usecenter.intent.thirdpart_register_key");
	}

	private void login() {
		// A running login task is cancelled first so that only one result reaches
		// onLoginCompeleted.
		cancelLoginTask();
		if (!mLoginView.checkLoginElement()) {
			return;
		}
		UcSdkUtil.hideSoftKeyboard(mLoginView);
		showProgressDialog();
		LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();
		final String userName = mLoginView.getUserName();
		String pswd = mLoginView.getPassword();
		// The password is MD5-hashed before it is both sent and signed, so the plain text never
		// goes into params.
		pswd = UcSdkUtil.getMD5(pswd.getBytes());
		final String appKey = ApkInfoHelper.getAppKey(AccountLoginActivity.this);
		final String sign = ApkInfoHelper.getAppSecret(AccountLoginActivity.this);
		String verifyCode = mLoginView.getVerifyCode();
		// A missing verify code is sent as an empty string.
		if (verifyCode == null) {
			verifyCode = "";
		}
		params.loginName = userName;
		params.passWord = pswd;
		params.appKey = appKey;
		// The signature covers appKey, user name and hashed password concatenated in that order,
		// keyed by the app secret.
		params.sign = HmacHelper.signMD5(appKey + userName + pswd, sign);
		params.isVerifyCode = mIsVerifyCode;
		params.verifyCode = verifyCode;
		mLoginAccountTask = new LoginAccountTask(this, this);
		mLoginAccountTask.executeCompat(params);

	}

	/**
	 * Only a task that is still running is cancelled and its reference cleared; a finished task
	 * keeps its reference.
	 */
	private void cancelLoginTask() {
		if (mLoginAccountTask != null
				&& mLoginAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoginAccountTask.cancel(true);
			mLoginAccountTask = null;
		}
	}

	private void cancelCheckSimTask() {
		if (mCheckSimTask != null
				&& mCheckSimTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckSimTask.cancel(true);
			mCheckSimTask = null;
		}
	}

	private void cancelCheckRegTask() {
		if (mCheckRegResultTask != null
				&& mCheckRegResultTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckRegResultTask.cancel(true);
			mCheckRegResultTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == GetResource.getIdResource(this, "btn_login")) {
			login();
		} else if (id == GetResource.getIdResource(this, "uc_head_view")) {
			onBackPressed();
		} else if (id == GetResource.getIdResource(this, "btn_register")) {
			checkToSetView();
		}
	}

	/**
	 * Both branches report code 30001004; the only difference is the channel, setResult when
	 * launched from registration and the Messenger otherwise.
	 */
	private void sendCancleCallback() {
		if (mIsFromRegister) {
			UserEntity result = new UserEntity(
					30001004, "register cancle", "",
					"");
			setResultIfNeed(result);
        } else {
			UserEntity userEntity = new UserEntity(
					30001004, "login cancle", "",
					"");
			sendLoginCallback(userEntity);
		}
	}

	@Override
	public void onBackPressed() {
		sendCancleCallback();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops the login task and all registration tasks and timers, then releases the SMS helper
		// and the view.
		super.onDestroy();
		cancelLoginTask();
		cleanTask();
		mSmsSendHelper.onDestory();
		if (mLoginView != null) {
			mLoginView.onDestroy();
		}
	}

	/**
	 * Code 1001 reports success as 30001001 with user name and token and then finishes. The
	 * wrong-credential codes count toward the three-failure dialog, and the other codes map to
	 * specific toasts. A null result shows the generic error.
	 */
	@Override
	public void onLoginCompeleted(final LoginAccountTask.LoginResult result) {
		hideProgressDialog();
		if (result != null) {
			switch (result.resultCode) {
			case 1001:
				UserEntity userEntity = new UserEntity(
						30001001,
						"regitser and login success", result.userName,
						result.token);
				if (mIsFromRegister) {
					setResultIfNeed(userEntity);
				} else {
					sendLoginCallback(userEntity);
				}
				finish();
				break;
			case 1400:
			case 3013:
			case 5001:
				CustomToast.showToast(this,
						GetResource.getStringResource(this,
								"toast_login_error"));
				break;
			case 1501:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_accountname_format_error"));
				break;
			case 1504:
				mLoginView.pswFocus();
				mLoginView.pswClear();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_register_password_format_error"));
				break;
			case 3005:
			case 3031:
				errorTime = errorTime + 1;
				if (errorTime == 3) {
					showAlertDialog();
					mLoginView.pswClear();
					mLoginView.pswFocus();
				} else {
					mLoginView.pswClear();
					mLoginView.pswFocus();
					CustomToast
							.showToast(
									this,
									GetResource
											.getStringResource(
													this,
													"toast_login_account_not_exist"));
				}
				break;
			case 3010:
			case 3012:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_account_freezing"));
				break;
			case 3008:
				errorTime = errorTime + 1;
				if (errorTime == 3) {
					showAlertDialog();
					mLoginView.pswClear();
					mLoginView.pswFocus();
				} else {
					mLoginView.pswFocus();
					mLoginView.pswClear();
					CustomToast.showToast(this, GetResource
							.getStringResource(this,
									"toast_login_account_pwd_error"));
				}
				// The server decides, on every 3008 reply, whether the next attempt must include a
				// verify code.
				if (result.isVerifyCode == 1) {
					mIsVerifyCode = "1";
					mLoginView.needToVerifyCode(result.verifyCode,
							result.verifyCodeLen);
				} else {
					mIsVerifyCode = "2";
					mLoginView.hideVerifyCodeLayout();
				}
				break;
			case 3015:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_account_not_activate"));
				break;
			case 3043:
				CustomToast.showToast(
						this,
						GetResource.getStringResource(this,
								"error_tips_smscode_error"));
				mLoginView.clearVerifyCode();
				mLoginView.verifyCodeFocus();
				break;
			default:
				final int statusCode = result.resultCode;
				final String errorStr = result.resultMsg;
				// Codes strictly between 30001001 and 30004000 get their status text and return
				// without further checks.
				if (statusCode > 30001001
						&& statusCode < 30004000) {
					CustomToast.showToast(
							this,
							ErrorStringProvider.getStatusErrorMsg(
									this, statusCode));
					return;
				}
				switch (statusCode) {
				case -1:
				case 1:
				case 2:
					CustomToast.showToast(
							this,
							GetResource
									.getStringResource(this,
											"toast_login_error"));
					break;
				default:
					// When the message is empty or equals the unknown-error text, the status text
					// is shown only if ErrorStringProvider has no text for the code and the code
					// is above 200. For example, 404 shows its status text, while 150 shows
					// nothing.
					if (errorStr.equals("")
							|| errorStr
									.equals(getString(GetResource
											.getStringResource(this,
													"error_unknown")))) {
						if (ErrorStringProvider
								.getErrorMsg(this, statusCode).equals("")) {
							if (statusCode > 200) {
								CustomToast.showToast(
										this,
										ErrorStringProvider.getStatusErrorMsg(
												this, statusCode));
							}
						} else {
							CustomToast
									.showToast(
											this,
											GetResource
													.getStringResource(
															this,
															"toast_login_error"));
						}
					} else {
						CustomToast.showToast(this, GetResource
								.getStringResource(this, "toast_login_error"));
					}
					break;
				}
				break;
			}
		} else {
			CustomToast.showToast(this,
					GetResource.getStringResource(this, "toast_login_error"));
		}
	}

	/**
	 * Sends the entity as the obj of a message with what = 0; a RemoteException is only printed,
	 * and the caller goes on as if the send had succeeded.
	 */
	private void sendLoginCallback(UserEntity userEntity) {

		if (mOutMessenger != null) {
			Message msg = Message.obtain(null, 0, userEntity);
			try {
				mOutMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result code is always RESULT_OK, even for cancel; callers must read the UserEntity under
	 * the quickregister_result key to tell the outcomes apart.
	 */
	private void setResultIfNeed(final UserEntity registerResult) {
		Intent intent = new Intent();
		intent.putExtra("com.oppo.usercenter.quickregister_result",
				registerResult);
		setResult(RESULT_OK, intent);
	}

	private void showAlertDialog() {
		// No dialog is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
				.setTitle(
						GetResource.getStringResource(this,
								"dialog_tips_title"))
				.setMessage(
						GetResource
								.getStringResource(this,
										"dialog_login_more_error_tips"))
				.setPositiveButton(
						GetResource.getStringResource(this,
								"dialog_positive_btn_text"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).create();
		dialog.show();
	}
	
	/**
	 * Resets the one-key registration state: it cancels the SIM check and the poll task, removes
	 * the timeout and poll callbacks, clears the counter and timeout flag, and cancels any pending
	 * SMS.
	 */
	private void cleanTask() {
		cancelCheckSimTask();
		cancelCheckRegTask();
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeoutTask);
			mHandler.removeCallbacks(mCheckResultTask);
		} else {
			finish();
		}
		mCheckTime = 0;
		mIsTimeout = false;
		if (mSmsSendHelper != null) {
			mSmsSendHelper.cancleSendSMS();
			mSmsSendHelper.unRegisterReceiver();
		} else {
			finish();
		}
	}

	private void checkToSetView() {
		// Any earlier attempt is cleared so that stale timers or tasks can't act on this one.
		cleanTask();
		if (UcSdkUtil.showNetWorkError(mActivity)) {
			return;
		}
		// Dismissing the progress dialog runs cleanTask, so closing it aborts the whole
		// registration flow.
		showProgressDialog(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				cleanTask();
			}
		});
		
		mSimState = OppoDoubleSimHelper.initIsDoubleTelephone(this);
		CheckSimStateTask.CheckSimParams param = new CheckSimStateTask.CheckSimParams();
		param.appKey = "";
		// Example: with both SIMs usable, mImsi becomes "imsi0@imsi1". An unknown SIM state or an
		// empty IMSI falls back to normal mobile registration.
		if (mSimState == OppoDoubleSimHelper.ONLY_SIM_0_OK) {
			mImsi = getImsi(0);
		} else if (mSimState == OppoDoubleSimHelper.ONLY_SIM_1_OK) {
			mImsi = getImsi(1);
		} else if (mSimState == OppoDoubleSimHelper.TWO_SIM_OK) {
			StringBuilder sb = new StringBuilder(getImsi(0));
			sb.append("@").append(getImsi(1));
			mImsi = sb.toString();
		} else if (mSimState == OppoDoubleSimHelper.IS_SINGLE_SIM) {
			mImsi = SystemInfoHelper.getSubscriberId(this);
		} else {
			hideProgressDialog();
			jumpToNormalMobileReg();
			return;
		}
		param.imsi = mImsi;
		if (!TextUtils.isEmpty(mImsi)) {
			mCheckSimTask = new CheckSimStateTask(AccountLoginActivity.this, this);
			mCheckSimTask.executeCompat(param);
		} else {
			hideProgressDialog();
			jumpToNormalMobileReg();
		}

	}

	private String getImsi(int which) {
		return OppoDoubleSimHelper.getSubscriberId(this, which);
	}

	/**
	 * With both IMSIs available the user picks a SIM. With one, the SMS goes out without a slot
	 * choice (isDouble false, which -1).
	 */
	private void tryToOneKeyReg() {
		if (mCheckResult == null) {
			return;
		}
		if (mCheckResult.imsi1Avail() && mCheckResult.imsi2Avail()) {
			showDoubleSimChooseDialog();
		} else if (mCheckResult.imsi1Avail()) {
			startOneKeyReg(false, -1, mCheckResult.imsi1, mCheckResult.randCode);
		} else if (mCheckResult.imsi2Avail()) {
			startOneKeyReg(false, -1, mCheckResult.imsi2, mCheckResult.randCode);
		}
	}

	/**
	 * Kept in a field so that the chooser listener can dismiss the dialog.
	 */
	CustomAlertDialog chosseSimDia;
	/**
	 * Every button dismisses the chooser; "never_selected" aborts the flow and leaves the user on
	 * the login screen.
	 */
	OnClickListener mChoseSimLsn = new OnClickListener() {
		public void onClick(View v) {
			chosseSimDia.dismiss();
			final int id = v.getId();
			if (id == GetResource.getIdResource(mActivity, "sim1")) {
				startOneKeyReg(true, 0, mCheckResult.imsi1, mCheckResult.randCode);
			}
			if (id == GetResource.getIdResource(mActivity, "sim2")) {
				startOneKeyReg(true, 1, mCheckResult.imsi2, mCheckResult.randCode);
			}
			if (id == GetResource.getIdResource(mActivity, "never_selected")) {				
				cleanTask();
				hideProgressDialog();
				return;
			}
		}
	};

	private void showDoubleSimChooseDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

		builder.setTitle(getString(GetResource.getStringResource(this,
				"choose_dialog_sim_select")));
		// Neither an outside touch nor back closes the chooser, so one of its three buttons must
		// be used.
		builder.setCanceledOnTouchOutside(false);
		builder.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(GetResource.getLayoutResource(this,
				"uc_chose_sim_dia_view"), null);
		builder.setView(layout);
		layout.findViewById(GetResource.getIdResource(mActivity, "sim1"))
				.setOnClickListener(mChoseSimLsn);
		layout.findViewById(GetResource.getIdResource(mActivity, "sim2"))
				.setOnClickListener(mChoseSimLsn);
		layout.findViewById(GetResource.getIdResource(mActivity, "never_selected"))
		.setOnClickListener(mChoseSimLsn);
		chosseSimDia = builder.show();

	}

	private void startOneKeyReg(boolean isDouble, int which, String imsi,
			String smsText) {
		// The 30 second timeout is restarted before the SMS is sent. If no SMS callback removes
		// it, the timeout sends the user to normal registration.
		mIsTimeout = false;
		mHandler.removeCallbacks(mTimeoutTask);
		mHandler.postDelayed(mTimeoutTask, 30 * 1000);
		mSmsSendHelper.sendSMSMessage(isDouble, which, imsi, smsText);
	}

	/**
	 * On success the timeout is stopped and polling starts. On failure the user goes to normal
	 * registration. On cancel the flow stops and the login screen stays.
	 */
	private SmsSendHelper.ISendSMSCallback getRegSmsCallback() {
		return new SmsSendHelper.ISendSMSCallback() {

			@Override
			public void onSuccess() {
				mHandler.removeCallbacks(mTimeoutTask);
				mSmsSendHelper.unRegisterReceiver();
				checkSmsRegResult();
			}

			@Override
			public void onFail(int error) {
				mHandler.removeCallbacks(mTimeoutTask);
				hideProgressDialog();
				mSmsSendHelper.unRegisterReceiver();
				jumpToNormalMobileReg();
			}

			@Override
			public void onCancle() {
				mHandler.removeCallbacks(mTimeoutTask);
				hideProgressDialog();
				mSmsSendHelper.unRegisterReceiver();
			}
		};
	}
	/**
	 * Each call counts as one poll; the randCode from the SIM check identifies which registration
	 * to look up. Nothing happens without a check result.
	 */
	private void checkSmsRegResult() {
		if (mCheckResult != null) {
			mCheckTime++;
			CheckRegResultTask.CheckRegParams param = new CheckRegResultTask.CheckRegParams();
			param.appKey = "";
			param.sendMsg = mCheckResult.randCode;
			mCheckRegResultTask = new CheckRegResultTask(AccountLoginActivity.this, this);
			mCheckRegResultTask.executeCompat(param);
		}
	}

	private Runnable mCheckResultTask = new Runnable() {

		@Override
		public void run() {
			if (!mIsTimeout) {
				checkSmsRegResult();
			}
		}
	};
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the activity;
	 * both runnables are posted to it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Runs at most once per attempt. Setting mIsTimeout makes later poll results get dropped, and
	 * the user then goes to normal registration.
	 */
	private final Runnable mTimeoutTask = new Runnable() {

		@Override
		public void run() {
			if (mIsTimeout) {
				return;
			}
			if (mSmsSendHelper != null) {
				mSmsSendHelper.unRegisterReceiver();
			}
			hideProgressDialog();
			mIsTimeout = true;
			jumpToNormalMobileReg();
		}
	};
	
	/**
	 * The implicit intent is limited to this app's package and carries the Messenger on. Finishing
	 * removes this screen from the back stack.
	 */
	private void jumpToNormalMobileReg() {
		Intent intent = new Intent("com.oppo.usercenter.opensdk_register");
		intent.setPackage(getPackageName());
		intent.putExtra("oppo.usecenter.intent.thirdpart_register_key",
				mOutMessenger);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCheckCompleted(CheckSimStateTask.CheckSimResult result) {
		if (result != null) {
			if (result.resultCode == 1001) {
				mCheckResult = result;
				if (mCheckResult.imsi1Avail() || mCheckResult.imsi2Avail()) {
					tryToOneKeyReg();
				} else {
					hideProgressDialog();
					jumpToNormalMobileReg();
				}
			} else {
				hideProgressDialog();
				jumpToNormalMobileReg();
			}
		} else {
			hideProgressDialog();
			jumpToNormalMobileReg();
		}
		
	}

	@Override
	public void onCheckRegComplete(CheckRegResultTask.CheckRegResult result) {
		dealCheckSmsRegResult(result);
	}

	/**
	 * A null result is re-polled at once and an unknown code after 2 seconds. For example, the
	 * tenth poll raises mCheckTime to 10, which is not below 10, so a pending result then falls
	 * back.
	 */
	private void dealCheckSmsRegResult(CheckRegResultTask.CheckRegResult result) {
		if (mIsTimeout) {
			return;
		}
		if (result == null) {
			if (mCheckTime < CHECK_RESULT_COUNT) {
				mHandler.removeCallbacks(mCheckResultTask);
				mHandler.postDelayed(mCheckResultTask, 0L);
			} else {
				hideProgressDialog();
				mCheckTime = 0;
				mIsTimeout = false;
				jumpToNormalMobileReg();
			}
			return;
		}
		int code = result.resultCode;
		if (code == 1001 && !mIsTimeout) {
			mHandler.removeCallbacks(mCheckResultTask);
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			jumpToSetPswActivity(result);
		} else if (code == 3004) {
			mHandler.removeCallbacks(mCheckResultTask);
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			// A 3004 reply without a token or user name still needs a password to be set;
			// otherwise it counts as a completed login and is reported as 30001001.
			if (TextUtils.isEmpty(result.token)
					&& TextUtils.isEmpty(result.userName)) {
				jumpToSetPswActivity(result);
			} else {
				UserEntity entity = new UserEntity(
						30001001, result.resultMsg,
						result.userName, result.token);
				sendLoginCallback(entity);
				finish();
			}
		} else if (code == 1005 || code == 1003) {
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			
			jumpToNormalMobileReg();
		} else {
			if (mCheckTime < CHECK_RESULT_COUNT) {
				mHandler.removeCallbacks(mCheckResultTask);
				mHandler.postDelayed(mCheckResultTask, 2000L);
			} else {
				hideProgressDialog();
				mCheckTime = 0;
				mIsTimeout = false;
				jumpToNormalMobileReg();
			}
		}

	}

	/**
	 * Forwards the poll's code, message and mobile number plus the Messenger to the set-password
	 * screen, then finishes.
	 */
	private void jumpToSetPswActivity(CheckRegResultTask.CheckRegResult result) {
		Intent intent = new Intent();
		intent.setClass(mActivity, OneKeyRegSetPswActivity.class);
		intent.putExtra("oppo.usecenter.intent.thirdpart_register_key",
				mOutMessenger);
		intent.putExtra("resultCode", result.resultCode);
		intent.putExtra("resultMsg", result.resultMsg);
		intent.putExtra("mobile", result.mobile);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}



}
