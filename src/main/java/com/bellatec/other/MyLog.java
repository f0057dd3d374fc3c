/*
 * Error-level logging gated by the mutable DEBUG flag; a null tag becomes "null".
 */
package com.bellatec.other;

import android.util.Log;

/**
 * 用于打印日志信息的工具类
 */

public class MyLog {

	public static boolean DEBUG = true;// 是否打印日志

	public static void e(String tag, String msg) {
		try {
			if (DEBUG) {
				Log.e(tag + "", msg);
			}
		} catch (Exception e) {
		}
	}
}
