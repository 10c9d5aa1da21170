/*
 * Prints a string to standard output in pieces of at most length characters: abcdefg with length 3
 * prints abc, def and g; null prints nothing.
 */
package com.wx.coach.utils;

public class Utils {
	/**
	 * 拆分变字符串，打印输出
	 * 
	 * @param str
	 */
	public static void systemoutSplitString(String str, int length) {
		if (str == null) return;

		if (str.length() > length) {
			while (true) {
				System.out.println(str.substring(0, length));
				str = str.substring(length);
				if (str.length() <= length) {
					break;
				}
			}
			System.out.println(str);
		} else {
			System.out.println(str);
		}
	}
}
