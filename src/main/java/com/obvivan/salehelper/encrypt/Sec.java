/*
 * Static helpers that return an empty string on any failure instead of throwing, so a failed call
 * looks like an empty result. DESEncrypt and DESDecrypt build their cipher through cipher(), so
 * text encrypted with a key decrypts with the same key. A key shorter than 8 UTF-8 bytes makes
 * DESKeySpec throw, so the result is "".
 */
package com.obvivan.salehelper.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * 加密：DES(密钥取前 8 字节，结果 Base64)、加盐 PBKDF2(Base64 盐:Base64 摘要)
 */
public class Sec {

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	public static String DESEncrypt(String data, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return 明文；空串或无法解密时为 ""
	 */
	public static String DESDecrypt(String data, String key) {
		if (TextUtils.isEmpty(data)) {
			return "";
		}
		try {
			// Bad Base64, a wrong key and broken padding all reach the catch and return "".
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static String PBKDF2Encrypt(String data) {
		try {
			byte[] salt = new byte[16];
			// A new random salt on each call makes the output differ from call to call for the
			// same input. A stored value can only be checked by hashing again with its own salt.
			new SecureRandom().nextBytes(salt);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 10000 iterations give a 256-bit (32-byte) digest. With the 16-byte salt, the result
			// is 24 Base64 characters, a colon, then 44 more.
			byte[] digest = factory.generateSecret(new PBEKeySpec(data.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
