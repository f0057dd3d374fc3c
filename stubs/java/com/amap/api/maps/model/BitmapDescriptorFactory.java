// Stand-in for the AMap map SDK's image factory: a descriptor that keeps the resource id.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
