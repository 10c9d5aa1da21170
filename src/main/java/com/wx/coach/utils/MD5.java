package com.wx.coach.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 *
 */
public class MD5 {

	/**
	 * The MD5 of the UTF-8 bytes of str as 32 lower-case hex digits; null for null.
	 */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
