/*
 * Plays back a vehicle's recorded track on an AMap map. onCreate reads the vehicle id, time range
 * and speed limit from the Intent, plus the server URL and user id from SharedPreferences, then
 * starts a background thread. That thread posts a signed request, parses the answer into parallel
 * coordinate and status lists, and signals the main-thread handlers. handler2 draws the blue
 * polyline with start and end markers, then starts runAble. runAble moves a status icon from point
 * to point until the last point, and onDestroy stops it.
 */
package com.bellatec.jiankong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JianKongGuiJiHuiFangActivity extends Activity{
	private TextView biaotiText;
	private ImageView blackImage;
	private MapView mMapView;
	private AMap mAMap;
	/**
	 * Each point adds one latitude, one longitude and one fscList entry in the same loop pass, so
	 * index i means the same point in all three lists.
	 */
	private List<Double> latList,lngList;
	private String vhcid,startTime,endTime,hei_veo;
	private String fuwuqi_url,guiji_url="MyHistory.do";
	private String uid;
	/**
	 * Holds the drawable resource id chosen for each point, kept as a String and parsed back with
	 * Integer.parseInt when a marker is built.
	 */
	private List<String> imageList;
	private Marker moveMarker;
	/**
	 * Each entry holds [direct, veo, cstate] as strings, in that order; getDianStatusImage reads
	 * them back by position 0, 1 and 2.
	 */
	private List<List<String>> fscList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankongguijihuifang);
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("轨迹回放");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent ii = getIntent();
		vhcid = ii.getStringExtra("vhcid");
		startTime = ii.getStringExtra("starttime");
		endTime = ii.getStringExtra("endtime");
		hei_veo = ii.getStringExtra("hei_veo");
		SharedPreferences sp = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_url = sp.getString("fuwuqi_url", null);
		SharedPreferences sp2 = getSharedPreferences("u", Context.MODE_PRIVATE);
		uid = sp2.getString("u", null);
		mMapView = (MapView)findViewById(R.id.jiankongguijihuifang_mapview);
		// The map view needs this lifecycle call before getMap returns a usable map; onDestroy
		// forwards the matching call.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		latList = new ArrayList<Double>();
		lngList = new ArrayList<Double>();
		imageList = new ArrayList<String>();
		fscList = new ArrayList<List<String>>();
		
		PublicXinXi pp = new PublicXinXi();
		boolean connected = pp.isNetConnected(this);
		// Without a network no request is sent, so the map stays empty.
		if(connected == false){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpGuijiData();
		Toast.makeText(this, "请稍等", Toast.LENGTH_SHORT).show();
	}
	private void httpGuijiData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The server base URL from preferences is joined straight onto "MyHistory.do", so
				// the stored value must end with the path separator.
				String all_url = fuwuqi_url+guiji_url;
				String[] s = Serial.generateSerial();
				String timestamp = s[0];
				String nonce = s[1];
				String token = "YOUR_SIGN_TOKEN";
				// The signature hashes timestamp, token and nonce joined in that order; the server
				// gets timestamp and nonce in clear so it can rebuild the same string.
				String yuanS = timestamp+token+nonce;
				String mmStr = Sha1.sha.sha1(yuanS);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("vhcid", vhcid));
				params.add(new BasicNameValuePair("bt", startTime));
				params.add(new BasicNameValuePair("et", endTime));
				params.add(new BasicNameValuePair("timestamp", timestamp));
				params.add(new BasicNameValuePair("nonce", nonce));
				params.add(new BasicNameValuePair("signature", mmStr));
				
				// Runs on this worker thread, so the blocking post does not hold up the UI;
				// results reach the UI only through handler1 and handler2.
				HttpPostRequest postRe = new HttpPostRequest(JianKongGuiJiHuiFangActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				
				MyLog.e("tag", result);
				try {
					JSONObject obj = new JSONObject(result);
					// A missing or null data field, an answer that is not JSON and no answer at all
					// (result null) show the error toast.
					if(!obj.has("data")||obj.isNull("data")){
						handler1.sendEmptyMessage(1);
						return;
					}
					JSONArray arr = obj.getJSONArray("data");
					for(int i=0;i<arr.length();i++){
						// a point without direction or speed counts as 0, like a missing lat2/lng2
						String direct="0",veo="0",cstate="";
						double lat=0,lng=0,lat2=0,lng2=0;
							JSONObject item = (JSONObject) arr.get(i);
							// a point without coordinates ends the track
							if(item.has("lat")&&!item.isNull("lat")){
								lat = item.getDouble("lat");
							}else{
								break;
							}
							if(item.has("lng")&&!item.isNull("lng")){
								lng = item.getDouble("lng");
							}else{
								break;
							}
							if(item.has("lat2")){
								if(!item.isNull("lat2")){
									lat2 = item.getDouble("lat2");
								}
							}
							if(item.has("lng2")){
								if(!item.isNull("lng2")){
									lng2 = item.getDouble("lng2");
								}
							}
							
							if(item.has("direct")&&!item.isNull("direct")){
								// Numbers are stored as text and parsed back later, so direct 90
								// becomes "90" and veo 35 becomes "35.0".
								direct = item.getInt("direct")+"";
							}
							if(item.has("veo")&&!item.isNull("veo")){
								veo = item.getDouble("veo")+"";
							}
							if(item.has("Cstate")&&!item.isNull("Cstate")){
								cstate = item.getString("Cstate");
							}
							// The point plotted is the sum of the two fields, for example lat 30.1
							// plus lat2 0.005 gives 30.105; a missing lat2 adds 0.
							Double all_lat = lat+lat2;
							latList.add(all_lat);
							Double all_lng = lng+lng2;
							lngList.add(all_lng);
							List<String> ll = new ArrayList<String>();
							ll.add(direct);
							ll.add(veo);
							ll.add(cstate);
							fscList.add(ll);
					}
					// Sent even when the array is empty or the first point lacks coordinates;
					// handler2 then reports that there are no points.
					handler2.sendEmptyMessage(2);
					
				} catch (Exception e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * Created during construction on the main thread, so both handlers run their toasts and map
	 * calls on the UI looper.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(JianKongGuiJiHuiFangActivity.this, "请求数据有误", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler2=new Handler(){
		public void handleMessage(Message msg) {
			// the user has left the screen before the track arrived: nothing to draw or replay
			if(isFinishing()){
				return;
			}
			if(latList.size()==0||lngList.size()==0){
				Toast.makeText(JianKongGuiJiHuiFangActivity.this, "没有轨迹点", Toast.LENGTH_SHORT).show();
				return;
			}
			// One icon per point, computed only now, after the lists are complete, because it
			// needs hei_veo parsed as a number.
			for(int i=0;i<fscList.size();i++){
				imageList.add(getDianStatusImage(i)+"");
			}
			for(int i=0;i<latList.size();i++){
				LatLng ll = new LatLng(latList.get(i), lngList.get(i));
				points.add(ll);
			}
			
			// Zoom is set first and the camera is then centred on the first point; with a single
			// point, the start, end and moving markers all sit on it.
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(12));
			
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get(0)));
			
			mPolyline = mAMap.addPolyline(new PolylineOptions().color(Color.BLUE).addAll(points));
			
			LatLng latlng1 = points.get(0);
            MarkerOptions markerOption1 = new MarkerOptions()
                    .position(latlng1)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
            mAMap.addMarker(markerOption1);
			
			LatLng latlng2 = points.get(points.size()-1);
			MarkerOptions markerOption2 = new MarkerOptions()
                    .position(latlng2)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
            mAMap.addMarker(markerOption2);
			
			// Point 0 is placed here, which is why runCount starts at 1.
			moveMarker = mAMap.addMarker(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(Integer.parseInt(imageList.get(0)))));
			// Integer division spreads the replay over 60000 ms; with 4 points each step waits
			// 15000 ms.
			timeHandler.postDelayed(runAble, 60000/latList.size());
		}
	};
	private Polyline mPolyline;
	
	private List<LatLng> points = new ArrayList<LatLng>();
	
	private final Handler timeHandler = new Handler();
	private int runCount = 1;
	// moves the marker one point further along the track; a full replay takes about a minute
	private Runnable runAble = new Runnable() {
		public void run() {
			// With 4 points the marker moves to points 1, 2 and 3; at runCount 4 nothing is
			// rescheduled.
			if(runCount == latList.size()){
				timeHandler.removeCallbacks(runAble);
			}else{
				// The old marker is removed and a new one added, since each point can need a
				// different icon.
				moveMarker.remove();
				moveMarker = mAMap.addMarker(new MarkerOptions().position(points.get(runCount)).icon(BitmapDescriptorFactory.fromResource(Integer.parseInt(imageList.get(runCount)))));
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get(runCount)));
				timeHandler.postDelayed(this,  60000/latList.size());
				runCount++;
			}
		}
	};
	
	/**
	 * Chooses the icon for point i from its state text, speed and direction, testing "定位无效" before
	 * "反转" before the speed check.
	 */
	private int getDianStatusImage(int i){
		String cstate = fscList.get(i).get(2);
		int fx = Integer.parseInt( fscList.get(i).get(0));
		double sudu = Double.parseDouble(fscList.get(i).get(1));
		double hei_sudu = Double.parseDouble(hei_veo);
		// An empty state string, which is the default when Cstate is missing, gives the offline
		// icon whatever the speed.
		if(cstate == null || cstate.equals("")||cstate.indexOf("不在线")>-1){
			return R.drawable.notonline_b;
		}else{
			// At speed 0 the direction is ignored and only the state text picks the icon.
			if(sudu==0){
				if(cstate.indexOf("定位无效")>-1){
					return R.drawable.orange_stopg_b;
				}else if(cstate.indexOf("反转")>-1){
					return R.drawable.reverse_b;
				}else if(cstate.indexOf("点火")>-1){
					return R.drawable.stopg_b;
				}else{
					return R.drawable.stop_b;
				}
			}else{
				// Direction is binned into eight sectors around 0, 45, …, 315 degrees. For example
				// fx 100 falls in 63 to 117 and uses the 90 icons; with veo 50 above a hei_veo of
				// 40 and no flagged state it returns red_90_b.
				if((fx>=0&&fx<28)||(fx>=333&&fx<=360)){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_0_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_0_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_0_b;
					}else{
						return R.drawable.green_0_b;
					}
				}else if(fx>=28&&fx<63){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_45_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_45_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_45_b;
					}else{
						return R.drawable.green_45_b;
					}
				}else if(fx>=63&&fx<118){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_90_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_90_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_90_b;
					}else{
						return R.drawable.green_90_b;
					}
				}else if(fx>=118&&fx<153){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_135_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_135_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_135_b;
					}else{
						return R.drawable.green_135_b;
					}
				}else if(fx>=153&&fx<208){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_180_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_180_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_180_b;
					}else{
						return R.drawable.green_180_b;
					}
				}else if(fx>=208&&fx<243){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_225_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_225_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_225_b;
					}else{
						return R.drawable.green_225_b;
					}
				}else if(fx>=243&&fx<288){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_270_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_270_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_270_b;
					}else{
						return R.drawable.green_270_b;
					}
				}else if(fx>=288&&fx<333){
					if(cstate.indexOf("定位无效")>-1){
						return R.drawable.orange_315_b;
					}else if(cstate.indexOf("反转")>-1){
						return R.drawable.blue_315_b;
					}else if(sudu>hei_sudu){
						return R.drawable.red_315_b;
					}else{
						return R.drawable.green_315_b;
					}
				}else{
					return R.drawable.notonline_b;
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the replay stops with the screen
		timeHandler.removeCallbacks(runAble);
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

}
