/*
 * Builds the numeric pieces used to sign requests: a timestamp and nonce cut from the millisecond
 * clock, and random digit strings.
 */
package com.bellatec.other;

import java.util.Random;

public class Serial {
	private static char[] codeSequence = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9' };

	/**
	 * 截取当前毫秒数生成时间戳和随机数
	 */
	public static String[] generateSerial() {
		// 现在的毫秒
		String times = System.currentTimeMillis() + "";
		String[] ss = new String[2];
		// For millis 1234567890123 this gives "4567" and "890123": digits 3 to 6, then the rest.
		ss[0] = times.substring(3, 7);
		ss[1] = times.substring(7);
		return ss;
	}

	/**
	 * 生成指定位数的数字字符串
	 */
	public static String generateComSerial(int length) {
		// Returns length random digits; a zero or negative length gives "".
		String s = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			s += (String.valueOf(codeSequence[random
					.nextInt(codeSequence.length)]));
		}
		return s;
	}
}
