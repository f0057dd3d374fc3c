/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters, or an empty
 * string on any exception.
 */
package com.bellatec.other;

import java.security.MessageDigest;

/**
 * 请求签名用的SHA-1：字符串按UTF-8取字节，结果为小写十六进制
 */
public class Sha1 {

	public static Sha1 sha = new Sha1();

	public String sha1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// The mask stops negative bytes from sign-extending, and %02x pads each byte, so
				// 0x0a becomes "0a".
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
