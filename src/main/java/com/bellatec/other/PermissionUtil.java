/*
 * Requests the fine and coarse location, storage write and camera permissions at runtime, but only
 * those not yet granted.
 */
package com.bellatec.other;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0(API 23)以上运行时申请清单中的危险权限，6.0以下什么都不做
 */
public class PermissionUtil {
	private Activity activity;
	private String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };

	public PermissionUtil(Activity activity) {
		this.activity = activity;
	}

	public void applyPermission() {
		// Before API 23, permissions are granted at install and Activity has no
		// checkSelfPermission or requestPermissions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// 只申请还没有授予的权限
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				list.add(permissions[i]);
			}
		}
		if (list.size() > 0) {
			// Request code 1 is what the activity's onRequestPermissionsResult receives. When
			// nothing is missing, no request is made.
			activity.requestPermissions(list.toArray(new String[list.size()]), 1);
		}
	}
}
