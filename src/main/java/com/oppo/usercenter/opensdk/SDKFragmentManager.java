/*
 * Shows one fragment at a time from a fixed list inside a single container view. The constructor
 * adds the first fragment at once. After that, jumpToFargmentByIndex builds a transaction with a
 * slide animation picked by direction, hides the current fragment, runs the beforeShowFragment
 * hook, shows or adds the target and commits while allowing state loss. mCurrentIndex is the
 * shared position. A fragment is added on its first visit and only hidden after that, never
 * removed, so it keeps its state between jumps.
 */
package com.oppo.usercenter.opensdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.List;

public class SDKFragmentManager {
    protected FragmentManager mFragmentManager;

    private List<Fragment> mFragments;

    private int mFragmentContentId;

    /**
     * Starts at 0 because the constructor always adds the fragment at index 0 first.
     */
    private int mCurrentIndex = 0;

    private Context mContext;

    public SDKFragmentManager(Context context, FragmentManager fm, List<Fragment> fragments, int fragmentContentId) {
        mFragmentManager = fm;
        mFragments = fragments;
        mFragmentContentId = fragmentContentId;
        mContext = context;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The list must be non-empty here, since get(0) throws on an empty list.
        transaction.add(fragmentContentId, fragments.get(0));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 跳转到不同的fragment
     * 
     * @param index 目标fragment的index
     */
    public void jumpToFargmentByIndex(int index, Bundle bundle) {
        // Out-of-range indexes and a null list give a count check failure and the call does
        // nothing.
        if (index < 0 || index >= getFragmentCount()) {
            return;
        }
        // Jumping to the fragment already shown is a no-op, so no animation plays.
        if (index == mCurrentIndex) {
            return;
        }

        // This must run before mCurrentIndex changes, because the animation direction compares the
        // target with the current index.
        FragmentTransaction transaction = obtainFragmentTransaction(index);
        hideCurrentFragment(transaction);

        beforeShowFragment(index);
        showIndexFragment(transaction, index, bundle);
        transaction.commitAllowingStateLoss();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private Fragment getFragmentByIndex(int index) {
        if (mFragments == null) {
            return null;
        }
        if (index >= 0 && index < mFragments.size()) {
            return mFragments.get(index);
        }
        return null;
    }

    private int getFragmentCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // 设置切换动画
        if (index > mCurrentIndex) {
            ft.setCustomAnimations(GetResource.getAnimResource(mContext, "uc_slide_left_in"),
                    GetResource.getAnimResource(mContext, "uc_slide_left_out"));
        } else {
            ft.setCustomAnimations(GetResource.getAnimResource(mContext, "uc_slide_right_in"),
                    GetResource.getAnimResource(mContext, "uc_slide_right_out"));
        }
        return ft;
    }

    private void hideCurrentFragment(FragmentTransaction transaction) {
        Fragment currentFragment = getFragmentByIndex(mCurrentIndex);
        if (transaction != null && currentFragment != null) {
            // A hide transaction only changes visibility, so the pause callback and the visibility
            // hint are set directly.
            currentFragment.setUserVisibleHint(false);
            currentFragment.onPause();
            transaction.hide(currentFragment);
        }
    }

    /**
     * Hook called before the fragment at the given index is shown.
     */
    protected void beforeShowFragment(int index) {
    }

    private void showIndexFragment(FragmentTransaction transaction, int index, Bundle bundle) {

        Fragment fragment = getFragmentByIndex(index);
        // New arguments are merged into any existing ones, so a key in the new bundle replaces the
        // same key already there.
        if (bundle != null) {
            Bundle oldBundle = fragment.getArguments();
            if (oldBundle != null) {
                oldBundle.putAll(bundle);
            } else {
                fragment.setArguments(bundle);
            }
        }
        if (fragment != null) {
            // An already-added fragment is resumed and shown. A new one is added to the container
            // so the framework starts it on commit.
            if (fragment.isAdded()) {
                fragment.onResume();
                transaction.show(fragment);
            } else {
                transaction.add(mFragmentContentId, fragment);
            }
            fragment.setUserVisibleHint(true);
            // The index moves only when a fragment exists at the target.
            mCurrentIndex = index;
        }
    }
}
