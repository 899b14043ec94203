/*
 * Builds slash-separated strings about the device, network, user and app from helper lookups. The
 * static builders need only a Context; an instance just keeps the Context it was given.
 */
package com.oppo.usercenter.opensdk.connection;

import android.content.Context;

import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.NetInfoHelper;
import com.oppo.usercenter.opensdk.util.SystemInfoHelper;

public class RequestHeaderHelper {

	public final static String USERCENTER_APPCODE = "3012";
	public final static String HEADER_APP = "Ext-App";
	public final static String HEADER_SYSTEM = "Ext-System";
	public final static String HEADER_USER = "Ext-USER";

	private Context mContext;

	/**
	 * Appends seven values, each followed by '/', so the result ends in a slash, e.g.
	 * a/b/c/d/e/f/g/. Values are appended as they are, with no escaping.
	 */
	public static String createExtSystem(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(SystemInfoHelper.getModel() + "/");// 手机型号
		sb.append(SystemInfoHelper.getAndroidVersion() + "/");// androidos版本号
		sb.append(NetInfoHelper.getNetTypeId(context) + "/");// 联网方式
		sb.append(SystemInfoHelper.getManufacture() + "/");// 手机品牌
		sb.append(SystemInfoHelper.getColorOsVersion() + "/");// coloros版本号
		sb.append(SystemInfoHelper.getOperators(context) + "/");// 运营商
		sb.append(ApkInfoHelper.getVersionCode(context) + "/");
		return sb.toString();
	}

	/**
	 * Holds only the single device-id value, returned as a string.
	 */
	public static String createExtUser(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(SystemInfoHelper.getImei(context));
		return sb.toString();
	}

	/**
	 * Joins three values with '/' and adds no trailing slash, e.g. key/name/package, unlike
	 * createExtSystem.
	 */
	public static String createExtApp(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(ApkInfoHelper.getAppKey(context) + "/");
		sb.append(ApkInfoHelper.getVersionName(context) + "/");
		sb.append(ApkInfoHelper.getPackageName(context));
		return sb.toString();
	}

	public RequestHeaderHelper(Context context) {
		mContext = context;
	}
}
