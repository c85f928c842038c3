/*
 * Encodes bytes to Base64 text and decodes it back, using a 128-entry reverse table built once
 * from the alphabet.
 */
package com.jalriza.doctortree.utils;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps an ASCII character to its 6-bit value, or to -1 for any character outside the alphabet,
	 * including '='.
	 */
	private static final int[] INDEX = new int[128];
	static {
		for (int i = 0; i < INDEX.length; i++) {
			INDEX[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			INDEX[ALPHABET[i]] = i;
		}
	}

	public static byte[] encode(byte[] data) {
		int len = data.length;
		// Four output characters for each started group of 3 bytes: 5 input bytes give (5+2)/3*4 =
		// 8.
		byte[] out = new byte[(len + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < len; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < len ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < len ? data[i + 2] & 0xff : 0;
			out[o++] = (byte) ALPHABET[b0 >> 2];
			out[o++] = (byte) ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)];
			// A missing second or third input byte is written as '=' padding; the two bytes "Ma"
			// encode to TWE=.
			out[o++] = (byte) (i + 1 < len ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			out[o++] = (byte) (i + 2 < len ? ALPHABET[b2 & 0x3f] : '=');
		}
		return out;
	}

	/**
	 * Whitespace is skipped.
	 * 
	 * @throws InvalidBase64CharacterException on a character outside the alphabet
	 */
	public static byte[] decode(String text) {
		StringBuilder clean = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				clean.append(c);
			}
		}
		int end = clean.length();
		// Only trailing '=' characters are dropped; an '=' in the middle reaches the index check
		// and throws.
		while (end > 0 && clean.charAt(end - 1) == '=') {
			end--;
		}
		// The size comes from the unpadded length: "TWE" has 3 characters, and 3*3/4 = 2 bytes.
		byte[] out = new byte[end * 3 / 4];
		int buffer = 0;
		int bits = 0;
		int o = 0;
		for (int i = 0; i < end; i++) {
			char c = clean.charAt(i);
			int v = c < 128 ? INDEX[c] : -1;
			if (v < 0) {
				throw new InvalidBase64CharacterException("Invalid Base64 character: " + c);
			}
			// Adds 6 bits per character and emits a byte whenever 8 are available; fewer than 8
			// bits left at the end are padding and are discarded.
			buffer = (buffer << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				if (o < out.length) {
					out[o++] = (byte) (buffer >> bits);
				}
			}
		}
		return out;
	}
}
