/*
 * Reads per-slot SIM data and sends SMS on dual-slot devices. It does this by loading the
 * SmsManagerEx and TelephonyManagerEx classes by name and calling their slot-indexed methods
 * through reflection. Each query builds a new TelephonyManagerEx object through getMtkTelManager,
 * looks up a method that takes an int slot, and invokes it. Sending does the same with a new
 * SmsManagerEx object. No state is kept between calls. Caught failures become a false, null, -1 or
 * IS_SINGLE_SIM result instead of being thrown.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds only static helpers. MTKUtils routes here when Build.VERSION.SDK_INT is KITKAT or higher.
 */
public class MTK4_4Utils {

	private MTK4_4Utils() {
	}

	/**
	 * 使用MTK方案发送消息
	 *
	 * @param slot
	 * @param destinationAddress
	 * @param scAddress
	 * @param text
	 * @param sentIntent
	 * @param deliveryIntent
	 */
	public static boolean sendTextMessage(int slot, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		// result turns true only if invoke returns without throwing, so true means the call was
		// handed off, not that the message was sent or delivered.
		boolean result = false;
		Log.i("test", "使用MTK双卡方案发送message---");
		try {
			Class smsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
			Constructor[] allConstructors = smsManagerExClass.getDeclaredConstructors();
			// The first declared constructor is made accessible so a non-public constructor can be
			// called, and it must take no arguments because newInstance is called with none.
			Constructor constructor = allConstructors[0];
			constructor.setAccessible(true); //调用私有的
			Object smsManagerEx = constructor.newInstance();
			// The parameter order is three Strings, then two PendingIntents, then the int slot
			// last. In the Gemini signature used by MTKUtils the slot is fourth instead.
			Class[] clsArgArray = new Class[6];
			clsArgArray[0] = String.class;
			clsArgArray[1] = String.class;
			clsArgArray[2] = String.class;
			clsArgArray[3] = Class.forName("android.app.PendingIntent");
			clsArgArray[4] = Class.forName("android.app.PendingIntent");
			clsArgArray[5] = int.class;
			Method method = smsManagerEx.getClass().getDeclaredMethod("sendTextMessage", clsArgArray);
			Object[] args = new Object[6];
			args[0] = destinationAddress;
			args[1] = scAddress;
			args[2] = text;
			args[3] = sentIntent;
			args[4] = deliveryIntent;
			args[5] = slot; //slot是卡介的哪一路(第几个卡槽)
			Log.i("test", "反射调用发送短信----");
			method.invoke(smsManagerEx, args);
			result = true;
			Log.i("test", "使用MTK双卡方案发送message---完毕");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("err", "catch exception = " + e.getMessage());

		}
		return result;
	}

	/**
	 * 获取手机号
	 *
	 * @param context
	 * @param which
	 *            0第一张卡，
	 * @return
	 */
	public static String getLine1Number(Context context, int which) {
		try {
			Object telManager = getMtkTelManager(context);
			// getDeclaredMethod finds only methods declared on the runtime class itself, not
			// inherited ones.
			Method method = telManager.getClass().getDeclaredMethod("getLine1Number", int.class);
			return (String) method.invoke(telManager, which);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Reached when a listed reflection step fails, so null can mean either a failed lookup or
		// a null number returned by the invoked method.
		return null;
	}



	/**
	 * 获取IMSI码
	 *
	 * @param context
	 * @param which
	 *            0为卡一权限，1 为卡二权限
	 * @return
	 */
	public static String getSubscriberId(Context context, int which) {
		try {
			Object telManager = getMtkTelManager(context);
			Method method = telManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
			return (String) method.invoke(telManager, which);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取sim卡的状态
	 *
	 * @param simid
	 *            里面填入 0 for the 卡槽 0, and 1 for the 卡槽 1. 这里只是判断是否发送到就绪状态
	 * @return
	 */
	public static int getSimState(Context context, int simid) {
		try {
			Object telManager = getMtkTelManager(context);
			Method simStateMethod = telManager.getClass().getDeclaredMethod("getSimState", int.class);
			// The boxed Integer from invoke is unboxed. The -1 at the end of the method marks a
			// caught failure.
			int state = (Integer) simStateMethod.invoke(telManager, simid);
			Log.e("test", "state:" + state);
			return state;
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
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
		return -1;
	}

	/**
	 * 获取TelephonyManger管理者对象
	 *
	 * @param context
	 * @return
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static Object getMtkTelManager(Context context) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException{
		Class mtkTelManager = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
		Constructor[] allConstructors = mtkTelManager.getDeclaredConstructors();
		// The constructor at index 1 of the declared array is used and is called with the Context
		// as its only argument.
		Constructor constructor = allConstructors[1];
		constructor.setAccessible(true); // 调用私有的
		return constructor.newInstance(context);
	}

	/**
	 * 判断是 几张卡或者没卡 (MTK方案 ，数据格式跟qualcomm不一样)
	 *
	 * @param context
	 * @return
	 *         1代表两张sim卡都可用，2代表仅有第一张卡可用（第二张卡移除或者无信号），3代表仅有第二张卡可用（第一张卡移除或者无信号） 4代表两张sim卡都不可用
	 */

	public static int initIsDoubleTelephone(Context context) {
		Log.i("test", "进入检测sim卡状态");
		boolean isDouble = false;
		Object simState_0 = null;
		Object simState_1 = null;
		try {
			Object telManager = getMtkTelManager(context);
			Method simStateMethod = telManager.getClass().getDeclaredMethod("getSimState", int.class);
			// Slots 0 and 1 are queried in turn, and isDouble is set only after both calls return,
			// so a failure on either slot leaves it false.
			simState_0 = simStateMethod.invoke(telManager, 0);
			simState_1 = simStateMethod.invoke(telManager, 1);
			isDouble = true;

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Each state is compared by its string form against "5", the ready value of
		// TelephonyManager. For example, slot 0 "5" and slot 1 "1" gives ONLY_SIM_0_OK (2), and
		// neither being "5" gives TWO_SIM_NOT_OK (4).
		if (isDouble) {
			//5代表有sim卡
			if (simState_0.toString().equals("5") && simState_1.toString().equals("5"))
				return OppoDoubleSimHelper.TWO_SIM_OK;
			else if (!simState_0.toString().equals("5") && simState_1.toString().equals("5"))
				return OppoDoubleSimHelper.ONLY_SIM_1_OK;
			else if (simState_0.toString().equals("5") && !simState_1.toString().equals("5"))
				return OppoDoubleSimHelper.ONLY_SIM_0_OK;
			else
				return OppoDoubleSimHelper.TWO_SIM_NOT_OK;
		} else {
			// A failed reflective path is reported as IS_SINGLE_SIM (5), the same code used for a
			// device with one slot.
			return OppoDoubleSimHelper.IS_SINGLE_SIM;
		}
	}

}
