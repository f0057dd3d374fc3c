// Stand-in for the AMap map SDK's polyline options: keeps colour and points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng ll : latLngs) {
			points.add(ll);
		}
		return this;
	}

	List<LatLng> getPoints() {
		return points;
	}

	int getColor() {
		return color;
	}
}
