/*
 * Reaches hidden Android 5.0 telephony methods through reflection to read a slot's SIM state and
 * subscriber id, and to send a text message from a chosen slot. getSubId turns a slot index into a
 * long subscription id. getSubscriberId and sendTextMessage then use that id, and both treat an id
 * of zero or below as no subscription. No state is kept between calls. Every method catches all
 * exceptions and returns -1, null, 0 or false instead of throwing.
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
 * 5.0环境下双卡适配
 * 
 */
public class Qualcomm5_0Utils {
	
	public static int getSimState(Context context, int slotId) {
		int state = -1;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			@SuppressWarnings("rawtypes")
			Class c = tm.getClass();
			// Reflection on the runtime class finds the getSimState overload that takes a slot
			// index; if that overload is absent, the -1 default is returned.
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
			long subId = getSubId(context, slotId);
			if (subId <= 0) {
				return null;
			}
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			@SuppressWarnings("rawtypes")
			Class c = tm.getClass();
			// The long parameter type must match the 5.0 signature exactly, or getDeclaredMethod
			// throws and null is returned.
			Method imsiMethod = c.getDeclaredMethod("getSubscriberId", long.class);
			String str = (String) imsiMethod.invoke(tm, subId);
			Log.e("test", "imsi:" + (str == null ? "" : str));
			return str;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	public static long getSubId(Context context, int slotId) {
		try {
			Class<?> subManagerClass = Class
					.forName("android.telephony.SubscriptionManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = subManagerClass
					.getDeclaredConstructors();
			// The first declared constructor is made accessible and called with no arguments; if
			// it needs arguments, newInstance throws and the result is 0.
			Constructor<?> constructor = constructors[0];
			constructor.setAccessible(true);
			Object subManager = constructor.newInstance();

			Method subIdMethod = subManager.getClass().getDeclaredMethod("getSubId",
					int.class);
			// The hidden call returns an array of ids for the slot and only the first is used, so
			// {3, 7} gives 3; a null or empty array gives 0.
			long[] subId = (long[]) subIdMethod.invoke(subManager, slotId);

			if (subId != null && subId.length > 0) {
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

	private static SmsManager getSmsManagerForSubscriber(Context context,
			long subId) {
		try {
			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
			@SuppressWarnings("unchecked")
			Constructor<?>[] constructors = smsManagerClass.getDeclaredConstructors();
			Constructor<?> constructor = constructors[0];
			constructor.setAccessible(true);
			// An instance is built by passing the subscription id to the first declared
			// constructor, and getSmsManagerForSubscriber is then called on it with the same id;
			// any failure gives null, which makes sendTextMessage return false.
			Object smsManager = constructor.newInstance(subId);

			Method getMethod = smsManager.getClass().getDeclaredMethod("getSmsManagerForSubscriber", long.class);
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
			long subId = getSubId(context, slotId);
			// The id 0 of a failed lookup sends nothing.
			if (subId > 0) {
				SmsManager smsManager = getSmsManagerForSubscriber(context, subId);		
				if (smsManager != null) {
					smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
					// True means only that the send call returned without throwing, not that the
					// message was sent or delivered.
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
