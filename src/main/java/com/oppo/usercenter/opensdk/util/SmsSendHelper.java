/*
 * Sends one SMS through an activity and reports success, failure, timeout or cancellation to an
 * ISendSMSCallback. sendSMSMessage shows the activity's progress dialog, registers one receiver
 * for the sent broadcast and one for the delivered broadcast, arms a 60-second timeout on the
 * handler, then sends either through SmsManager or through the dual-SIM helper. The receivers, the
 * timeout task and cancleSendSMS share the mIsSending, mIsCancle and mIsRegister flags, which
 * decide whether a result still reaches the callback. onDestory is meant to be the last call,
 * since it unregisters the receivers, drops the handler tasks and clears the context and callback.
 */
package com.oppo.usercenter.opensdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.oppo.telephonemanager.sim.OppoDoubleSimHelper;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.util.List;

/**
 *  SMS短信发送帮助类<br>
 * @说明：
 *                  短信发送回调：
 *                  1、成功
 *                  2、失败（发送失败、Radio Off、无Service）
 *                  3、超时
 *                  4、取消
 *                  说明：接收短信端的回调不做处理
 */
public class SmsSendHelper {

    /** SMS发送动作 */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";

    /** SMS接收状态报告 */
    private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

    private SDKBaseActivity mContext = null;
    private SMSSendReceiver mReceiverSent = null;
    private SMSSendReceiver mReceiverDeliver = null;
    private ISendSMSCallback mCallback = null;

    /**
     * Set by cancleSendSMS and cleared on each registration; while true, receiver results skip the
     * callback.
     */
    private boolean mIsCancle = false;
    /**
     * True from registerReceiver until unregistration or cancellation; cancleSendSMS only acts
     * while it is set.
     */
    private boolean mIsSending = false;
    
    /**标识注册状态*/
    private boolean mIsRegister = false;

    public SmsSendHelper(SDKBaseActivity activity, ISendSMSCallback callback) {
        mContext = activity;
        mCallback = callback;
    }

    /**
     * <pre>
     * 功能描述：
     * 发送短信 
     *        注意双卡兼容判断
     * </pre>
     */
    public void sendSMSMessage(boolean isDoubleSim, int simWhich, String phoneNum, String smsText) {
        // Empty number or text shows a toast and returns before any dialog, receiver or timeout is
        // set up.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(smsText)) {
            CustomToast.showToast(mContext, "参数异常");
            return;
        }

        mContext.showProgressDialog();
        
        // Registering first removes the receivers and the pending timeout left by an earlier send,
        // so the timeout posted below is the only one live.
        registerReceiver();

        Intent itSend = new Intent(SMS_SEND_ACTIOIN);
        Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
        PendingIntent mSendPI = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, itSend, 0);
        PendingIntent mDeliverPI = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, itDeliver, 0);
        
        // 在等待发送状态结果时，必需加入超时任务，以便在无发送结果时予以通知上层
        mHandler.postDelayed(mTimeoutTask, 60000L);

        // Both paths hand the same two PendingIntents to the sender, so results arrive at the same
        // receivers whichever card is used; simWhich only matters on the dual-SIM path.
        if (!isDoubleSim) {
            sendSMS(phoneNum, smsText, mSendPI, mDeliverPI);
        } else {
            OppoDoubleSimHelper.sendMessage(mContext, simWhich, phoneNum, null, smsText, mSendPI,
                    mDeliverPI);
        }
    }
    
    /**
     * Once this runs, mContext and mCallback are null, so the helper cannot start another send.
     */
    public void onDestory(){
    	//销毁的时候一定要释放
    	unRegisterReceiver();
    	//清除消息队列，避免泄漏
    	mHandler.removeCallbacksAndMessages(null);
    	mHandler.removeCallbacks(mTimeoutTask);
    	mCallback = null;
    	mContext = null;
    }

    /**
     * 注册短信发送接收器
     * */
    public void registerReceiver() {
    	//先反注册上一次到广播
    	unRegisterReceiver();
        // Marking the send as in progress here lets cancleSendSMS act from this point on.
        mIsSending = true;
        IntentFilter mFilter01 = new IntentFilter(SmsSendHelper.SMS_SEND_ACTIOIN);
        mReceiverSent  = new SMSSendReceiver();
        mContext.registerReceiver(mReceiverSent, mFilter01);

        mFilter01 = new IntentFilter(SmsSendHelper.SMS_DELIVERED_ACTION);
        mReceiverDeliver = new SMSSendReceiver();
        mContext.registerReceiver(mReceiverDeliver, mFilter01);
        
        // This flag lets unRegisterReceiver skip a second unregister, which would throw
        // IllegalArgumentException.
        mIsRegister = true;
        
        // Clears a cancel left from a previous send so new results reach the callback again.
        mIsCancle = false;
        //移除之前注册的延迟任务会话
        mHandler.removeCallbacks(mTimeoutTask );
    }

    /**
     * 注销短信发送接收器
     * */
    public void unRegisterReceiver() {
    	//反注册和注册配对问题
    	if(mReceiverSent != null && mIsRegister)
        mContext.unregisterReceiver(mReceiverSent);
        
    	// The receiver objects are not nulled, so the guard relies on mIsRegister alone after the
    	// first registration.
    	if(mReceiverDeliver != null && mIsRegister)
        mContext.unregisterReceiver(mReceiverDeliver);
        
        // With both flags cleared, a later cancleSendSMS returns false and receiver results no
        // longer reach the callback.
        mIsRegister = false;
        mIsSending = false;
    }

    /**
     * 功能目标:发送短信，超过70个字符时拆分发送
     * 
     * @param phone_number
     * @param sms_content
     */
    private void sendSMS(String phone_number, String sms_content, PendingIntent sentintent, PendingIntent deliverintent) {
        SmsManager smsManager = SmsManager.getDefault();
        // Text over 70 characters, the single-message limit for UCS-2 text, is split by
        // divideMessage and every part is sent with the same PendingIntents, so the sent receiver
        // can fire once per part.
        if (sms_content.length() > 70) {
            List<String> contents = smsManager.divideMessage(sms_content);
            for (String sms : contents) {
                smsManager.sendTextMessage(phone_number, null, sms, sentintent, deliverintent);
            }
        } else {
            smsManager.sendTextMessage(phone_number, null, sms_content, sentintent, deliverintent);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the helper, so the timeout runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Runs 60 seconds after a send unless a sent result or cancellation removed it first; it
     * unregisters, shows the timeout toast and reports -1 through onFail. It does nothing once the
     * callback is null after onDestory.
     */
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (null != mCallback) {
                Log.i(SMS_SEND_ACTIOIN, "time out");
                unRegisterReceiver();
                
                CustomToast.makeText(
                        mContext,
                        mContext.getString(GetResource.getStringResource(mContext,
                                "one_key_reg_error_sendsms_timeout")), Toast.LENGTH_SHORT).show();
                mCallback.onFail(-1);
            }
        }
    };
    /**
     * <pre>
     * 功能描述：
     * 取消发短信
     * 返回参数说明：
     * true 正在发送并已取消
     * </pre>
     */
    public boolean cancleSendSMS() {
        // Cancelling stops the timeout and sets mIsCancle so later results skip the callback, but
        // the receivers stay registered until the next registration or unregistration.
        if (true == mIsSending) {
            Log.i(SMS_SEND_ACTIOIN, "cancle send sms callback");
            mIsSending = false;
            mIsCancle = true;//取消标识
            //取消掉超时定时器
            mHandler.removeCallbacks(mTimeoutTask);
            // 取消回调
            if (null != mCallback) {
                mCallback.onCancle();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 短信发送的接收器，接收短信发送的结果
     */
    private class SMSSendReceiver extends BroadcastReceiver {
        /**
         * Both receivers share this handler and branch on the action, so each instance only acts
         * on the broadcast its own filter matched.
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            Log.i("SMSSendReceiver", "action = " + action);

            if (SMS_SEND_ACTIOIN.equals(action)) {
                switch (getResultCode()) {
                    // On success the timeout is stopped and onSuccess is called only while
                    // registered and not cancelled.
                    case Activity.RESULT_OK:
                        Log.i("SMSSendReceiver", "短信发送成功");
                        mHandler.removeCallbacks(mTimeoutTask);
                        if (null != mCallback&&!mIsCancle&&mIsRegister) {
                            mCallback.onSuccess();
                        }
                        break;
                    // These three radio errors hide the dialog, stop the timeout and, only if the
                    // result is still wanted, pass the raw result code to onFail and show the
                    // failure toast.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 普通错误
                    case SmsManager.RESULT_ERROR_RADIO_OFF:// 关闭无线广播
                    case SmsManager.RESULT_ERROR_NULL_PDU:// PDU失败
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks(mTimeoutTask);
                        if (null != mCallback&&!mIsCancle&&mIsRegister) {
                            mCallback.onFail(getResultCode());
                            
                            Log.i(SMS_SEND_ACTIOIN, "SMS_SEND_ACTIOIN");
                            CustomToast.makeText(
                                    mContext,
                                    mContext.getString(GetResource.getStringResource(mContext,
                                            "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Any other code, such as RESULT_ERROR_NO_SERVICE, reports the same way,
                    // except that the failure toast shows even after cancellation or
                    // unregistration.
                    default:
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks( mTimeoutTask);
                        if (null != mCallback&&!mIsCancle&&mIsRegister) {
                            mCallback.onFail(getResultCode());
                        }
                        CustomToast.makeText(
                                mContext,
                                mContext.getString(GetResource.getStringResource(mContext,
                                        "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                      //未知异常捷径
                        break;
                }
            } else if (SMS_DELIVERED_ACTION.equals(action)) {
                // Only the three listed errors act on a delivery report; every other delivery
                // result is ignored, and a delivery failure can arrive after an earlier onSuccess
                // from the sent broadcast.
                switch (getResultCode()) {
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 普通错误
                    case SmsManager.RESULT_ERROR_RADIO_OFF:// 关闭无线广播
                    case SmsManager.RESULT_ERROR_NULL_PDU:// PDU失败
                        mContext.hideProgressDialog();
                        mHandler.removeCallbacks(mTimeoutTask);
                        if (null != mCallback&&!mIsCancle&&mIsRegister) {
                            mCallback.onFail(getResultCode());
                            
                            Log.i(SMS_SEND_ACTIOIN, "SMS_DELIVERED_ACTION");
                            CustomToast.makeText(
                                    mContext,
                                    mContext.getString(GetResource.getStringResource(mContext,
                                            "one_key_reg_error_sendsms_fail")), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

        }
    }

    /**
     * 短信发送结果回调接口
     */
    public interface ISendSMSCallback {
        /**
         * 功能描述: 发送成功的回调
         */
        public void onSuccess();

        /**
         * 功能描述: 发送失败的回调(包括PDU,RADIO OFF等错误及超时)
         * 
         * @param resultCode 结果码，超时为-1
         */
        public void onFail(int resultCode);

        /**
         * 功能描述: 发送取消的回调
         */
        public void onCancle();
    }
}
