package com.jalriza.doctortree.utils;

/**
 * Decodes text sent Base64-encoded in a response header (UTF-8).
 */
public class Code64 {

	public static String decrypt(String text) {
		if (text == null) {
			return "";
		}
		try {
			return new String(Base64.decode(text), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return text;
		}
	}
}
