/*
 * A Dialog configured through its nested Builder, whose setters store a title, a message or custom
 * view, button labels with listeners, and cancel and dismiss flags. create() inflates a themed
 * layout, fills or hides its parts from those values and attaches the dialog listeners. show()
 * creates and shows in one step, but returns null without creating anything when the context is an
 * Activity that is finishing. create stores the new dialog in the builder's mDialog, which the
 * button handlers read when a button is clicked.
 */
package com.oppo.usercenter.opensdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class CustomAlertDialog extends Dialog {
	public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public static class Builder{
    	private Context mContext;
    	private String title;
        private CharSequence message;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        private OnCancelListener dialogOnCancelListener;
        private OnKeyListener dialogOnKeyListener;
        private OnDismissListener dialogOnDismissListener;
        
        private View contentView;
        /**
         * Defaults: the dialog can be cancelled with the back key but not by touching outside, the
         * title is shown, and the positive button dismisses.
         */
        private boolean isCancelable = true;
        private boolean isCancelTouchOutside = false;
        private boolean isNoTitle = false ;
        boolean isPBtnClickDismiss = true ;
        
        /**
         * Dialog made by the latest create call; the button handlers pass it to the listeners and
         * dismiss it.
         */
        CustomAlertDialog mDialog;
        
        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * The CharSequence overload keeps any styling spans, which messageTv then shows.
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resolved at once through the builder's context; toString keeps only the plain
            // characters, so any styling is dropped.
            this.message = mContext.getText(message).toString();
            return this;
        }

        public Builder setTitle(int title) {
            this.title = mContext.getText(title).toString();
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * @Description 是否没有标题
         * @param isNoTitle 
         */
        public Builder setNoTitle(boolean isNoTitle){
        	this.isNoTitle = isNoTitle;
        	return this;
        }

        /**
         * @Description 设置点击确定按钮是否关闭对话框
         * @param isPBtnClickDismiss 
         */
        public Builder setPBtnClickDismiss(boolean isPBtnClickDismiss){
        	this.isPBtnClickDismiss = isPBtnClickDismiss;
        	return this;
        }
        
        /**
         * setContentView and setView store the same field; the view is used only when no message
         * is set.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setView(View v) {
            this.contentView = v;
            return this;
        }
        
        public Builder setCancelable(boolean b){
        	this.isCancelable = b;
        	return this;
        }
        
        /**
         * @Description 设置点击dialog外是否取消dialog
         * @param b 
         */
        public Builder setCanceledOnTouchOutside(boolean b){
        	this.isCancelTouchOutside = b;
        	return this;
        }
        
        public Builder setOnCancelListener(OnCancelListener listener){
        	dialogOnCancelListener = listener;
        	return this;
        }
        
        public Builder setOnKeyListener(OnKeyListener listener){
        	dialogOnKeyListener = listener;
        	return this;
        }
        
        public Builder setOnDismissListener(OnDismissListener listener){
        	dialogOnDismissListener = listener;
        	return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                OnClickListener listener) {
            // The label is resolved now, and a non-null label is what makes create show the
            // button.
            this.positiveButtonText = mContext
                    .getText(positiveButtonText).toString();
            this.positiveButtonClickListener = listener;
            return this;
        }
        
        public Builder setPositiveButton(String positiveButtonText,OnClickListener listener) {
        	this.positiveButtonText = positiveButtonText;
        	this.positiveButtonClickListener = listener;
            return this;
		}

        public Builder setNegativeButton(int negativeButtonText,
                OnClickListener listener) {
            this.negativeButtonText = mContext
                    .getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,OnClickListener listener) {
        	this.negativeButtonText = negativeButtonText;
        	this.negativeButtonClickListener = listener;
            return this;
		}
        
        @SuppressWarnings("deprecation")   //调用 LayoutParams.FILL_PARENT 提示 deprecation
		public CustomAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            mDialog = new CustomAlertDialog(mContext,
		            GetResource.getStyleResource(mContext, "CustomAlertdialog"));
            
    		View layout = inflater.inflate(
    				GetResource.getLayoutResource(mContext, "uc_view_custom_alter_dialog"),
    				null);
    		
    		// The layout is first set with fill-parent params; it is set again near the end of
    		// create.
    		mDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    		// Hiding the head layout hides the title with it, whatever title was set.
    		if (isNoTitle) {
    		    View headLayout = layout.findViewById(GetResource.getIdResource(mContext, "dialog_head_layout"));
    		    headLayout.setVisibility(View.GONE);
    		}
    		TextView titleTv = (TextView) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_title"));
    		LinearLayout contentHolder = (LinearLayout) layout
                    .findViewById(GetResource.getIdResource(mContext, "dialog_content"));
    		TextView messageTv = (TextView) layout
    				.findViewById(GetResource.getIdResource(mContext, "dialog_message"));
    		LinearLayout footerLayout = (LinearLayout) layout
    				.findViewById(GetResource.getIdResource(mContext, "dialog_footer"));
			Button sureBtn = (Button) layout
					.findViewById(GetResource.getIdResource(mContext, "dialog_btn_yes"));
			Button cancelBtn    = (Button) layout.findViewById(GetResource.getIdResource(mContext, "dialog_btn_no"));
    		titleTv.setText(title);
			// A button appears only when it has a label; a listener given with a null label is
			// never attached.
			if (positiveButtonText != null) {
				sureBtn.setText(positiveButtonText);
				sureBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			            // The listener runs before the dismiss and receives BUTTON1, the
			            // platform's legacy constant for the positive button.
			            if (positiveButtonClickListener != null) positiveButtonClickListener.onClick(mDialog,DialogInterface.BUTTON1);
						// With setPBtnClickDismiss(false) the dialog stays open after the listener
						// returns.
						if (mDialog != null && isPBtnClickDismiss) mDialog.dismiss();
					}
				});
			} else sureBtn.setVisibility(View.GONE);

			if (negativeButtonText != null) {
				cancelBtn.setText(negativeButtonText);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			            // Unlike the positive button, the negative button always dismisses after
			            // its listener runs.
			            if (negativeButtonClickListener != null) negativeButtonClickListener.onClick(mDialog,DialogInterface.BUTTON2);
						if (mDialog != null) mDialog.dismiss();
					}
				});
			} else {
				cancelBtn.setVisibility(View.GONE);
				// Without a negative button the divider view in the footer is hidden too.
				View view = footerLayout.findViewById(GetResource.getIdResource(mContext, "dialog_btn_divider"));
				view.setVisibility(View.GONE);
			}
			// With neither label, the whole footer is hidden.
			if (positiveButtonText == null && negativeButtonText == null) {
			    footerLayout.setVisibility(View.GONE);
			}
			// A message takes precedence: when it is set the custom view is ignored; otherwise the
			// holder is emptied, removing the message view, and the custom view, if any, fills it.
			if (message != null) {
				messageTv.setText(message);
			} else {
                contentHolder.removeAllViews();
                if (contentView != null)
                    contentHolder.addView(contentView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			mDialog.setContentView(layout);
			// Cancel flags and listeners are applied last; a null listener is skipped, not set.
			setListeners(mDialog);
            return mDialog;
        }
        
        public CustomAlertDialog show(){
        	// Returns null for a finishing Activity, so callers of show must handle a null result.
        	if (null != mContext && mContext instanceof Activity) {
    			Activity activity = (Activity) mContext;
    			if (null != activity && activity.isFinishing()) {
    				return null;
    			}
    		}
        	CustomAlertDialog dialog = create();
        	dialog.show();
        	return dialog;   	
        }

        private void setListeners(Dialog dialog){
        	// Listeners left null are not passed to the dialog, so it keeps whatever listeners it
        	// already has.
        	dialog.setCancelable(isCancelable);
        	dialog.setCanceledOnTouchOutside(isCancelTouchOutside);
        	if(dialogOnCancelListener != null)
        		dialog.setOnCancelListener(dialogOnCancelListener);
        	if(dialogOnKeyListener != null)
        		dialog.setOnKeyListener(dialogOnKeyListener);
        	if(dialogOnDismissListener != null)
        		dialog.setOnDismissListener(dialogOnDismissListener);
        	
        }
    	
    }
}
