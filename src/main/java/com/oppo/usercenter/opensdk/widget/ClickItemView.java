/*
 * A settings-style list row that inflates its layout into itself and holds a title, a second
 * title, a content text, an arrow image and a bottom line. After inflating, it applies optional
 * XML attributes read from a custom namespace. Callers then change the texts, the title size and
 * the child visibilities through the setters.
 */
package com.oppo.usercenter.opensdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;

public class ClickItemView extends RelativeLayout {

	/**
	 * Namespace URI under which init reads the custom attributes; a layout must declare its
	 * attributes with this same URI or they are not found and the layout defaults stay.
	 */
	public static final String  PLUGIN_PACKAGE_NAME     = "http://com.oppo.usercenter.opensdk.widget";
	private TextView  mTitle,mContent,mSecondTitle;
	private ImageView mNextTag;
	private ImageView mBottomLine;
	
	public ClickItemView(Context context) {
		super(context);
		init(context,null);
	}
	public ClickItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
	@SuppressLint("NewApi") 
	private void init(Context context, AttributeSet attrs) {
		// Inflating with this as root attaches the layout to this view and returns this, so the
		// finds below search this view's own children.
		View view = View.inflate(context, GetResource.getLayoutResource(context, "uc_widget_click_item"), this);
		setBackgroundResource(GetResource.getDrawableResource(context, "uc_selector_list_item_bg"));
		mTitle    = (TextView) view.findViewById(GetResource.getIdResource(context, "setting_title"));
		mContent  = (TextView) view.findViewById(GetResource.getIdResource(context, "setting_content"));
		mSecondTitle  = (TextView) view.findViewById(GetResource.getIdResource(context, "second_setting_title"));
		mNextTag  = (ImageView) view.findViewById(GetResource.getIdResource(context, "item_arrow"));
		mBottomLine = (ImageView) view.findViewById(GetResource.getIdResource(context, "bottom_line"));
		
		// A view built from code has no AttributeSet, so only the defaults from the inflated
		// layout apply.
		if (attrs == null) return;
		// getAttributeResourceValue returns the default 0 when the attribute is missing or is not
		// a reference, and the > 0 checks then keep the layout's value.
		int rName = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "title_text", 0);
		if (rName > 0) mTitle.setText(rName);
		rName = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "second_title_text", 0);
		if (rName > 0) mSecondTitle.setText(rName);		
		rName = attrs.getAttributeResourceValue(PLUGIN_PACKAGE_NAME, "background", 0);
		if (rName > 0) setBackgroundResource(rName);
		// arrow_visibility maps 0 or a missing attribute to VISIBLE, 1 to INVISIBLE, and any other
		// value, e.g. 2, to GONE.
		rName = attrs.getAttributeIntValue(PLUGIN_PACKAGE_NAME, "arrow_visibility", 0);
		if (rName == 0)
			mNextTag.setVisibility(VISIBLE);
		else if (rName == 1)
			mNextTag.setVisibility(INVISIBLE);
		else
			mNextTag.setVisibility(GONE);
	}
	
	public void setBottomLineVisibility(int visibility){
		mBottomLine.setVisibility(visibility);
	}
	
	public void setTitleTextSize(int id) {
	       // The id is a dimension resource; its pixel size is applied with COMPLEX_UNIT_PX, so
	       // the value is not scaled by density a second time.
	       mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(id));
	}
	
	public void setSecondTitleVisibility(int visibility){
		mSecondTitle.setVisibility(visibility);
	}
	public void setNextTagVisibility(int visibility){
		mNextTag.setVisibility(visibility);
	}
	
	public void setTitle(int title) {
		mTitle.setText(title);
	}
	
	public void setSecondTitle(int title) {
		mSecondTitle.setText(title);
	}
	
	public void setContent(int title) {
		mContent.setText(title);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setSecondTitle(String title) {
		mSecondTitle.setText(title);
	}
	public void setContent(String title) {
		mContent.setText(title);
	}
	public String getContent() {
		return mContent.getText().toString();
	}

}
