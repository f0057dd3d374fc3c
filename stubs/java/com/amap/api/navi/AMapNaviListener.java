// Stand-in for the AMap navigation SDK's listener: exactly the callbacks JianKongDaoHangActivity
// implements, each with an empty default body, so TTSController overrides only the one it uses.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {
	default void onInitNaviFailure() {
	}

	default void onInitNaviSuccess() {
	}

	default void onStartNavi(int type) {
	}

	default void onTrafficStatusUpdate() {
	}

	default void onLocationChange(AMapNaviLocation location) {
	}

	default void onGetNavigationText(int type, String text) {
	}

	default void onEndEmulatorNavi() {
	}

	default void onArriveDestination() {
	}

	default void onArriveDestination(NaviStaticInfo info) {
	}

	default void onArriveDestination(AMapNaviStaticInfo info) {
	}

	default void onCalculateRouteSuccess() {
	}

	default void onCalculateRouteFailure(int errorCode) {
	}

	default void onCalculateMultipleRoutesSuccess(int[] routeIds) {
	}

	default void onReCalculateRouteForTrafficJam() {
	}

	default void onReCalculateRouteForYaw() {
	}

	default void onArrivedWayPoint(int index) {
	}

	default void onGpsOpenStatus(boolean enabled) {
	}

	default void onNaviInfoUpdated(AMapNaviInfo info) {
	}

	default void onNaviInfoUpdate(NaviInfo info) {
	}

	default void notifyParallelRoad(int status) {
	}

	default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
	}

	default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
	}

	default void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
	}

	default void showCross(AMapNaviCross cross) {
	}

	default void hideCross() {
	}

	default void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
	}

	default void hideLaneInfo() {
	}

	default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
	}

	default void updateAimlessModeStatistics(AimLessModeStat stat) {
	}
}
