/*
 * Gathers device, network, locale and package details as strings or ints for reporting. Most
 * getters wrap their system calls in try/catch and fall back to "0", 0, "" or false when a value
 * is missing or the call throws, and several treat null, "" and the literal "null" as missing
 * through isEmpty. getPlatForm classifies the chipset from the upper-cased hardware name, and
 * getColorOsVersion reads a system property through reflection on android.os.SystemProperties.
 */
package com.oppo.usercenter.opensdk.util;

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

public class SystemInfoHelper {
  

    /**
     * 客户端系统类型
     */
    public static final String SYSTEM_NAME = "Android";
    /**
     * Matches exactly two letters from M and T followed by up to ten letters or digits, e.g.
     * MT1234; since getHardware upper-cases its value, mt1234 matches too, and so do TT or MM
     * prefixes.
     */
    private static final Pattern MTK_PATTERN = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$");
     
    /**
     * Codes returned by getPlatForm, with 0 meaning neither pattern matched.
     */
    public static int STATISTICS_PLATFORM_MTK = 1;
    public static int STATISTICS_PLATFORM_QUALCOMM = 2;
    
    public static int getPlatForm(){
    	try {
			// The missing-value "0" from getHardware is neither QCOM nor two letters long, so it
			// ends in the final return 0.
			if(getHardware().equals("QCOM")){
				return STATISTICS_PLATFORM_QUALCOMM;
			}else if(MTK_PATTERN.matcher(getHardware()).find())
				return STATISTICS_PLATFORM_MTK;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
    }
    
    /*
     * 获取手机厂商(如果为空，取值0)
     */
    public static String getManufacture() {
        try {
            // Brand is checked before manufacturer, so a device whose brand lower-cases to the
            // literal reports Build.BRAND as written; an "unknown" manufacturer otherwise maps to
            // "0".
            if (isEmpty(Build.MANUFACTURER)) {
                return "0";
            }
            //oppo品牌直接上报品牌名
            if (Build.BRAND.toLowerCase().equals("oppo")) {
                return Build.BRAND;
            }
            if (Build.MANUFACTURER.toLowerCase().equals("unknown")) {
                return "0";
            }
            return Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String getModel() {
        try {
            if (isEmpty(Build.MODEL)) {
                return "0";
            }
            return Build.MODEL;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return "0";
    }

    /**
     * Unlike its neighbours this does no isEmpty check, so it can return null, and gives "" only
     * when the call throws, for example a SecurityException without phone-state permission.
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
           e.printStackTrace();
           return "";
        }
    }

    public static int getSDKVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAndroidVersion() {
        try {
            if (isEmpty(Build.VERSION.RELEASE)) {
                return "0";
            }
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Null, empty or "null" device ids become "0", and an exception leaves gsmImei at its last
     * value, which is "0" if getDeviceId itself threw.
     */
    public static String getImei(Context context) {
        String gsmImei = "0";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
             gsmImei = telephonyManager.getDeviceId();
            if (isEmpty(gsmImei)) {
                gsmImei = "0";
                return gsmImei;
            }
             return gsmImei;
        } catch (Exception e) {
        	
        }
        return gsmImei;
    }

    public static String getHardware() {
        try {
            if (isEmpty(Build.HARDWARE)) {
                return "0";
            }
            return Build.HARDWARE.toUpperCase();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return "0";
    }

    /**
     * Formats height before width, e.g. "1920#1080" for a 1080x1920 portrait screen; any failure
     * in the inner block leaves "0".
     */
    public static String getResolution(Context context) {
        String screenSize = "0";
        try {
            try { 
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager manager = ((WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE));
                manager.getDefaultDisplay().getMetrics(dm);
                screenSize = (dm.heightPixels + "#" + dm.widthPixels);
            } catch (Exception e) {

            }

        } catch (Exception e) {
           e.printStackTrace();
        }
        return screenSize;
    }

    /**
     * CN, TW and US get their own tags and every other country falls back to zh-cn, the same
     * mapping as MyCoder.getLanguage.
     */
    public static String getLanguage(Context context) {
        try {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return "zh-cn";
            } else if (Locale.getDefault().getCountry().equals("TW")) {
                return "zh-tw";
            } else if (Locale.getDefault().getCountry().equals("US")) {
                return "en-us";
            } else {
                return "zh-cn";
            }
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
    	TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The line number is read twice; either an empty value or an exception such as a
            // missing permission yields "0".
            if (isEmpty(tm.getLine1Number())) {
                return "0";
            }
            return tm.getLine1Number();
        } catch (Exception e) {
        }
        return "0";
    }

    public static String getOperators(Context context) {
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (isEmpty(tm.getNetworkOperatorName())) {
                return "0";
            }
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * A null WifiManager or WifiInfo throws inside the try, so those cases also yield "0".
     */
    public static String getMacAddress(Context context) {
         WifiInfo info = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
             info = wifi.getConnectionInfo();
            if (isEmpty(info.getMacAddress())) {
                return "0";
            }
            return info.getMacAddress();
        } catch (Exception e) {
        }
        return "0";
    }
    
    /**
     * 判断是否有SIM状态
     * 
     */
    public static boolean checkHasSim(Context context) {
    	try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	  // Only SIM_STATE_READY counts; absent, locked or unknown SIM states return false.
	    	  if(TelephonyManager.SIM_STATE_READY==telephonyManager.getSimState()){
	    		  return true;
	    	  }else{
	    		 return false;
	    	  }
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    
    /**
     * 获取应用OPPO APPCODE
     * 
     * @param context
     * @return
     */
    public static String getAppCode(Context context) {
        // Reads the integer meta-data entry from the app's manifest; with no meta-data the null
        // Bundle throws inside the try and the result is "0", and a missing key also gives 0
        // through Bundle.getInt.
        PackageManager manager = context.getPackageManager();
        int appCode = 0;
        try {
            ApplicationInfo ai = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            appCode = bundle.getInt("OPPO_APPCODE");
        } catch (Exception e) {
             e.printStackTrace();
        }
        return String.valueOf(appCode);
        
    }

	/**
	 * <pre>
	 * 功能描述：
	 * 	查看是否为系统应用，	使用的sharedUserId
	 * 返回参数说明：
	 * true  是
	 * </pre>
	 */
	public static boolean hasSilentInstallPermission(Context context) {
		PackageInfo pkgInfo;
		try {
			// True only when the package's sharedUserId equals the literal ignoring case; a
			// package without a shared user id gives false.
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pkgInfo == null) {
				return false;
			} else {
				String sharedUserId = pkgInfo.sharedUserId;
				return "oppo.uid.nearme".equalsIgnoreCase(sharedUserId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
            return false;
		}
	}
    
    /**
     * 获取调用当前SDK的应用版本名
     * @param context
     * @return
     */
    public static String getApkVersion(Context context)
    {
    	String strVersion = "";
    	try
		{
			// A missing package logs an error and returns ""; otherwise versionName is returned as
			// is and may be null.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			strVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e(context.getPackageName(), "can't get the versionCode and versionName.");
		}
    	return strVersion;
    }
    
    
    /**
     * Also treats the literal string "null" as empty.
     */
    private static boolean isEmpty(String target) {
        if (target == null || "null".equals(target) || "".equals(target)) {
            return true;
        }
        return false;
    }
    
    
    /**
     * An IllegalArgumentException rethrown by getSystemProperties is caught here and mapped to
     * "0".
     */
    public static String getColorOsVersion() {
        try {
            return getSystemProperties("ro.build.version.opporom", "0");
        } catch (Exception e) {
           e.printStackTrace();
        }
        return "0";
    }

    /**
     * Calls the static SystemProperties.get(key, def) by reflection, so the class object passed as
     * the receiver is ignored, and an absent property yields def. Any reflection failure returns
     * def, but an IllegalArgumentException from the lookup or invoke is rethrown to the caller.
     */
    public static String getSystemProperties(String key, String def) throws IllegalArgumentException {
        String ret = def;
        try {
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, String.class};
            Method get = systemPropertiesClass.getMethod("get", paramTypes);
            // Parameters
            Object[] params = {new String(key), new String(def)};
            ret = (String) get.invoke(systemPropertiesClass, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

}
