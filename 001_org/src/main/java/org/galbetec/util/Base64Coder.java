package org.galbetec.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 decoding of text, as HTTP basic authentication sends it.
 */
public class Base64Coder {

	/**
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static String decode(String b64, String charset) throws UnsupportedEncodingException {
		// Trimmed first because the basic decoder rejects whitespace, such as a header value may
		// carry.
		return new String(Base64.getDecoder().decode(b64.trim()), charset);
	}
}
