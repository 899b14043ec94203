/*
 * A vertical LinearLayout that inflates an input row (an AutoCompleteTextView, a clear icon, a
 * more icon and a title) and works with a separate ListView that the host passes in through
 * setFilterListView. setAdapter gives one account list to both the autocomplete drop-down and that
 * ListView, and fills the field with the list's first entry. Picking an entry from either list
 * writes it into the field, hides the external list, closes the drop-down and passes the text to
 * onCompleteCallback. The more icon toggles the external list, any edit hides it, and
 * checkToHideList hides it for taps elsewhere. setFilterListView needs to come before setAdapter,
 * typing and checkToHideList, because these use mMultiListView directly.
 */
package com.oppo.usercenter.opensdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.util.List;

/**
 * 自定义有下拉列表的输入框
 * */
@SuppressLint("NewApi")
public class MultiAutoCompleteTextView extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener{
	private View mAutoCompleteLayout;
	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView mDelImg;
	private ImageView mMoreImg;
	private TextView mTitleText;
	
	/**
	 * Owned by the host layout, not inflated here; setAdapter, both click listeners, the text
	 * watcher and checkToHideList all show or hide it.
	 */
	private ListView mMultiListView;
	
	/**
	 * Rebuilt on every non-empty setAdapter call; mItemClickLsn reads picked entries from it by
	 * position.
	 */
	private ArrayAdapter<String> mAutoCompleteAdapter;
	
	private AccountListAdapter mAccountListAdapter;
	
	/**
	 * Optional; both click listeners skip it when null.
	 */
	private onCompleteCallback mCallback;
	/**
	 * 下拉列表
	 * */
	private class AccountListAdapter extends ArrayAdapter<String>  {
	
		/**
		 * The same List object that setAdapter received, so a row deletion edits the caller's list
		 * in place.
		 */
		private List<String> mAccounts;
		
		public AccountListAdapter(Context context, int textViewResourceId, List<String> objects){
			super(context, textViewResourceId, objects);
			mAccounts = objects;
		}	
		
		@Override
		public int getCount() {
			// A null or empty list gives zero rows instead of failing.
			return UcSdkUtil.isNullOrEmpty(mAccounts) ? 0: mAccounts.size();
		}
	
		@Override
		public String getItem(int position) {
			return UcSdkUtil.isNullOrEmpty(mAccounts) ? null: mAccounts.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = null;
			if (convertView == null) {
				holderView = new ViewHolder();
				// Inflated with a null root, so the row is not attached here; the ListView
				// attaches it.
				convertView = LayoutInflater.from(parent.getContext()).inflate(GetResource.getLayoutResource(getContext(), "uc_widget_mutil_account_list_item"), null);
				holderView.mDelImg = (ImageView) convertView.findViewById(GetResource.getIdResource(getContext(), "account_del_img"));
				holderView.mAccountName = (TextView) convertView.findViewById(GetResource.getIdResource(getContext(), "account_name"));
				holderView.mDelImg.setVisibility(View.VISIBLE);
				convertView.setTag(holderView);
			} else {
				holderView = (ViewHolder) convertView.getTag();
			}
			String nickName = getItem(position);
			// Rows whose name is empty get no text, and their delete icon no name to delete.
			holderView.mAccountName.setText("");
			holderView.mDelImg.setTag(null);
			if(!TextUtils.isEmpty(nickName)){
				holderView.mAccountName.setText(getItem(position));
				holderView.mDelImg.setTag(getItem(position));
				// A new listener is set on every bind. It reads the name from the icon's tag at
				// click time, so a reused row deletes the name it was bound to last.
				holderView.mDelImg.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View deleteView) {
						String accountName = (String) deleteView.getTag();
						if(!TextUtils.isEmpty(accountName)){
							// Deletion removes the first equal entry, saves the shorter list
							// through SPreferenceHelper, and calls the outer setAdapter to rebuild
							// both adapters. For example, deleting "b" from [a, b, c] leaves [a,
							// c] and refills the field with "a"; deleting the last entry hides the
							// more icon and the list instead.
							mAccounts.remove(accountName);
							SPreferenceHelper.setAccountList(getContext(), mAccounts);
							setAdapter(mAccounts);
							notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}
		
		private final class ViewHolder {
	        TextView mAccountName;
	        ImageView mDelImg;
	    }
	}

	/**
	 * Receives the text of the entry picked from either list.
	 */
	public interface onCompleteCallback{
		void onComplete(String text);
	}
	
	public MultiAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		setOrientation(LinearLayout.VERTICAL);
		// Inflates the layout with this view as parent; each view is then found by an id looked up
		// by name.
		View rootView = View.inflate(context, GetResource.getLayoutResource(context, "uc_widget_multi_autocomplet_textview"), this);
		mAutoCompleteLayout = rootView.findViewById(GetResource.getIdResource(context, "auto_complete_layout"));
		mAutoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(GetResource.getIdResource(context, "multi_autocomple_text"));
		mAutoCompleteTextView.setDropDownBackgroundResource(GetResource.getDrawableResource(context, "uc_bg_custom_dialog"));
		mDelImg = (ImageView) rootView.findViewById(GetResource.getIdResource(context, "img_del_content"));
		mMoreImg = (ImageView) rootView.findViewById(GetResource.getIdResource(context, "img_more_tag"));
		mTitleText = (TextView) rootView.findViewById(GetResource.getIdResource(context, "multi_input_title"));
		mAutoCompleteTextView.setOnFocusChangeListener(this);
		mAutoCompleteTextView.addTextChangedListener(getAccountEditChangeLsn());
		// A threshold of 1 lets suggestions appear once one character is typed.
		mAutoCompleteTextView.setThreshold(1);
		mAutoCompleteTextView.setOnItemClickListener(mItemClickLsn);
		mDelImg.setOnClickListener(this);
		mMoreImg.setOnClickListener(this);
	}
	
	/**
	 * Intended for the host's touch handling. Taps on the list itself, the more icon or the clear
	 * icon are ignored so that their own click handling, such as the more icon's toggle, still
	 * takes effect.
	 */
	public void checkToHideList(View view){
		if(view == mMultiListView || view == mMoreImg  || view == mDelImg){
			return;
		}
		mMultiListView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置提示显示隐藏
	 * @param visibility
	 * View.GONE or View.VISIBLE
	 * */
	public void setTitleVisibility(int visibility){
		mTitleText.setVisibility(visibility);
	}
	
	/**
	 * 设置提示文字
	 * @param textRes
	 * 资源文件中字符串ID
	 * */
	public void setTitleText(int textRes){
		mTitleText.setText(textRes);
	}
	
	/**
	 * 设置下拉列表
	 * @param nameList
	 * 下拉列表ListView
	 * */
	public void setFilterListView(ListView nameList){
		mMultiListView = nameList;
		mMultiListView.setOnItemClickListener(mListItemClickLsn);
	}
	
	public void requestInputFoucus(){
		mAutoCompleteTextView.requestFocus();
	}
	
	public void setOnCompleteCallBack(onCompleteCallback callBack){
		mCallback = callBack;
	}
	
	public String getText(){
		return mAutoCompleteTextView.getText().toString();
	}
	
	public void setText(String text){
		mAutoCompleteTextView.setText(text);
	}
	
	/**
	 * A null or empty list hides the more icon and the external list and leaves the field's text
	 * unchanged.
	 */
	public void setAdapter(List<String> accountlist){
		if(accountlist == null || accountlist.isEmpty()) {
			mMoreImg.setVisibility(View.GONE);
			mMultiListView.setVisibility(View.GONE);
			return;
		}
		// This setText fires afterTextChanged, which hides the external list while the field is
		// shown. The list is made visible again further down, so this order ends with the list
		// showing.
		mAutoCompleteTextView.setText(accountlist.get(0));
		if(accountlist.size() == 0){
			mMoreImg.setVisibility(View.GONE);
			return;
		} else {	
			mMoreImg.setVisibility(View.VISIBLE);
			mAutoCompleteAdapter = new ArrayAdapter<String>(getContext(), GetResource.getLayoutResource(getContext(), "uc_widget_multi_autocomplete_list_item"),
					GetResource.getIdResource(getContext(), "account_name"), accountlist);
			mAutoCompleteTextView.setAdapter(mAutoCompleteAdapter);
			// Without an external list, only the autocomplete drop-down gets the accounts.
			if(mMultiListView != null){
				mAccountListAdapter = new AccountListAdapter(getContext(), GetResource.getLayoutResource(getContext(), "uc_widget_mutil_account_list_item"), accountlist);				
				mMultiListView.setAdapter(mAccountListAdapter);
				mMultiListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Handles a pick from the autocomplete drop-down. The position indexes mAutoCompleteAdapter,
	 * and nothing happens before setAdapter has built it.
	 */
	private final AdapterView.OnItemClickListener mItemClickLsn = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mAutoCompleteAdapter != null){
				String selectedText = mAutoCompleteAdapter.getItem(position);
				setText(selectedText);
				mMultiListView.setVisibility(View.GONE);
				mAutoCompleteTextView.dismissDropDown();
				
				if(mCallback != null){
					mCallback.onComplete(selectedText);
				}
			}
		}};
		
		/**
		 * Handles a pick from the external list, reading the entry from mAccountListAdapter.
		 */
		private final AdapterView.OnItemClickListener mListItemClickLsn = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mAccountListAdapter != null){
					String selectedText =  mAccountListAdapter.getItem(position);
					setText(selectedText);
					mMultiListView.setVisibility(View.GONE);
					mAutoCompleteTextView.dismissDropDown();
					
					if(mCallback != null){
						mCallback.onComplete(selectedText);
					}
				}
			}};
		
	@Override
	public void onClick(View view) {
		// The clicked view is matched by comparing its id with ids looked up by name. Clearing
		// empties the field, which makes the text watcher hide the clear icon, and then gives the
		// field focus.
		int id = view.getId();
		if(id == GetResource.getIdResource(getContext(), "img_del_content")){
			mAutoCompleteTextView.setText(null);
			mAutoCompleteTextView.requestFocus();
		} else if (id == GetResource.getIdResource(getContext(), "img_more_tag")) {
			if(mMultiListView != null){
				if(mMultiListView.getVisibility() == View.VISIBLE){
					mMultiListView.setVisibility(View.GONE);
				} else {
					mMultiListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private TextWatcher getAccountEditChangeLsn(){
		return new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable e) {
				// The clear icon shows only when there is text. INVISIBLE keeps its space, so the
				// row does not shift.
				if(e.length() > 0){
					mDelImg.setVisibility(View.VISIBLE);
				} else {
					mDelImg.setVisibility(View.INVISIBLE);
				}
				// Any edit while the field is on screen hides the external list, including edits
				// made by setText.
				if(mAutoCompleteTextView.isShown()) {
					mMultiListView.setVisibility(View.GONE);
				}
			}
		};
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus swaps the background of the wrapping layout between pressed and normal.
		if(v.getId() == GetResource.getIdResource(getContext(), "multi_autocomple_text")) {
			if (hasFocus) {
				mAutoCompleteLayout.setBackgroundResource(GetResource.getDrawableResource(getContext(),
						"uc_bg_inputview_content_pressed"));
			} else {
				mAutoCompleteLayout.setBackgroundResource(GetResource.getDrawableResource(getContext(),
						"uc_bg_inputview_content_normal"));
			}
		}
	}
}
