/*
 * A loading Dialog made through static factories that apply a theme and layout, centre it in the
 * window, and keep the newest instance in a static field. The overridden show and dismiss both
 * return without acting when the context is an Activity that is finishing. setMessage writes to a
 * message text view found by id in the layout, so it works only on a dialog from one of the
 * factories. The NoBackground factories call createDialog and then strip the background of the
 * layout's panel.
 */
package com.oppo.usercenter.opensdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class CustomProgressDialog extends Dialog {
	private Context mContext;
	/**
	 * Holds only the latest dialog built by a factory; each factory call replaces it.
	 */
	private static CustomProgressDialog mCustomProgressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context);
		mContext = context;
	}


	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/*
	 * activity 正在结束时, 禁止弹出dialog
	 */
	@Override
	public void show() {
		/*
		 * 这里防止Activity已经关闭/正在关闭的情况下show这个Dialog
		 */
		if (null != mContext && mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if (null != activity && activity.isFinishing()) {
				// Silently skips showing, so no window is added for an Activity on its way out.
				return;
			}
		}
		super.show();
	}

	/**
	 * 创建自定义的ProgressDialog
	 */
	public static CustomProgressDialog createDialog(Context context) {
		// The style is looked up by name; the second overload takes a theme id directly.
		mCustomProgressDialog = new CustomProgressDialog(context,
				GetResource.getStyleResource(context, "CustomProgressDialog"));
		mCustomProgressDialog.setContentView(GetResource.getLayoutResource(context, "uc_view_custom_progress_dialog"));
		// Gravity is set on the window's attributes object itself.
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return mCustomProgressDialog;
	}
	
	public static CustomProgressDialog createDialog(Context context,int theme) {
		mCustomProgressDialog = new CustomProgressDialog(context,theme);
		mCustomProgressDialog.setContentView(GetResource.getLayoutResource(context, "uc_view_custom_progress_dialog"));
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return mCustomProgressDialog;
	}
	
	/**
	 * [Summary] setTitile 标题（不做处理）
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * [Summary] setMessage 提示内容
	 * 
	 * @param strMessage
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// The view exists only after setContentView, which the factories do; otherwise tvMsg is
		// null and the call changes nothing.
		TextView tvMsg = (TextView) this
				.findViewById(GetResource.getIdResource(mContext, "loadingmsg"));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}
	
	public CustomProgressDialog setMessage(int resId) {
		TextView tvMsg = (TextView) this
				.findViewById(GetResource.getIdResource(mContext, "loadingmsg"));

		if (tvMsg != null) {
			// The resource id is resolved through the dialog's own context.
			tvMsg.setText(getContext().getText(resId));
		}

		return this;
	}
	
	public static CustomProgressDialog createDialogNoBackground(Context context){
		// createDialog assigns mCustomProgressDialog, so the next line reads the dialog just
		// built.
		createDialog(context);
		LinearLayout layout = (LinearLayout) mCustomProgressDialog.findViewById(GetResource.getIdResource(context,"dialog_progress_layout"));
		if(layout != null){
			// A null background leaves only the panel's children drawn.
			layout.setBackgroundDrawable(null);
		}
		return mCustomProgressDialog;
	}
	public static CustomProgressDialog createDialogNoBackground(Context context , int theme){
		createDialog(context,theme);
		LinearLayout layout = (LinearLayout) mCustomProgressDialog.findViewById(GetResource.getIdResource(context,"dialog_progress_layout"));
		if(layout != null){
			layout.setBackgroundDrawable(null);
		}
		return mCustomProgressDialog;
	}
	
	/*
	 * activity 正在结束时, 不关闭dialog
	 */
	@Override
	public void dismiss() {
		if (null != mContext && mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if (null != activity && activity.isFinishing()) {
				// While the Activity is finishing, the dismiss is skipped entirely.
				return;
			}
		}
		super.dismiss();
	}
	/*
	 * 给ANIMATION控件设置动画;低版本通过view.post执行
	 */
	private void startAnimation(View view, final AnimationDrawable animation) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {

			view.post(new Runnable() {

				public void run() {
					if (animation.isVisible() && !animation.isRunning()) {

						animation.start();

					}
				}
			});

		} else {

			if (animation.isVisible() && !animation.isRunning()) {

				animation.start();

			}
		}
	}
	/**
	 * 给ANIMATION控件关闭动画;低版本通过view.post执行
	 */
	private void stopAnimation(View view, final AnimationDrawable animation) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {

			view.post(new Runnable() {

				public void run() {
					if (animation.isRunning()) {
						animation.stop();
					}
				}
			});

		} else {

			if (animation.isRunning()) {
				animation.stop();
			}
		}
	}
}
