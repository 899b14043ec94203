/*
 * Keeps up to five remembered login accounts as a string set under one key in the default shared
 * preferences. The single-account setter merges the new account into the stored set before
 * trimming, while the list setter replaces the stored set with at most the first five list
 * entries. Both store a TreeSet, so accounts come back deduplicated and trimming follows sorted
 * order.
 */
package com.oppo.usercenter.opensdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Shared Preference 相关的操作
 */
@SuppressLint("NewApi") public class SPreferenceHelper {

	public static final String KEY_MEMORY_LOGIN_ACCOUNT = "key_memory_login_account";
	
	/**
	 * 返回共享首选项<br>
	 * 使用默认的xml文件来保存数据
	 * @param context
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * 记住之前登录账号列表<br>
	 * 该方法有增量更新属性，它会始终排除重复。
	 * @param context
	 * @param account
	 */
	public static void setAccountList(Context context, String account){
		//加入新的账号
		Set<String> listCopy = new TreeSet<String>();
		// A duplicate of a stored account merges into one entry, so re-adding a known account
		// never grows the set.
		listCopy.add(account);
		//获得缓存列表句柄
		Set<String> list = getAccountList(context);  
		if (list != null)
		{
			//将缓存列表加入到新列表中
			listCopy.addAll(list);
		}
		//控制最大列表数目为5
		// The new account stays; the others are cut to four.
		int size = listCopy.size();
		// The trim keeps the first four other accounts in sorted order, so the alphabetically last
		// old one drops: old {a,b,c,d,e} plus new f gives size 6 and stores {a,b,c,d,f}, with e
		// lost.
		if (size > 5){
			listCopy.remove(account);
			List<String> listNew = new ArrayList<String>(listCopy);
			listNew = listNew.subList(0, 4);
			listCopy.clear();
			listCopy.addAll(listNew);
			listCopy.add(account);
		}
		//保存新的缓存列表
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		// commit writes synchronously on the calling thread.
		editor.putStringSet(KEY_MEMORY_LOGIN_ACCOUNT,listCopy).commit();
	}	
	
	/**
	 * 记住之前登录账号列表<br>
	 * 该方法无增量更新属性，最多保存列表前5个账号
	 * @param context
	 * @param list
	 */
	public static void setAccountList(Context context, List<String> list){
		Set<String> listCopy = new TreeSet<String>();
		// Only the first five entries in list order are kept, before sorting; duplicates among
		// those five collapse, so fewer than five may be stored.
		if (list.size() > 5){
			list = list.subList(0, 5);
		}
		listCopy.addAll(list);
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putStringSet(KEY_MEMORY_LOGIN_ACCOUNT,listCopy).commit();		
	}
	
	
	/**
	 * Returns null when nothing has been saved yet, so callers must check, as the single-account
	 * setter does.
	 */
	public static Set<String> getAccountList(Context context){
		SharedPreferences sp = getSharedPreference(context);
		return sp.getStringSet(KEY_MEMORY_LOGIN_ACCOUNT, null);		
	}
	
	
}
