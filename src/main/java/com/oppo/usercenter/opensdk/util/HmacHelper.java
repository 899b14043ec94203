package com.oppo.usercenter.opensdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class HmacHelper {

	private static final String ALGORITHM = "HmacMD5";

	/**
	 * Lower-case hex of the HMAC-MD5 of the UTF-8 content; "" on any error.
	 */
	public static String signMD5(String content, String key) {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(UcSdkUtil.getUTF8Bytes(key), ALGORITHM));
			return Hex.encodeHexString(mac.doFinal(UcSdkUtil.getUTF8Bytes(content)));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
