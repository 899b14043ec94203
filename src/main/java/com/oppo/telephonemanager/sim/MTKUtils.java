/*
 * Sends SMS, reads per-slot SIM data and decodes incoming SMS PDUs on dual-slot devices by calling
 * hidden telephony methods through reflection. The BySDK entry points check Build.VERSION.SDK_INT
 * and send KITKAT and later to MTK4_4Utils. Older levels use the Gemini-suffixed methods here,
 * found on TelephonyManager or GeminiSmsManager. Reflective failures are logged and mapped to
 * false, null, -1 or IS_SINGLE_SIM. getSmsMessage turns the "pdus" extra of a received-SMS intent
 * into SmsMessage objects, falling back to the internal GSM and CDMA classes when the public path
 * fails.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Package-private, so callers outside this package go through OppoDoubleSimHelper.
 */
class MTKUtils {

	private MTKUtils() {
	}

	/**
	 * 发送消息
	 *
	 * @param slot
	 * @param destinationAddress
	 * @param scAddress
	 * @param text
	 * @param sentIntent
	 * @param deliveryIntent
	 * @return
	 */
	public static boolean sendTextMessageBySDK(int slot, String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		// KITKAT is API level 19. At or above it, sending goes through the SmsManagerEx object in
		// MTK4_4Utils; below it, through the static Gemini method in this class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return MTK4_4Utils.sendTextMessage(slot, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		} else {
			return sendTextMessage(slot, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		}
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
		boolean result = false;
		Log.i("test", "使用MTK双卡方案发送message---");
		Class smsMgr = null;
		try {
			// sendTextMessageGemini is invoked with a null receiver, so it must be static. Here
			// the slot is the fourth parameter.
			smsMgr = Class.forName("android.telephony.gemini.GeminiSmsManager");
			Class[] clsArgArray = new Class[6];
			clsArgArray[0] = String.class;
			clsArgArray[1] = String.class;
			clsArgArray[2] = String.class;
			clsArgArray[3] = int.class;
			clsArgArray[4] = Class.forName("android.app.PendingIntent");
			clsArgArray[5] = Class.forName("android.app.PendingIntent");
			Method method = smsMgr.getDeclaredMethod("sendTextMessageGemini", clsArgArray);
			Object[] args = new Object[6];
			args[0] = destinationAddress;
			args[1] = scAddress;
			args[2] = text;
			args[3] = slot;
			args[4] = sentIntent;
			args[5] = deliveryIntent;
			Log.i("test", "反射调用发送短信----");
			method.invoke(null, args);
			// As in MTK4_4Utils, true means only that invoke returned without throwing.
			result = true;
			Log.i("test", "使用MTK双卡方案发送message---完毕");
		} catch (ClassNotFoundException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取手机号
	 *
	 * @param context
	 * @param which
	 *            0为卡一权限，1 为卡二权限
	 * @return
	 */
	public static String getLine1Number(Context context, int which) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method method = null;
		try {
			// getMethod also finds inherited public methods. If the method is missing, method
			// stays null, the invoke step is skipped, and the method returns null.
			method = TelephonyManager.class.getMethod("getLine1NumberGemini", int.class);
		} catch (NoSuchMethodException e1) {
			Log.e("err", "catch exception = " + e1.getMessage());
		}
		Object line1Number = null;
		try {
			if (method != null) {
				line1Number = method.invoke(tm, which);
			}
		} catch (IllegalArgumentException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		} catch (IllegalAccessException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		} catch (InvocationTargetException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		}
		Log.i("test", "line1Number:" + (line1Number == null ? "" : line1Number.toString()));
		// A non-String result is turned into text with toString, and null stays null.
		return line1Number == null ? null : line1Number.toString();
	}

	/**
	 * 获取ICCID码
	 *
	 * @param context
	 * @param which
	 *            0为卡一权限，1 为卡二权限
	 * @return
	 */
	public static String getSimSerialNumber(Context context, int which) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method method = null;
		try {
			// Follows the same lookup-then-invoke pattern as getLine1Number against
			// getSimSerialNumberGemini, so any failure yields null.
			method = TelephonyManager.class.getMethod("getSimSerialNumberGemini", int.class);
		} catch (NoSuchMethodException e1) {
			Log.e("err", "catch exception = " + e1.getMessage());
		}
		Object iccid = null;
		try {
			if (method != null) {
				iccid = method.invoke(tm, which);
			}
		} catch (IllegalArgumentException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		} catch (IllegalAccessException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		} catch (InvocationTargetException e2) {
			Log.e("err", "catch exception = " + e2.getMessage());
		}
		Log.i("test", "iccid:" + (iccid == null ? "" : iccid.toString()));
		return iccid == null ? null : iccid.toString();
	}

	/**
	 * 获取IMSI
	 *
	 * @param context
	 * @param which
	 * @return
	 */
	public static String getSubscriberIdBySDK(Context context, int which) {
		// Routes the same way as sendTextMessageBySDK: KITKAT and later read the IMSI through
		// TelephonyManagerEx, and older levels through getSubscriberIdGemini.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return MTK4_4Utils.getSubscriberId(context, which);
		} else {
			return getSubscriberId(context,which);
		}

	}

	/**
	 * 获取IMSI
	 *
	 * @param context
	 * @param which
	 *            0为卡一权限，1 为卡二权限
	 * @return
	 */
	public static String getSubscriberId(Context context, int which) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method method = null;
		try {
			method = TelephonyManager.class.getMethod("getSubscriberIdGemini", int.class);
			// Unlike its neighbours, lookup and invoke share one try, and the result is cast
			// straight to String.
			return (String) method.invoke(tm, which);
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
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
		Method simStateMethod = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			simStateMethod = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		}
		Object simState = null;
		try {
			if (simStateMethod != null) {
				simState = simStateMethod.invoke(tm, simid);
			}
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		}
		// A missing method or a failed invoke leaves simState null, so "-1" is parsed and -1 is
		// returned. Otherwise the string form is parsed, for example Integer 5 gives "5" and then
		// 5.
		return Integer.valueOf(simState == null ? "-1" : simState.toString());
	}

	/**
	 * 判断是 几张卡或者没卡 (MTK方案 ，数据格式跟qualcomm不一样)
	 *
	 * @param context
	 * @return
	 *         1代表两卡都可用，2代表仅第一张卡可用，3代表仅第二张卡可用，4代表两张卡都不可用
	 * 		   5 代表仅有卡一，或者设备仅有一张卡槽
	 */
	public static int initIsDoubleTelephoneBySDK(Context context) {
		// Returns one of the OppoDoubleSimHelper codes 1 to 5, chosen by SDK level as in the other
		// BySDK methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return MTK4_4Utils.initIsDoubleTelephone(context);
		}
		return initIsDoubleTelephone(context);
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
		Method simStateMethod = null;
		Object simState_0 = null;
		Object simState_1 = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {

			simStateMethod = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
			simState_0 = simStateMethod.invoke(tm, 0);
			simState_1 = simStateMethod.invoke(tm, 1);
			// isDouble becomes true only after both slot queries have returned.
			isDouble = true;
			Log.i("test", "simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());
		} catch (SecurityException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err", "catch exception = " + e.getMessage());
		} catch (Exception e) {
			Log.e("err", "catch exception = " + e.getMessage());
		}

		// The comparison matches the one in MTK4_4Utils. For example, slot 0 "1" and slot 1 "5"
		// gives ONLY_SIM_1_OK (3).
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
			//没有安装双sim卡的sdk，那么当做是单sim卡处理
			return OppoDoubleSimHelper.IS_SINGLE_SIM;
		}
	}

	/**
	 * 根据平台返回短信对象
	 *
	 * @param intent
	 * @return
	 */
	public static SmsMessage[] getSmsMessage(Intent intent) {

		// Returns null when the intent has no "pdus" extra or an empty one. Otherwise it returns
		// an array sized to the PDU count, where an entry stays null if no decoder could parse
		// that PDU.
		SmsMessage[] msgs = null;
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

		int len = 0;
		if (pdus != null && (len = pdus.length) > 0) {
			msgs = new SmsMessage[len];

			try {
				for (int i = 0; i < len; i++) {

					SmsMessage msg = null;
					// The "from" extra picks the first decoder. "GSM" or "CDMA" selects that
					// internal class through reflection; any other value, or none, uses the public
					// SmsMessage.createFromPdu.
					if ("GSM".equals(intent.getStringExtra("from"))) {
						msg = createFromPduGsm((byte[]) pdus[i]);
					} else if ("CDMA".equals(intent.getStringExtra("from"))) {
						msg = createFromPduCdma((byte[]) pdus[i]);
					} else {
						msg = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					// When the first decoder yields null, GSM and then CDMA are tried in that
					// order.
					if (msg == null) {
						msg = createFromPduGsm((byte[]) pdus[i]);
						if (msg == null) {
							msg = createFromPduCdma((byte[]) pdus[i]);
						}
					}
					if (msg != null) {
						msgs[i] = msg;
					}

				}
			} catch (Exception e) {
				Log.e("err", "catch exception = " + e.getMessage());
				// 用反射获取对象
				msgs = getSmsMessageByReflect(intent);
			} catch (Error er) {
				er.printStackTrace();
				// 用反射获取对象
				msgs = getSmsMessageByReflect(intent);
			}
		}
		return msgs;
	}

	/**
	 * Decodes using only the internal classes, GSM first and then CDMA for each PDU. A checked
	 * reflection failure ends the loop early, leaving later entries null, and the partly filled
	 * array is still returned.
	 */
	private static SmsMessage[] getSmsMessageByReflect(Intent intent) {
		SmsMessage[] msgs = null;
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

		int len = 0;
		if (pdus != null && (len = pdus.length) > 0) {
			msgs = new SmsMessage[len];

			try {
				for (int i = 0; i < len; i++) {

					SmsMessage msg = createFromPduGsm((byte[]) pdus[i]);
					if (msg == null) {
						msg = createFromPduCdma((byte[]) pdus[i]);
					}
					if (msg != null) {
						msgs[i] = msg;
					}
				}
			} catch (SecurityException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (NoSuchMethodException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			} catch (InstantiationException e) {
				Log.e("err", "catch exception = " + e.getMessage());
			}
		}
		return msgs;
	}

	/**
	 * Both thin wrappers only name the internal GSM or CDMA SmsMessage class, and every reflection
	 * exception passes up to the caller.
	 */
	private static SmsMessage createFromPduGsm(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

		return createFromPdu(pdu, "com.android.internal.telephony.gsm.SmsMessage");
	}

	private static SmsMessage createFromPduCdma(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

		return createFromPdu(pdu, "com.android.internal.telephony.cdma.SmsMessage");
	}

	private static SmsMessage createFromPdu(byte[] pdu, String className) throws ClassNotFoundException, SecurityException,
			NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// Loads the class by name and calls its createFromPdu(byte[]) on a new instance.
		// newInstance needs an accessible no-argument constructor on that class.
		Class cls = Class.forName(className);
		Method m = cls.getMethod("createFromPdu", byte[].class);
		Object object = m.invoke(cls.newInstance(), new Object[] { pdu });
		// A non-null result is wrapped through the non-public SmsMessage constructor that takes an
		// SmsMessageBase. A null result returns null so the caller can try the next format.
		if (object != null) {
			Constructor c = SmsMessage.class.getDeclaredConstructor(Class.forName("com.android.internal.telephony.SmsMessageBase"));
			c.setAccessible(true);
			return (SmsMessage) c.newInstance(object);
		}
		return null;
	}
}
