/*
 * Computes SHA-1 digests of a string or a file and renders them as 40 lower-case hex characters.
 */
package com.obdarel.usercard.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lower-case hex strings.
 */
public class SHA1Util {

	public static String getStringSha1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The string is hashed as UTF-8, and any failure returns null instead of throwing.
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getFileSha1(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// The file is read in 8 KB chunks, so its size does not matter; read errors propagate
			// to the caller.
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff stops sign extension, so byte -1 gives "ff", and %02x pads 0x0a to
			// "0a".
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
