package com.oppo.usercenter.opensdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

public class BitmapHelper {

	/**
	 * Decodes the Base64 image of a verification code; null when it is empty or no image.
	 */
	public static Bitmap getVerifyCode(String base64Image) {
		if (TextUtils.isEmpty(base64Image)) {
			return null;
		}
		try {
			byte[] data = Base64.decode(base64Image, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
