// Stand-in for the AMap navigation SDK's engine: no routing; it calls back every added listener on
// the main looper: init success once, route success when start and end are real points (failure
// otherwise), and on startNavi one spoken text with the straight-line distance to the end.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private boolean initPosted;
	private NaviLatLng start, end;

	private AMapNavi() {
	}

	public static AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		listeners.add(listener);
		if (!initPosted) {
			initPosted = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
						l.onInitNaviSuccess();
					}
				}
			});
		}
	}

	// 不区分策略
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
			boolean prioritiseHighway, boolean multipleRoute) {
		return 0;
	}

	public void calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		start = from.get(0);
		end = to.get(0);
		final boolean valid = !isZero(start) && !isZero(end);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					if (valid) {
						l.onCalculateRouteSuccess();
					} else {
						// 起点或终点无效
						l.onCalculateRouteFailure(1);
					}
				}
			}
		});
	}

	public void startNavi(final int type) {
		float[] results = new float[1];
		Location.distanceBetween(start.getLatitude(), start.getLongitude(),
				end.getLatitude(), end.getLongitude(), results);
		final String text = "距离目的地约" + Math.round(results[0]) + "米";
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onStartNavi(type);
					l.onGetNavigationText(type, text);
				}
			}
		});
	}

	public void stopNavi() {
		// 没有后台导航,无事可停
	}

	public void destroy() {
		listeners.clear();
		instance = null;
	}

	private static boolean isZero(NaviLatLng p) {
		return p.getLatitude() == 0 && p.getLongitude() == 0;
	}
}
