/*
 * Gives one entry point for dual-SIM status, IMSI lookup and SMS sending, and picks the
 * implementation from the platform code returned by SystemInfoHelper.getPlatForm.
 * STATISTICS_PLATFORM_MTK routes to MTKUtils, which splits again by SDK level, and
 * STATISTICS_PLATFORM_QUALCOMM routes to QualcommUtils. Any other code gets a fixed fallback. The
 * constants are the result codes that MTKUtils returns and that this class compares against.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;

public class OppoDoubleSimHelper {

	/**
	 * Codes 2 and 3 follow slot order: ONLY_SIM_0_OK is slot 0 and ONLY_SIM_1_OK is slot 1.
	 */
	public static final int TWO_SIM_OK = 1; // 两张sim卡都可用
	public static final int ONLY_SIM_0_OK = 2; // 仅有第一张卡可用
	public static final int ONLY_SIM_1_OK = 3; // 仅有第二张卡可用
	public static final int TWO_SIM_NOT_OK = 4; // 两张sim卡都不可用
	public static final int IS_SINGLE_SIM = 5; // 是单卡或者设备的sim卡槽只有一个 

	/**
	 * @return the currently active platform index
	 */
	public static int getPlatForm(Context context) {
		return SystemInfoHelper.getPlatForm(context);
	}

	/**
	 * 判断是否支持高通双卡 底层的SDK能取到值则为高通的双卡机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isQualCommDoubleSimMobile(Context context) {
		return QualcommUtils.isQcomGeminiSupport(context);

	}
	
	/**
	 * 是否支持双卡
	 * @return
	 */
	public static boolean isDoubleSimAvalable(Context context){
		// True only when the platform check returns TWO_SIM_OK. One ready card, no ready card, a
		// failed check or an unknown platform code all give false.
		int flatForm = SystemInfoHelper.getPlatForm(context);
		if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
			if (MTKUtils.initIsDoubleTelephoneBySDK(context) == TWO_SIM_OK)
				return true;
			else
				return false;
		} else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
			if (QualcommUtils.isDoubleSim(context) == TWO_SIM_OK)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * ●判断是几张卡或者没卡（适配mtk或者高通的双卡机） <br/>
	 * 1:代表两张sim卡都可用 <br/>
	 * 2:代表仅有第一张卡可用（第二张卡移除或者无信号） <br/>
	 * 3:代表仅有第二张卡可用（第一张卡移除或者无信号）<br/>
	 * 4:代表两张sim卡都不可用
	 * 5: 表示手机只有一张或者0张卡
	 * @param context
	 * @return
	 */
	public static int initIsDoubleTelephone(Context context) {
		// An unknown platform code gives IS_SINGLE_SIM without calling any slot-indexed method.
		int flatForm = SystemInfoHelper.getPlatForm(context);
		if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
			return MTKUtils.initIsDoubleTelephoneBySDK(context);
		} else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
			return QualcommUtils.isDoubleSim(context);
		} else {
			//没有安装双sim卡的sdk，那么当做是单sim卡处理
			return IS_SINGLE_SIM;
		}
	}

	/**
	 * ●获取IMSI(适配mtk或者高通的双卡机，查看IMSI这个属性) <br/>
	 * 
	 * @param context
	 * @param which
	 *            :0为卡一权限，1 为卡二权限
	 * @return
	 */
	public static String getSubscriberId(Context context, int which) {
		//这里需要做个判断，主要是防止调用到sdk中不支持的方法
		int flatForm = SystemInfoHelper.getPlatForm(context);
		// An unknown platform code gets null, the same value the MTK path returns when its
		// reflective lookup fails.
		if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
			return MTKUtils.getSubscriberIdBySDK(context, which);
		} else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
			return QualcommUtils.getSubscriberIdBySDK(context, which);
		} else {
			return null;
		}
	}


	/**
	 * ●发送一条短信
	 */
	public static void sendMessage(Context context,int slot,String destinationAddress, String scAddress,String text, PendingIntent sentIntent, PendingIntent deliveryIntent){
		// The boolean from MTKUtils is not passed back to the caller, and for other platform codes
		// no send is tried. QualcommUtils takes the Context and receives the slot as its last
		// argument.
		int flatForm = SystemInfoHelper
				.getPlatForm(context);
		if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
			MTKUtils.sendTextMessageBySDK(slot,destinationAddress,scAddress,text, sentIntent, deliveryIntent);
		} else if (flatForm == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM) {
			QualcommUtils.sendTextMessageBySDK(context,destinationAddress,scAddress,text, sentIntent, deliveryIntent,slot);
		}
	}

}
