// Stand-in for the AMap location SDK's client: hands on to Android's LocationManager (GPS
// provider); each platform fix reaches the listener as an AMapLocation, no fix means no callback.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager locationManager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				// Each fix reaches the listener with error code 0. The AMap SDK also calls the
				// listener when a fix fails, with a non-zero error code; this stub never does.
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
				platformListener, Looper.getMainLooper());
	}

	public void stopLocation() {
		locationManager.removeUpdates(platformListener);
	}

	public AMapLocation getLastKnownLocation() {
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return last == null ? null : new AMapLocation(last);
	}
}
