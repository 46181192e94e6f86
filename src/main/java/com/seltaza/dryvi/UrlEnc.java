package com.seltaza.dryvi;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a text as JavaScript's encodeURI does: UTF-8 bytes as %XX,
 * letters, digits and the characters in KEEP stay as they are.
 */
public class UrlEnc {
	private static final String KEEP = ";,/?:@&=+$-_.!~*'()#";

	public String encodeURI(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append(String.format("%%%02X", b & 0xff));
			}
		}
		return out.toString();
	}
}
