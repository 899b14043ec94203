/*
 * Plain JUnit tests, with no Android runner, of the crypto the request jobs use. RsaCoder.encrypt
 * must split long text across RSA blocks, and RsaCoder.doCheck must accept only a SHA1withRSA
 * signature over the same text. MyCoder's outputs must be repeatable and change with their input,
 * and HmacHelper.signMD5 must match a fixed hex digest.
 */
package com.oppo.usercenter.opensdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.oppo.usercenter.opensdk.util.HmacHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/** The request encryption and signatures the jobs rest on. */
public class SecurityTest {

	/**
	 * A fresh 1024-bit pair for each test; with it each PKCS#1 block is 128 bytes and carries at
	 * most 117 bytes of text.
	 */
	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	@Test
	public void rsaEncryptsTextLongerThanOneBlockWhole() throws Exception {
		KeyPair pair = newKeyPair();
		char[] chars = new char[300];
		Arrays.fill(chars, 'x');
		// 12 + 300 + 2 = 314 bytes, more than two blocks of 117 (234) and within three (351), so
		// three ciphertext blocks are expected.
		String text = "{\"account\":\"" + new String(chars) + "\"}";

		byte[] encrypted = Base64.decodeBase64(
				RsaCoder.encrypt(text, Base64.encodeBase64String(pair.getPublic().getEncoded())));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Decrypts each 128-byte block on its own and joins the plain parts, which gives the text
		// back only if RsaCoder encrypted it block by block, in order.
		for (int offset = 0; offset < encrypted.length; offset += 128) {
			plain.write(cipher.doFinal(encrypted, offset, 128));
		}
		assertEquals(3 * 128, encrypted.length);
		assertEquals(text, new String(plain.toByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	public void rsaSignatureCheck() throws Exception {
		KeyPair pair = newKeyPair();
		String publicKey = Base64.encodeBase64String(pair.getPublic().getEncoded());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(pair.getPrivate());
		signature.update("content".getBytes(StandardCharsets.UTF_8));
		String sign = Base64.encodeBase64String(signature.sign());

		assertTrue(RsaCoder.doCheck("content", sign, publicKey));
		assertFalse(RsaCoder.doCheck("changed", sign, publicKey));
		// A string that is not a Base64 signature must give false rather than an exception.
		assertFalse(RsaCoder.doCheck("content", "not a signature", publicKey));
	}

	@Test
	public void passwordEncryptionDependsOnItsKey() {
		// The same inputs give the same output, and changing the first argument alone changes it,
		// so the number acts as the key.
		assertEquals(MyCoder.encryptPwd("13800138000", "abc123"), MyCoder.encryptPwd("13800138000", "abc123"));
		assertNotEquals(MyCoder.encryptPwd("13800138000", "abc123"), MyCoder.encryptPwd("13900139000", "abc123"));
		assertEquals(MyCoder.encryptCertification("a1"), MyCoder.encryptCertification("a1"));
		assertNotEquals(MyCoder.encryptCertification("a1"), MyCoder.encryptCertification("a2"));
	}

	@Test
	public void hmacMd5OfRfc2104() {
		assertEquals("750c783e6ab0b503eaa86e310a5db738",
				HmacHelper.signMD5("what do ya want for nothing?", "Jefe"));
	}
}
