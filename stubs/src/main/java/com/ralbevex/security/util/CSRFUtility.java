// Stand-in for the maker's CSRFUtility: turns a sign-on ticket into the X-CSRF-Token header value. Its cipher is not
// rebuilt: the token is the ticket in URL-safe Base64, which the receiving server stand-in can read back.
package com.ralbevex.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CSRFUtility {

	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}
}
