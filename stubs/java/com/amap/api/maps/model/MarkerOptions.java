// Stand-in for the AMap map SDK's marker options: keeps position, icon and title.
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	LatLng getPosition() {
		return position;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}

	String getTitle() {
		return title;
	}
}
