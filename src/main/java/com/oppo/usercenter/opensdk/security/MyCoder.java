/*
 * Derives a cipher key from keyAttr by taking its MD5 digest, swapping each byte pair and
 * inverting every bit, then encrypts the UTF-8 password with the shared Crypter and Base64-encodes
 * the result as a UTF-8 string. It also Base64-encodes MD5 digests of certification strings and
 * maps the default locale's country to a language tag.
 */
package com.oppo.usercenter.opensdk.security;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class MyCoder {

	private static Crypter sCrypter = new Crypter();

	/**
	 * 加密密码，并进行base64编码
	 */
	public static String encryptPwd(String keyAttr, String password) {
		// 利用md5获取密钥
		byte[] key = DigestUtils.md5(UcSdkUtil.getUTF8Bytes(keyAttr));
		// 先两两交换字节，再逐位取反
		key = swapBytes(key);
		key = reverseBits(key);

		// 加密密码
		byte[] newEnc = sCrypter.encrypt(UcSdkUtil.getUTF8Bytes(password), key);

		// Base64编码数据
		newEnc = Base64.encodeBase64(newEnc);
		return UcSdkUtil.getUTF8String(newEnc);
	}

	public static String encryptCertification(String encryptStr) {
		// 认证串md5后再使用base64编码
		return UcSdkUtil.getUTF8String(Base64.encodeBase64(DigestUtils.md5(encryptStr)));
	}

	/**
	 * Flips every bit in place and returns the same array, e.g. 0x0F becomes 0xF0.
	 */
	public static byte[] reverseBits(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] ^= 0xff;
		}

		return b;
	}

	/**
	 * Swaps bytes 0 and 1, 2 and 3 and so on in place; an odd-length array throws
	 * ArrayIndexOutOfBoundsException at its last index.
	 */
	public static byte[] swapBytes(byte[] b) {
		for (int i = 0; i < b.length; i += 2) {
			byte tmpByte = b[i];
			b[i] = b[i + 1];
			b[i + 1] = tmpByte;
		}
		return b;
	}

	/**
	 * The result depends only on the default locale's country: CN, TW and US get their own tags,
	 * and any other country falls back to zh-cn.
	 */
	public static String getLanguage(String language) {
		if (Locale.getDefault().getCountry().equals("CN")) {
			language = "zh-cn";
		} else if (Locale.getDefault().getCountry().equals("TW")) {
			language = "zh-tw";
		} else if (Locale.getDefault().getCountry().equals("US")) {
			language = "en-us";
		} else {
			language = "zh-cn";
		}
		return language;
	}

}
