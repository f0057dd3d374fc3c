/*
 * Runs turn-by-turn driving navigation between two points passed in the launching Intent, using
 * the AMap navigation SDK with spoken prompts. onCreate only builds one-point start and end lists
 * and registers this activity and the TTSController as navigation listeners. The route is
 * requested later, once the SDK calls onInitNaviSuccess, and navigation starts from
 * onCalculateRouteSuccess. Lifecycle calls are forwarded to the AMapNaviView, and onDestroy stops
 * navigation and releases the SDK and speech objects.
 */
package com.bellatec.jiankong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.TTSController;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

public class JianKongDaoHangActivity extends Activity implements
		AMapNaviListener {
	// 地图导航
	private AMapNaviView mAMapNaviView;
	/**
	 * Obtained through AMapNavi.getInstance with the application context and destroyed in
	 * onDestroy.
	 */
	private AMapNavi mAMapNavi;
	// 起点和终点经纬度
	private double start_lat, start_lng, end_lat, end_lng;

	// 起点和终点
	private List<NaviLatLng> mStartList, mEndList;
	// 语音
	private TTSController mTTs;
	private TextView biaotiText;
	private ImageView blackImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankongdaohang);
		// 加入销毁集合
		CloseActivityClass.activityList.add(this);
		// 获取启动导航页面传来的数据
		Intent intent = getIntent();
		// 起点和终点经纬度
		start_lat = intent.getDoubleExtra("startLat", 0.0D);
		// A missing extra defaults to 0.0, so an absent coordinate puts that point at latitude or
		// longitude zero rather than failing.
		start_lng = intent.getDoubleExtra("startLng", 0.0D);
		end_lat = intent.getDoubleExtra("endLat", 0.0D);
		end_lng = intent.getDoubleExtra("endLng", 0.0D);
		// 初始化标题
		initBiaoTi();
		// 初始化起点结束点集合
		mStartList = new ArrayList<NaviLatLng>();
		mEndList = new ArrayList<NaviLatLng>();
		// Each list holds exactly one point, which is what calculateDriveRoute receives later.
		mStartList.add(new NaviLatLng(start_lat, start_lng));
		mEndList.add(new NaviLatLng(end_lat, end_lng));

		// 导航布局
		mAMapNaviView = (AMapNaviView) findViewById(R.id.jiankongdaohang_naviview);
		// The navigation view needs the saved state here and every lifecycle call forwarded to it,
		// as onResume, onPause and onDestroy do below.
		mAMapNaviView.onCreate(savedInstanceState);
		// 初始化语音
		mTTs = TTSController.getInstance(getApplicationContext());
		mTTs.init();
		// 初始化导航mAMapNavi
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		// Both listeners are registered, so initialization and route events reach this activity
		// and also reach the TTSController directly, without passing through the empty callbacks
		// below.
		mAMapNavi.addAMapNaviListener(this);
		mAMapNavi.addAMapNaviListener(mTTs);
		Toast.makeText(this, "请稍等", Toast.LENGTH_SHORT).show();
	}

	// 标题
	private void initBiaoTi() {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("实时导航");

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
		// Stops any prompt being spoken when the screen leaves the foreground.
		mTTs.stopSpeaking();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		// Navigation is stopped before the shared AMapNavi instance is destroyed, and the speech
		// controller is released last.
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
		mTTs.destroy();
	}

	@Override
	public void onInitNaviFailure() {
		Toast.makeText(this, "初始化navi失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onInitNaviSuccess() {
		// Stays 0 if strategyConvert throws, so the route is still calculated with that default
		// strategy value.
		int strategy = 0;
		try {
			strategy = this.mAMapNavi.strategyConvert(true, true, false, false, false);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The null argument means no waypoints; the result arrives in onCalculateRouteSuccess or
		// onCalculateRouteFailure.
		mAMapNavi.calculateDriveRoute(mStartList, mEndList, null, strategy);

	}

	@Override
	public void onStartNavi(int type) {
		Toast.makeText(this, "开始导航", Toast.LENGTH_SHORT).show();
	}

	/**
	 * This callback and the ones after it, apart from the route result handlers, have empty
	 * bodies; they exist because AMapNaviListener declares them.
	 */
	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onCalculateRouteSuccess() {
		Toast.makeText(this, "算路成功", Toast.LENGTH_SHORT).show();
		// Navigation begins only after a route succeeds; a failed calculation just shows a toast
		// and nothing retries.
		mAMapNavi.startNavi(1);

	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		Toast.makeText(this, "算路失败", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void notifyParallelRoad(int status) {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfo) {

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
	@Deprecated
	public void onArriveDestination(NaviStaticInfo arg0) {

	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] arg0) {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo arg0) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat arg0) {

	}

	/**
	 * Empty like the other status callbacks, so GPS on/off changes produce no message here.
	 */
	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

}
