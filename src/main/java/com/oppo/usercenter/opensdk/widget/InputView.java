/*
 * A labelled text field that inflates a label, an EditText and a delete icon into this
 * LinearLayout. It listens for focus on the field and for clicks on the icon. A text watcher shows
 * the icon while the field has text and reports the new length to an optional TextChangedListener.
 * Focus switches this view's background between pressed and normal drawables, and tapping the icon
 * clears the field. Custom XML attributes can set the label, the hint, the label's visibility and
 * whether the field is enabled.
 */
package com.oppo.usercenter.opensdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class InputView extends LinearLayout implements View.OnFocusChangeListener,View.OnClickListener {

	/**
	 * Namespace URI for the custom attributes read in loadAttrs; layouts must use this same URI.
	 */
	public static final String  PLUGIN_PACKAGE_NAME     = "http://com.oppo.usercenter.opensdk.widget";
	private TextView mTextLable;
	private EditText mInputText;
	private ImageView mDelImageView;
	private TextChangedListener mTvChangedlistener;
	
	public InputView(Context context) {
		super(context);
		init(context,null);
	}
	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context,AttributeSet attrs) {
		View    view      = View.inflate(context,  GetResource.getLayoutResource(context, "uc_view_custom_input_view"), this);
		mTextLable        = (TextView)  view.findViewById(GetResource.getIdResource(context, "input_label"));
		mInputText        = (EditText)  view.findViewById(GetResource.getIdResource(context, "edit_input_content"));
		mInputText.setOnFocusChangeListener(this);
		// Added in init, so every later text change, including clearContent and the icon's clear,
		// goes through the watcher.
		mInputText.addTextChangedListener( getAccountEditChangeLsn() );
		mDelImageView     = (ImageView) view.findViewById(GetResource.getIdResource(context, "img_del_content"));
		mDelImageView.setOnClickListener( this );
		// Attributes are applied only after all child views are found, since loadAttrs writes to
		// them.
		loadAttrs(context,attrs);
	}
	
	private void loadAttrs(Context context,AttributeSet attrs) {
		if(attrs == null) return;
		
		// A missing or non-reference attribute yields 0, and the layout's text is kept.
		int rTitle = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "input_title", 0);
		if (rTitle > 0) mTextLable.setText(rTitle);
		int rHint  = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "input_hint", 0);
		if (rHint > 0) mInputText.setHint(rHint);
		// Both booleans default to true, so a missing attribute leaves the label shown and the
		// field enabled.
		boolean bTitleVisiable = attrs.getAttributeBooleanValue(PLUGIN_PACKAGE_NAME,"input_title_visiable",true);
		mTextLable.setVisibility(bTitleVisiable?View.VISIBLE:View.GONE);
		boolean bEnable = attrs.getAttributeBooleanValue(PLUGIN_PACKAGE_NAME, "input_enable", true);
		mInputText.setEnabled(bEnable);
	}
	
	public static interface TextChangedListener{
		/**
		 * Receives the text length after each change, e.g. 0 after the field is cleared.
		 */
		void afterChanged(int lenght);
	}
	
	public void setTextChangedListener(TextChangedListener listener){
		mTvChangedlistener = listener;
	}
	
	public void setDelImgVisibility(int visibility){
		mDelImageView.setVisibility(visibility);
	}
	
	public void setTitleVisibility(int visibility) {
		mTextLable.setVisibility(visibility);
	}
	
	
	public void setTitle(int title) {
		mTextLable.setText(title);
	}
	
	public void setTitle(SpannableStringBuilder span) {
		mTextLable.setText(span);
	}
	
	public void setInputType(int type){
		mInputText.setInputType(type);
	}
	
	public void setInputHint(int title) {
		mInputText.setHint(title);
	}
	
	public void setInputText(String input) {
		mInputText.setText(input);
	}
	
	public void setSelection(int index){
		mInputText.setSelection(index);
	}
	
	public void setTransformationMethod(TransformationMethod transMethod){
		mInputText.setTransformationMethod(transMethod);
	}
	
	public void setInputHint(String title) {
		mInputText.setHint(title);
	}
	
	public void setInputViewEnable(boolean enable) {
		mInputText.setEnabled(enable);
	}
	
	public String getInputContent() {
		return mInputText.getText().toString();
	}
	
	public void inputFocus(){
		mInputText.requestFocus();
	}
	
	public void clearContent() {
		// Setting null text empties the field; the watcher then hides the icon and reports a
		// length of 0.
		mInputText.setText(null);
	}
	public void setMaxLenght(int lenght){
		 // setFilters replaces every filter on the field, so any earlier filter is lost; a value
		 // of 11 caps input at 11 characters.
		 InputFilter [] filterArray = new InputFilter[1];
		 filterArray[0] = new InputFilter.LengthFilter(lenght);
		 mInputText.setFilters(filterArray);		  
	}
	/**
	 * 用户输入内容变化监听
	 */
	private TextWatcher getAccountEditChangeLsn() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the icon's space in the layout, so the field's width does not
				// change as the text empties.
				if (s.length() > 0) {
					mDelImageView.setVisibility(View.VISIBLE);
				} else {
					mDelImageView.setVisibility(View.INVISIBLE);
				}
				if(mTvChangedlistener != null)
					mTvChangedlistener.afterChanged(s.length());
			}
		};
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 控制背景变化
		if (v.getId() == GetResource.getIdResource(getContext(), "edit_input_content")) {
			if (hasFocus) {
				setBackgroundResource(GetResource.getDrawableResource(getContext(),
						"uc_bg_inputview_content_pressed"));
			} else {
				setBackgroundResource(GetResource.getDrawableResource(getContext(),
						"uc_bg_inputview_content_normal"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GetResource.getIdResource(getContext(), "img_del_content")) {
			// Clearing through setText runs the watcher, which hides the icon and notifies the
			// listener.
			mInputText.setText(null);
		}
	}
}
