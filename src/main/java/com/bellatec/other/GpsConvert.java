/*
 * Converts a GCJ-02 coordinate back to WGS-84 in one step: it computes the offset at the given
 * point and subtracts it. Points outside a rough bounding box around China are returned unchanged.
 * Both the output and the unchanged case are stored under "lat" and "lon".
 */
package com.bellatec.other;

/**
 * GPS坐标偏移算法的转换类：火星坐标(GCJ-02)转成GPS坐标(WGS-84)，中国以外的点不转换
 */
public class GpsConvert {
	private static final double pi = 3.14159265358979324;
	/**
	 * a is the Krasovsky ellipsoid's semi-major axis in metres, and ee is its eccentricity
	 * squared.
	 */
	private static final double a = 6378245.0; // 长半轴
	private static final double ee = 0.00669342162296594323; // 扁率

	/**
	 * GCJ-02 转 WGS-84：原坐标减去在该点算出的偏移量，结果放在 "lat" 和 "lon" 下
	 */
	public XJson gcj_decrypt(double lat, double lon) {
		XJson xx = new XJson();
		if (outOfChina(lat, lon)) {
			xx.put2("lat", Double.valueOf(lat));
			xx.put2("lon", Double.valueOf(lon));
			return xx;
		}
		// Both series are evaluated relative to 105°E, 35°N.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Scales the series value into degrees of latitude using the meridional radius of
		// curvature, a(1-ee)/(1-ee·sin²φ)^1.5.
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		// For longitude it uses the prime vertical radius a/√(1-ee·sin²φ) times cos φ, since a
		// degree of longitude shrinks toward the poles.
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		xx.put2("lat", Double.valueOf(lat - dLat));
		xx.put2("lon", Double.valueOf(lon - dLon));
		return xx;
	}

	/**
	 * This is a plain rectangle, so some points near the border but outside China still count as
	 * inside.
	 */
	private boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
