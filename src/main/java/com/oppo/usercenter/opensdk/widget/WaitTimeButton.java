/*
 * A Button that counts down after startTimer: it shows the wait text with the remaining seconds
 * while disabled, then shows the re-get text and is enabled again. A java.util.Timer runs each
 * second on its own thread and sends the current count to mHandler, which updates the button on
 * the handler's thread. onDestory stops both.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.Timer;
import java.util.TimerTask;

public class WaitTimeButton extends Button {
	/**
	 * Namespace URI under which the custom XML attributes are read.
	 */
	public static final String PLUGIN_PACKAGE_NAME = "http://com.oppo.usercenter.opensdk.widget";
	private int mReGetResId;
	private int mWaitResId;
	private int mWaitTime; 		// 等待时间
	private Timer mTimer;		// 定时刷新任务
	private boolean isTiming = false;
	
	public WaitTimeButton(Context context) {
		super(context);
		init(context, null);
	}
	
	public WaitTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// The SDK strings serve unless attrs name others. Without attrs the wait time stays 0
		// until startTimer.
		mReGetResId = GetResource.getStringResource(getContext(), "fragment_verifycode_resend");
		mWaitResId = GetResource.getStringResource(getContext(), "fragment_button_timer");
		if( attrs == null ){
			return;
		}
		mReGetResId = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "reget_text", mReGetResId);
		mWaitResId = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "wait_text", mWaitResId);
		// When attrs are given but wait_time is missing, the wait time defaults to 60; startTimer
		// overwrites it in any case.
		mWaitTime = attrs.getAttributeIntValue(PLUGIN_PACKAGE_NAME, "wait_time", 60);
	}
	
	public boolean isWaitTiming() {
		return isTiming;
	}
	
	/**
	 * 启动刷新定时器
	 * 
	 * @param time
	 */
	public void startTimer(int time) {
		mWaitTime = time;
		// The previous timer is cancelled so only one countdown sends counts.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				// Post-decrement sends the current value and then lowers it. For startTimer(3),
				// the messages after 1, 2, 3 and 4 seconds carry 3, 2, 1 and 0, and the 0 ends the
				// countdown.
				msg.what = mWaitTime--;
				mHandler.sendMessage(msg);
			}
		}, 1000, 1000);
	}
	
	public void onDestory() {
		if (mHandler != null) {
			// Clears pending counts so that no update arrives after teardown.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				isTiming = true;
				setEnabled(true);
				// The wait string is formatted with the remaining count as its argument.
				WaitTimeButton.this.setText(getResources().getString(mWaitResId, msg.what));
				setEnabled(false);
			} else {
				isTiming = false;
				WaitTimeButton.this.setText(mReGetResId);
				setEnabled(true);
				// Stops the timer that sent the final zero.
				mTimer.cancel();
			}
		};
	};
}
