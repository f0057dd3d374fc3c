/*
 * Holds one static list of activities shared across the app, and exitClient finishes each one and
 * then empties the list.
 */
package com.bellatec.other;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放打开过的Activity，退出时全部销毁
 */
public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>();

	// 退出程序：结束集合中所有的Activity并清空集合
	public static void exitClient() {
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
		activityList.clear();
	}
}
