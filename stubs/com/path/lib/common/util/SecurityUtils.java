// Stand-in for the maker's common library (com.path.lib), which no registry serves: only what this project calls.
package com.path.lib.common.util;

import com.path.lib.common.exception.BaseException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (GCM, a random IV before the cipher text) with the key given as text of 16, 24 or 32 bytes;
 * the result is Base64 text.
 */
public class SecurityUtils {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encryptAES(String key, String text) throws BaseException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (Exception e) {
			throw new BaseException("AES encryption failed", e);
		}
	}

	public static String decryptAES(String key, String text) throws BaseException {
		try {
			byte[] data = Base64.getDecoder().decode(text);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BaseException("AES decryption failed", e);
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}
}
