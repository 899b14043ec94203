/*
 * Follows the same reflective SIM-state, subscriber-id and send path as the 5.0 variant, but with
 * the 5.1 signatures: subscription ids are int and SubscriptionManager is built from a Context.
 * getSubId maps a slot to the first id the platform reports. getSubscriberId and sendTextMessage
 * skip any id of zero or below. Every method catches all exceptions and returns -1, null, 0 or
 * false.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 5.1环境下双卡适配
 */
public class Qualcomm5_1Utils {
	
	public static int getSimState(Context context, int slotId) {
		int state = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			@SuppressWarnings("rawtypes")
			Class c = tm.getClass();
			Method simStateMethod = c.getDeclaredMethod("getSimState", int.class);
			state = (Integer) simStateMethod.invoke(tm, slotId);
			Log.e("test", "state:" + state);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}
	}

	public static String getSubscriberId(Context context, int slotId) {
		try {
			int subId=getSubId(context, slotId);
			if(subId<=0){
				return null;
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			@SuppressWarnings("rawtypes")
			Class c = tm.getClass();			
			// The int parameter type matches the 5.1 signature; a long type here would make the
			// lookup fail, so null would be returned.
			Method imsiMethod = c.getDeclaredMethod("getSubscriberId", int.class);
			String str = (String) imsiMethod.invoke(tm, subId);
			Log.e("test", "imsi:" + (str == null ? "" : str));
			return str;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	public static int getSubId(Context context, int slotId) {
		try {
			Class<?> subManagerClass = Class.forName("android.telephony.SubscriptionManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = subManagerClass.getDeclaredConstructors();
			Constructor<?> constructor = constructors[0];
			constructor.setAccessible(true);
			// The Context is passed to the first declared constructor; a constructor with a
			// different parameter list makes newInstance throw, giving 0.
			Object subManager = constructor.newInstance(context);

			Method subIdMethod = subManager.getClass().getDeclaredMethod("getSubId", int.class);
			// Only the first id of the returned int array is used, e.g. {2} gives 2; a null or
			// empty array gives 0.
			int[] subId = (int[]) subIdMethod.invoke(subManager, slotId);
			
			if(subId != null && subId.length > 0) {
				Log.e("test", "subId =" + subId[0]);
				return subId[0];
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static SmsManager getSmsManagerForSubscriber(Context context,  int subId) {
		try {
			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = smsManagerClass.getDeclaredConstructors();
			Constructor<?> constructor = constructors[0];
			constructor.setAccessible(true);
			// The int subscription id goes to the first declared constructor, and the same id is
			// passed again to getSmsManagerForSubscriber on the resulting instance.
			Object smsManager = constructor.newInstance(subId);

			Method getMethod = smsManager.getClass().getDeclaredMethod("getSmsManagerForSubscriber", int.class);
			return (SmsManager) getMethod.invoke(smsManager, subId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean sendTextMessage(Context context, String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
		boolean ret = false;
		Log.i("test", "使用高通双卡方案发送message---");
		try {
			
			int subId = getSubId(context, slotId);
			// The id 0 of a failed lookup sends nothing, as getSubscriberId gives null for it.
			if (subId > 0) {
				SmsManager smsManager = getSmsManagerForSubscriber(context, subId);		
				if (smsManager != null) {
					smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
					// Set only after sendTextMessage returns normally; a null manager or any
					// exception leaves false.
					ret = true;
				}
			}

			Log.i("test", "使用Qualcomm双卡方案发送message---完毕");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
