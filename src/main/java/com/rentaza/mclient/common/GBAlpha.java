package com.rentaza.mclient.common;

import java.io.UnsupportedEncodingException;

/**
 * 取汉字拼音首字母
 * <p>Each Chinese character of GB2312 level 1 (the common characters, ordered by pinyin) is
 * replaced by the upper-case initial of its pinyin; every other character is kept as it is.
 * Callers lower-case the result before comparing it with the typed keyword.
 */
public class GBAlpha {

	/**
	 * 一级汉字按拼音排序，各首字母第一个汉字的区位码（区号*100+位号）；最后一项是一级汉字的结束位置。
	 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	/** 与上表对应的首字母（没有以i、u、v开头的拼音） */
	private static final char[] FIRST_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 取字符串中每个汉字的拼音首字母，其他字符不变
	 * 
	 * @param str
	 * @return 首字母串
	 */
	public String StringAlpha(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(CharAlpha(str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * 取一个字符的拼音首字母；不是一级汉字时返回字符本身
	 */
	private char CharAlpha(char ch) {
		// ASCII字符直接返回
		if (ch < 128) {
			return ch;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(ch).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return ch;
		}
		// 不能用GB2312表示的字符，编码结果不是两个字节
		if (bytes.length != 2) {
			return ch;
		}
		// 高字节减0xA0为区号，低字节减0xA0为位号
		int area = (bytes[0] & 0xff) - 0xa0;
		int pos = (bytes[1] & 0xff) - 0xa0;
		int code = area * 100 + pos;
		if (code < SEC_POS_VALUE[0] || code >= SEC_POS_VALUE[SEC_POS_VALUE.length - 1]) {
			return ch;
		}
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		return ch;
	}
}
