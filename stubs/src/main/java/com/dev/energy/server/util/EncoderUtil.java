/* Stand-in for the maker's framework class com.dev.energy.server.util.EncoderUtil (not available). */
package com.dev.energy.server.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncoderUtil {

	private EncoderUtil() {
	}

	/** Re-decodes GB2312 bytes that were read as ISO-8859-1; a text that is already Unicode is kept. */
	public static String GB2312ToUniCode(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return text;
			}
		}
		return new String(text.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("GB2312"));
	}

	/** The stored form of a password: lower-case hex MD5 of its UTF-8 bytes. */
	public static String digest(String password) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5")
					.digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
