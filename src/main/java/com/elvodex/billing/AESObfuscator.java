package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates stored purchase data with AES. The key is derived from the package name and a device
 * key and kept for the process, so that once it is made, new AESObfuscator("", "") uses it again.
 */
public class AESObfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	// Written in front of the plain text, so that text this class did not make is recognised.
	private static final String HEADER = "com.elvodex.billing.AESObfuscator|";
	private static final int IV_LENGTH = 16;
	
	private static SecretKeySpec sKey;
	
	public AESObfuscator(String packageName, String deviceKey) {
		// A key is derived unless one already exists and both arguments are empty; any non-empty
		// argument replaces the existing key.
		if (!isReady() || packageName.length() > 0 || deviceKey.length() > 0) {
			try {
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(
						(packageName + "|" + deviceKey).getBytes(StandardCharsets.UTF_8));
				// SHA-256 gives 32 bytes, and the first 16 form a 128-bit AES key.
				sKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
			} catch (GeneralSecurityException e) {
				throw new RuntimeException("Invalid environment", e);
			}
		}
	}
	
	public static boolean isReady() {
		return sKey != null;
	}
	
	public String obfuscate(String original) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, sKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
			// The output is the IV followed by the cipher text. With the 34-character HEADER,
			// input "abc" is 37 bytes and is padded to 48, so the output is 64 bytes, or 88 Base64
			// characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
	
	public String unobfuscate(String obfuscated) throws ValidationException {
		try {
			byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
			// At least one cipher block must follow the IV; a cipher text that is not a whole
			// number of blocks fails later, in doFinal.
			if (in.length <= IV_LENGTH) {
				throw new ValidationException("Too short: " + obfuscated);
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(in, 0, IV_LENGTH));
			String result = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
			// A wrong key can still give valid padding by chance, and this check rejects what it
			// then produces.
			if (!result.startsWith(HEADER)) {
				throw new ValidationException("Header not found: " + obfuscated);
			}
			return result.substring(HEADER.length());
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		}
	}
}
