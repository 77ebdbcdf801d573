package com.example.newmic.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names ImageManager's cached files after the MD5 of their url.
 */
public class MD5 {

	/** Lowercase hex MD5 of the string's UTF-8 bytes, 32 characters. */
	public static String hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
