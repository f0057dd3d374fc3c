// Stand-in for the AMap location SDK's options: mode and interval between fixes.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private long interval = 2000;

	// 只有一种模式,都走GPS
	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	long getInterval() {
		return interval;
	}
}
