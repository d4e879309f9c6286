/*
 * Decodes Base64 text with Android's default decoder and turns its IllegalArgumentException into
 * the checked Base64DecoderException.
 */
package com.dravitia.core.util;

import android.util.Base64;

public class Base64Util {

	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			return Base64.decode(source, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
