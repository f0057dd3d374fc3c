// Stand-in for the AMap location SDK's fix: the coordinates of a platform fix, error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {
	private final double latitude;
	private final double longitude;

	AMapLocation(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	// 只由真实定位生成,故总是成功
	public int getErrorCode() {
		return 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
