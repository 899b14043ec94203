package com.oppo.usercenter.opensdk.security;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA with the server's Base64 X.509 public key: encrypts requests and checks reply signatures.
 */
public class RsaCoder {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	/** PKCS#1 v1.5 padding takes 11 bytes of each block */
	private static final int PADDING_LENGTH = 11;

	private static RSAPublicKey getPublicKey(String base64PublicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decodeBase64(base64PublicKey));
		PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec);
		return (RSAPublicKey) key;
	}

	/**
	 * Encrypts the UTF-8 text in as many blocks as the key allows and Base64-encodes them
	 * together. Null on any error.
	 */
	public static String encrypt(String data, String base64PublicKey) {
		try {
			RSAPublicKey key = getPublicKey(base64PublicKey);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockLength = (key.getModulus().bitLength() + 7) / 8 - PADDING_LENGTH;
			byte[] bytes = UcSdkUtil.getUTF8Bytes(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < bytes.length; offset += blockLength) {
				out.write(cipher.doFinal(bytes, offset, Math.min(blockLength, bytes.length - offset)));
			}
			return UcSdkUtil.getUTF8String(Base64.encodeBase64(out.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks the Base64 signature of the UTF-8 content. False on any error.
	 */
	public static boolean doCheck(String content, String sign, String base64PublicKey) {
		try {
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(getPublicKey(base64PublicKey));
			signature.update(UcSdkUtil.getUTF8Bytes(content));
			return signature.verify(Base64.decodeBase64(sign));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
