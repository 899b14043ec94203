/*
 * Collects device, locale, SIM and app details, with each accessor returning a fixed fallback such
 * as "0", "" or "zh-cn" instead of throwing. getPlatForm reuses a platform value stored in
 * SimManagerPreferenceUtils and calls detectPlatForm only when neither known constant is stored.
 * detectPlatForm reads getHardware and writes any match back to storage. isEmpty is shared by most
 * readers, so null, "" and the literal "null" are all treated as missing.
 */
package com.oppo.telephonemanager.sim;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

class SystemInfoHelper {

	public static final String SYSTEM_NAME = "Android";

	/**
	 * Matches a hardware string made of two characters, each M or T, followed by up to ten letters
	 * or digits, with both ends anchored; "MT6755" and "TM1" match, while "QCOM" or any name with
	 * an underscore does not.
	 */
	private final static Pattern MTK_PATTERN = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$");

	private static int detectPlatForm(Context context) {
		int platform = 0;
		try {
			// getHardware upper-cases its result, so a hardware name in any letter case can equal
			// "QCOM"; a detected platform is stored, so later getPlatForm calls skip detection.
			if (getHardware().equals("QCOM")) {
				platform = SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM;
				SimManagerPreferenceUtils.setMobileFlatForm(context, platform);
				return platform;
			} else if (MTK_PATTERN.matcher(getHardware()).find()) {
				platform = SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK;
				SimManagerPreferenceUtils.setMobileFlatForm(context, platform);
				return platform;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no match, 0 is returned and nothing is stored, so detection runs again on every
		// later getPlatForm call.
		return platform;
	}

	public static int getPlatForm(Context context) {
		try {
			int platform = SimManagerPreferenceUtils.getMobileFlatForm(context);		
			// Only the two known platform constants are accepted from storage; any other stored
			// value, including 0, triggers fresh detection.
			if (platform == SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM
					|| platform == SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK)
				return platform;
			else
				return detectPlatForm(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getManufacture() {
		try {
			if (isEmpty(Build.MANUFACTURER))
				return "0";
			// The brand is checked before the manufacturer, and a match returns Build.BRAND in its
			// own letter case; a null BRAND throws and is caught, giving "0".
			if (Build.BRAND.toLowerCase().equals("oppo"))
				return Build.BRAND;
		    // A manufacturer reported as "unknown" in any letter case is treated as missing.
		    if(Build.MANUFACTURER.toLowerCase().equals("unknown"))
		    	return "0";
			return Build.MANUFACTURER;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static String getModel() {
		try {
			if (isEmpty(Build.MODEL))
				return "0";
			return Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static int getSDKVersion() {
		try {
			return Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取Android OS版本号
	 */
	public static String getAndroidVersion() {
		try {
			if (isEmpty(Build.VERSION.RELEASE))
				return "0";
			return Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	// 获取手机IMEI
	public static String getImei(Context context) {
		String imei = "0";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If getDeviceId throws, the empty catch below leaves the initial "0" as the result.
			imei = telephonyManager.getDeviceId();
			if (SystemInfoHelper.isEmpty(imei))
				return "0";
			return imei;
		} catch (Exception e) {
		}
		return imei;
	}
	public static String getHardware() {
		try {
			if (isEmpty(Build.HARDWARE))
				return "0";
			return Build.HARDWARE.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static String getResolution(Context context) {
		String screenSize = "0";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);

			// Height comes first, joined to the width by '#'; for example, a 1080-wide, 1920-high
			// display gives "1920#1080".
			screenSize = String.valueOf(dm.heightPixels) + "#" + dm.widthPixels;
		} catch (Exception ex) {
		}
		return screenSize;
	}

	public static String getLanguage(Context context) {
		String languageSetting = null;
		try {
			// Only CN, TW and US map to their own tags; every other country, including an empty
			// one, falls back to "zh-cn".
			if (Locale.getDefault().getCountry().equals("CN"))
				languageSetting = "zh-cn";
			else if (Locale.getDefault().getCountry().equals("TW"))
				languageSetting = "zh-tw";
			else if (Locale.getDefault().getCountry().equals("US"))
				languageSetting = "en-us";
			else
				languageSetting = "zh-cn";
			return languageSetting;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "zh-cn";
	}

	public static String getCountry(Context context) {
		try {
			return Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String getLocalPhoneNO(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The number is read twice, and "0" is returned when the first read is empty.
			if (isEmpty(tm.getLine1Number()))
				return "0";
			return tm.getLine1Number();
		} catch (Exception e) {
		}
		return "0";
	}

	public static String getOperators(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// With no operator name the result is "0".
			if (isEmpty(tm.getNetworkOperatorName()))
				return "0";
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
		}
		return "0";
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null Wi-Fi service or connection info throws NullPointerException here, which the
			// catch turns into "0".
			if (isEmpty(info.getMacAddress()))
				return "0";
			return info.getMacAddress();
		} catch (Exception e) {
		}
		return "0";
	}

	/**
	 * 是否检测到sim卡
	 * 
	 * @param context
	 * @return true or false
	 */
	public static boolean checkHasSim(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only the default SIM state is read, so true means that SIM is READY; other slots on
			// a multi-SIM device are not checked.
			if (TelephonyManager.SIM_STATE_READY == telephonyManager
					.getSimState()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getAppCode(final Context context) {
		final PackageManager manager = context.getPackageManager();
		int code = 0;
		try {
			final ApplicationInfo ai = manager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);  
			final Bundle bundle = ai.metaData;
			// Bundle.getInt gives 0 for a missing key, and a null metaData bundle throws and is
			// caught, so both cases yield "0"; otherwise the int is returned as a decimal string.
			code = bundle.getInt("OPPO_APPCODE");
		} catch (Exception e) {
			Log.e("err", "catch exception = " + e.getMessage());
		}
		return code+"";
	}
	
	public static String getApkVersion(Context context) {
		String s_getversionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 64);
			s_getversionName = packInfo.versionName;
			// versionName is returned as stored, so it can be null; only NameNotFoundException is
			// caught, and it gives "".
			return s_getversionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(context.getPackageName(),
					"can't get the versionCode and versionName.");
			return s_getversionName;
		}
	}
	
	private static boolean isEmpty(String str) {
		// The literal "null" counts as empty, so a value produced by turning null into a string is
		// also replaced by the caller's fallback.
		return (str == null || "null".equals(str) || "".equals(str));
	}
	
    public static String getColorOsVersion() {
        String rom_version = "ro.build.version.opporom";
        // Reads a ROM version system property, giving "0" when it is unset or cannot be read.
        return getSystemProperties(rom_version, "0");

    }
    
    /** 
     * 获得系统属性。
     *  
     * @param key 键值。
     * @param defaultValue 当键值不存在或者读取错误时返回该缺省值。
     * @return 当键值不存在或者读取错误时返回缺省值。
     * @throws IllegalArgumentException 读属性异常。  
     */ 
    public static String getSystemProperties(String key, String defaultValue) throws IllegalArgumentException {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Class<?>[] paramTypes= {String.class, String.class};
            // getMethod finds the public static get(String, String); because that method is
            // static, the receiver passed to invoke is not used.
            Method get = c.getMethod("get", paramTypes);
            Object[] params = {new String(key), new String(defaultValue)};
            value = (String)(get.invoke(c, params));
        } catch (IllegalArgumentException iAE) {
            // IllegalArgumentException is rethrown to the caller, while every other failure,
            // including a missing class, yields defaultValue.
            throw iAE;
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
}
