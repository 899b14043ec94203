/*
 * Step navigation for password recovery. The base manager swaps fragments from a list into one
 * container. This subclass names the list positions and retitles the shared header before each
 * step is shown.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.SDKFragmentManager;
import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.List;

public class FindPswFragmentManager extends SDKFragmentManager {

	/**
	 * Indexes into the fragment list; they must match the order in which the activity builds that
	 * list.
	 */
	public static final int FINDPSW_STEP_CHECK_ACCOUNT = 0;
	public static final int FINDPSW_STEP_VERIFY_AUTH = 1;
	public static final int FINDPSW_STEP_VERIFY_MOBILE = 2;
	public static final int FINDPSW_STEP_VERIFY_QUESITION = 3;
	public static final int FINDPSW_STEP_RESET_PSW = 4;

	private TextView mHeadView;
	private Context mContext;

	public FindPswFragmentManager(Context context, FragmentManager fragmentManager, List<Fragment> list,
			int contentLayoutId, TextView headView) {
		super(context, fragmentManager, list, contentLayoutId);
		mHeadView = headView;
		mContext = context;
	}

	@Override
	protected void beforeShowFragment(int index) {
		// Steps 0 and 4 share the forget-password title, and steps 1 to 3 share the
		// security-verification title. Any other index, or a null header, leaves the title
		// unchanged.
		switch (index) {
		case FINDPSW_STEP_CHECK_ACCOUNT:
		case FINDPSW_STEP_RESET_PSW:
			if (mHeadView != null) {
				mHeadView.setText(GetResource.getStringResource(mContext, "activity_forget_password_title"));
			}
			break;
		case FINDPSW_STEP_VERIFY_AUTH:
		case FINDPSW_STEP_VERIFY_MOBILE:
		case FINDPSW_STEP_VERIFY_QUESITION:
			if (mHeadView != null) {
				mHeadView.setText(GetResource.getStringResource(mContext, "verify_user_security_title"));
			}
			break;
		default:
			break;
		}
	}
}
