/*
 * Picks one of three reflective telephony paths by Android SDK level to report dual-SIM state,
 * read a slot's subscriber id and send a text message from a slot. SDK exactly 21 uses the 5.0
 * helper and any higher level uses the 5.1 helper. Lower levels call MSimTelephonyManager and
 * MSimSmsManager directly in this class. isDoubleSim is gated on a system feature flag and
 * combines the states of slots 0 and 1 into one of the dual-SIM status constants.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class QualcommUtils {

	public static boolean isQcomGeminiSupport(Context context) {
		PackageManager pm = context.getPackageManager();
		// The result depends only on whether the device declares this feature string; no SIM is
		// queried.
		return pm.hasSystemFeature("oppo.qualcomm.gemini.support");
	}
	
	public static int isDoubleSim(Context context){
		boolean sim1_state = false;
		boolean sim2_state = false;
		// Returned unchanged when the feature is missing, so such devices report single-SIM
		// without any slot being queried.
		int simcard_state = OppoDoubleSimHelper.IS_SINGLE_SIM;//默认为双卡都工作正常
		
		if(isQcomGeminiSupport(context)){
			// Each slot counts as working only when its state equals SIM_STATE_READY, so absent,
			// locked or unreadable (-1) slots count as not working.
			int sim1StateTmp = getSimStateBySDK(context, 0);
			if (sim1StateTmp==TelephonyManager.SIM_STATE_READY) {
				sim1_state=true;
			}
			int sim2StateTmp = getSimStateBySDK(context, 1);
			if (sim2StateTmp==TelephonyManager.SIM_STATE_READY) {
				sim2_state=true;
			}
			
			//状态判断
			if(sim1_state==true&&sim2_state==true){
				simcard_state=OppoDoubleSimHelper.TWO_SIM_OK;//支持双卡且工作正常
			}else if(sim1_state==true&&sim2_state==false){
				simcard_state=OppoDoubleSimHelper.ONLY_SIM_0_OK;//支持双卡但卡2工作异常
			}else if(sim1_state==false&&sim2_state==true){
				simcard_state=OppoDoubleSimHelper.ONLY_SIM_1_OK;//支持双卡但卡1工作异常
			}else if(sim1_state==false&&sim2_state==false){
				simcard_state=OppoDoubleSimHelper.TWO_SIM_NOT_OK;//支持双卡但卡1卡2都工作异常
			}
		}
		// The four branches above cover every combination of the two flags; for example, slot 0
		// ready and slot 1 absent gives ONLY_SIM_0_OK.
		return simcard_state;
	}
	
	/**根据SDK版本获取卡Sim状态
	 * @param context
	 * @param slot
	 * @return
	 */
	private static int getSimStateBySDK(Context context, int slot) {
		// Every branch below replaces the initial value, so the result always comes from one of
		// the three readers.
		int simcardState = 5;
		// Dispatch: SDK 21 uses the 5.0 helper, 22 and above the 5.1 helper, and 20 and below the
		// direct reflective call in this class.
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP){
			simcardState = Qualcomm5_0Utils.getSimState(context, slot);
		} else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
			simcardState = Qualcomm5_1Utils.getSimState(context, slot);
		} else {
			simcardState = getSimState(context, slot);
		}
		return simcardState;
	}
	
	public static String getSubscriberIdBySDK(Context context, int slot) {
		// Every branch overwrites this value and any of them can return null, so callers must
		// handle null rather than this initial string.
		String imsi = "0";
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP){
			imsi = Qualcomm5_0Utils.getSubscriberId(context, slot);
		} else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
			imsi = Qualcomm5_1Utils.getSubscriberId(context, slot);
		} else{
			imsi = getSubscriberId(context, slot);
		}
		
		return imsi;
	}

	public static String getSubscriberId(Context context,int which) {
		try {
			Class<?> telManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = telManagerClass.getDeclaredConstructors();
			// The constructor at index 1 of getDeclaredConstructors is used and given the Context,
			// so this relies on that constructor taking a single Context.
			Constructor<?> constructor = constructors[1];
			constructor.setAccessible(true);
			Object telManager = constructor.newInstance(context);

			Method imsiMethod = telManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
			// Only the reflection exceptions listed below are caught and turned into null; any
			// other runtime exception, such as a result that is not a String, reaches the caller.
			String str = (String) imsiMethod.invoke(telManager, which);
			Log.e("test", "imsi:" + (str == null ? "" : str));
			return str;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InstantiationException e) {			
			Log.e("err", "catch exception = " + e.getMessage());
		}
		return null;
	}
	
	public static int getSimState(Context context, int slotId){
		int state = -1;		
		try {
			Class<?> telManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = telManagerClass.getDeclaredConstructors();
			Constructor<?> constructor = constructors[1];
			constructor.setAccessible(true);
			Object telManager = constructor.newInstance(context);

			Method simStateMethod = telManager.getClass().getDeclaredMethod("getSimState", int.class);
			// The state is obtained by unboxing the reflected result; a null result would throw
			// NullPointerException, which none of the catch blocks below handles.
			state = (Integer) simStateMethod.invoke(telManager, slotId);
			Log.e("test", "state:" + state);
			return state;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return state;
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return state;
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return state;
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return state;
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return state;
		} catch (InstantiationException e) {			
			Log.e("err", "catch exception = " + e.getMessage());
			return state;
		}		
	}
	
	/**
	 * 按版本（5.0、5.1） 封装使用高通接口发送短信<br/> 使用说明：直接在项目中调用此方法即可 
	 * 
	 * @param ctx
	 * @param number
	 * @param content
	 * @param which
	 * @return boolean
	 */
	public static boolean sendTextMessageBySDK(Context ctx, String number,
			String centerNum, String content, PendingIntent sentPI,
			PendingIntent deliveryPI, int which) {
		boolean ret = false;

		// Uses the same SDK dispatch as the state and id readers; the pre-5.0 path ignores ctx and
		// passes which straight to the platform method as the slot.
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP){
			ret = Qualcomm5_0Utils.sendTextMessage(ctx, number, centerNum, content, 
					sentPI, deliveryPI, which);
		} else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
			ret = Qualcomm5_1Utils.sendTextMessage(ctx, number, centerNum, content, 
					sentPI, deliveryPI, which);
		} else {
			ret = sendTextMessage(number, centerNum, content, sentPI, deliveryPI, which);
		}
		return ret;
	}
	
	/**
	 * 封装使用高通接口发送短信<br/>
	 * 使用说明：直接在项目中调用此方法即可
	 * 
	 * @param number
	 * @param content
	 * @param which
	 * @return boolean
	 */
	public static boolean sendTextMessage(String number, String centerNum, String content,
			PendingIntent sentPI, PendingIntent deliveryPI, int which) {
		boolean ret = false;
		Log.i("test", "使用高通双卡方案发送message---");
		try {

			// The six types must match the hidden sendTextMessage signature exactly (three
			// Strings, two PendingIntents and an int slot) for getDeclaredMethod to find it.
			Class<?> param[] = new Class[6];
			param[0] = String.class;
			param[1] = String.class;
			param[2] = String.class;
			param[3] = Class.forName("android.app.PendingIntent");
			param[4] = Class.forName("android.app.PendingIntent");
			param[5] = int.class;

			Class<?> sm = Class.forName("android.telephony.MSimSmsManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = sm.getDeclaredConstructors();
			Constructor<?> constructor = constructors[0];
			constructor.setAccessible(true);
			// The first declared constructor is called with no arguments; if it needs any, the
			// exception is caught and false is returned.
			Object smsManager = constructor.newInstance();

			Method sendMsg = smsManager.getClass().getDeclaredMethod("sendTextMessage", param);
			Object[] params = new Object[] { number, centerNum, content, sentPI,
					deliveryPI, which };
			Log.i("test", "反射调用发送短信----");
			sendMsg.invoke(smsManager, params);
			// Set once invoke returns, meaning the platform accepted the call, not that the
			// message was sent or delivered.
			ret = true;
			
			Log.i("test", "使用Qualcomm双卡方案发送message---完毕");
		} catch (ClassNotFoundException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		} catch (Exception e) {
			// This final catch takes every remaining exception, so the method never throws and
			// reports any failure as false.
			Log.e("err", "catch exception = " + e.getMessage());
			return ret;
		}
		return ret;
	}

}
