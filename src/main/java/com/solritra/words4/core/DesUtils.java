/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.solritra.words4.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class DesUtils {

	/** 字符串的MD5值（32位小写十六进制） */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking treats each byte as unsigned, e.g. -1 becomes "ff" rather than a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
