package org.galbetec.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the key of a media item (and of cache files) from its path or URL: the same text always
 * gives the same GUID, and a GUID is safe as a file name.
 */
public class GUIDGenerator {

	public static String makeGUID(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder guid = new StringBuilder();
			for (byte b : digest) {
				// Two lower-case hex digits per byte: 16 MD5 bytes give 32 characters, and byte -1
				// gives "ff".
				guid.append(String.format("%02x", b & 0xff));
			}
			return guid.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5 and UTF-8, so neither exception occurs in practice.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
