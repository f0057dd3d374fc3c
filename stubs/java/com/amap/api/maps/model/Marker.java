// Stand-in for the AMap map SDK's marker: keeps what its options gave;
// remove() takes it off the map's marker list.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> mapMarkers;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	// 由AMap.addMarker创建,mapMarkers是地图的标记列表
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		mapMarkers.remove(this);
	}

	// 以下为读回用
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
