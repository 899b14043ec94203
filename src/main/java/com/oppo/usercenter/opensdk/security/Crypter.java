/*
 * Encrypts a byte array with AES using the caller's raw key bytes, in one call per message.
 */
package com.oppo.usercenter.opensdk.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-byte key.
 */
public class Crypter {

	private static final String ALGORITHM = "AES";
	/**
	 * ECB with PKCS5 padding rounds the output up to whole 16-byte blocks, e.g. 20 bytes of data
	 * give 32 bytes.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Null on any error.
	 */
	public byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A key length AES does not accept throws here and ends in null.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
