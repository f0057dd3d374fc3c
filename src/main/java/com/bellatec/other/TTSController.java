package com.bellatec.other;

import android.content.Context;

import com.amap.api.navi.AMapNaviListener;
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
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 导航语音播报:作为导航监听,把导航文字交给讯飞语音合成朗读
 */
public class TTSController implements AMapNaviListener {

	private static TTSController ttsController;
	private Context mContext;
	private SpeechSynthesizer mTts;

	private TTSController(Context context) {
		mContext = context;
	}

	public static TTSController getInstance(Context context) {
		if (ttsController == null) {
			ttsController = new TTSController(context);
		}
		return ttsController;
	}

	// 初始化语音合成,参数同MyService.sendVoice
	public void init() {
		mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
		// 设置发音人
		mTts.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音量
		mTts.setParameter("volume", "80");
		// 设置引擎类型为云端
		mTts.setParameter("engine_type", "cloud");
	}

	// 播报导航文字
	@Override
	public void onGetNavigationText(int type, String text) {
		mTts.startSpeaking(text, null);
	}

	// 停止播报
	public void stopSpeaking() {
		mTts.stopSpeaking();
	}

	// 释放语音合成
	public void destroy() {
		mTts.destroy();
	}

	/**
	 * 以下导航回调不需要播报
	 */
	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArriveDestination(NaviStaticInfo info) {

	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo info) {

	}

	@Override
	public void onCalculateRouteSuccess() {

	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onArrivedWayPoint(int index) {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo info) {

	}

	@Override
	public void notifyParallelRoad(int status) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {

	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {

	}

	@Override
	public void showCross(AMapNaviCross cross) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat stat) {

	}
}
