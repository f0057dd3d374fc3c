// Stand-in for the AMap map SDK's marker image: remembers the drawable resource id, decodes nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
