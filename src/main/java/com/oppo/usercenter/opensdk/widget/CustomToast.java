/*
 * A Toast with a custom inflated view, kept as one shared static instance. Each makeText cancels
 * the previous toast, builds a new one on the application context, inflates a fresh view, and sets
 * the text and duration. The showToast helpers skip a resource id of 0 or below and an empty
 * string, and cancelToast drops the current instance.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.usercenter.opensdk.util.GetResource;

public class CustomToast extends Toast {

	private static CustomToast mToast = null;
	/**
	 * View of the current toast, replaced on every makeText; setText looks up the message view in
	 * it.
	 */
	private static View mContentView = null;

	public CustomToast(Context context) {
		super(context);
	}

	public void setText(Context context, CharSequence s) {
		if (mContentView != null) {
			TextView tvMsg = (TextView) mContentView.findViewById(GetResource
					.getIdResource(context, "message"));
			if (tvMsg != null) {
				tvMsg.setText(s);
			}
		}
	}

	public static CustomToast makeText(Context context, CharSequence text,
			int duration) {
		// The earlier toast is cancelled so it leaves the screen at once instead of staying until
		// its own time ends.
		if (mToast != null) {
			// public void cancel() 隐藏消息. 如果视图已经显示,它将立即从屏幕上消失.
			mToast.cancel();
			mToast = null;
		}

		if (mToast == null) {
			// The application context is used, so the static fields never reference an Activity.
			mToast = new CustomToast(context.getApplicationContext());
		    mContentView = LayoutInflater.from(context.getApplicationContext()).inflate(GetResource.getLayoutResource(context, "uc_toast_custom_view"), null);
			mToast.setView(mContentView); // public void setView (View view) 设置要显示的自定义的视图。
		}

		mToast.setText(context, text);
		// 设置显示时长
		mToast.setDuration(duration);	  
		return mToast;

	}

	public static CustomToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}

	public static void cancelToast() {
		if (mToast != null) {
			// 隐藏消息。如果视图已经显示，它将立即从屏幕上消失。
			mToast.cancel();
			mToast = null;
		}

	}

	public static void showToast(Context context, int strid) {
		// Ids of 0 or below, e.g. 0, show nothing.
		if (strid > 0) {
			makeText(context, strid, CustomToast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String message) {
		if (!TextUtils.isEmpty(message)) {
			makeText(context, message, CustomToast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 同 makeText(Context, int, int)
	 * @param context
	 * @param resId
	 * @param duration
	 * @throws Resources.NotFoundException
	 */
	public static Toast makeText_2(Context context, int resId, int duration)
            throws Resources.NotFoundException {
		return makeText(context, resId, duration);
	}
	public static Toast makeText_3(Context context, CharSequence text,
			int duration){
		return makeText(context, text, duration);
	}
}
