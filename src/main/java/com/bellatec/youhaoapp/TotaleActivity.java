/*
 * Main screen after sign-in: four tab labels switch between a summary list, a vehicle map, a
 * report list and a settings panel, and showTab keeps exactly one content view visible. onCreate
 * wires the views and then starts two worker-thread POSTs to MyHome.do. Their JSON comes back
 * through shouye_handler and che_handler on the UI thread, which fill shouyeList and the map
 * markers. cheArr, markerList and xuanzeChe are shared state: a marker's index in markerList is
 * its vehicle's index in cheArr, and the totale_guiji and totale_daohang buttons read xuanzeChe.
 */
package com.bellatec.youhaoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bellatec.baseadapter.ShouYeBaseAdapter;
import com.bellatec.baseadapter.TongJiBaseAdapter;
import com.bellatec.gengduo.GengDuoGuZhangBaoXiuActivity;
import com.bellatec.gengduo.GengDuoShiShiBaoJingActivity;
import com.bellatec.jiankong.JianKongDaoHangActivity;
import com.bellatec.jiankong.JianKongGuiJiTimeActivity;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyService;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.shouye.ShouYeCheZuActivity;
import com.bellatec.tongji.TongJiBaoBiaoActivity;
import com.bellatec.tongji.TongJiLiXianZaiYongCheBaoBiaoActivity;
import com.bellatec.tongji.TongJiRanYouKaoHeBaoBiaoActivity;
import com.bellatec.tongji.TongJiXuanZeCheLiangActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆后的主界面:底部四个标签 首页、监控、统计、更多,同一时间只显示一个内容
 */
public class TotaleActivity extends Activity implements View.OnClickListener {
	private TextView biaotiText, rightText, text_xiaoxi, text_panel;
	/**
	 * tabArr[i] and neirongArr[i] pair up by index, and showTab walks both with the same index.
	 */
	private TextView[] tabArr;
	private View[] neirongArr;
	private List<String> shouyeList;// 首页的16个数字,顺序同ShouYeBaseAdapter
	/**
	 * Server keys for the 16 summary values, in the same order as shouyeList, so shouye_handler
	 * copies the value under keyArr[i] into slot i.
	 */
	private String[] keyArr = { "total", "licheng", "zx", "bzx", "xs", "tc", "cstc", "cs", "add", "leak",
			"dbyc", "oil", "超速报警", "ACC", "OIL_sensor", "断电报警" };
	private ShouYeBaseAdapter shouyeAdapter;
	private MapView mapView;
	private AMap aMap;
	private LinearLayout panelLinear;
	private JSONArray cheArr;// 监控的车辆列表
	/**
	 * Parallel to cheArr: marker i stands for vehicle i, and che_handler rebuilds both together.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	private JSONObject xuanzeChe;// 选中的车辆
	/**
	 * xuanZeChePai clears this after one attempt, whether or not a plate matched.
	 */
	private String daiXuanCphm;// 车辆列表未到时要选中的车牌
	/**
	 * Kept across startActivityForResult so that onActivityResult knows which report to open.
	 */
	private String tongjiTitle;// 统计中点击的报表名称
	private AMapLocationClient locationClient;
	/**
	 * Read only once, in onCreate, so a server saved later is used only after this screen is
	 * created again.
	 */
	private String fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.totale);
		// The static reference lets other code reach this instance through GongGongClass.totalAc.
		GongGongClass.totalAc = this;
		CloseActivityClass.activityList.add(this);
		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", null);
		// The service starts only when the launching intent carries biaozhi "denglu"; other
		// launches of this screen skip it.
		if ("denglu".equals(getIntent().getStringExtra("biaozhi"))) {
			startService(new Intent(this, MyService.class));
		}

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		findViewById(R.id.biaoti_titleblack_image).setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);
		tabArr = new TextView[] { (TextView) findViewById(R.id.totale_tab_shouye),
				(TextView) findViewById(R.id.totale_tab_jiankong), (TextView) findViewById(R.id.totale_tab_tongji),
				(TextView) findViewById(R.id.totale_tab_gengduo) };
		neirongArr = new View[] { findViewById(R.id.totale_shouye_listview), findViewById(R.id.totale_jiankong),
				findViewById(R.id.totale_tongji_listview), findViewById(R.id.totale_gengduo) };
		for (TextView tab : tabArr) {
			tab.setOnClickListener(this);
		}

		// 首页
		shouyeList = new ArrayList<String>();
		// Sixteen "0" placeholders give the adapter one row per value before the first count reply
		// arrives, and let shouye_handler set values by index.
		for (int i = 0; i < 16; i++) {
			shouyeList.add("0");
		}
		ListView shouyeListView = (ListView) findViewById(R.id.totale_shouye_listview);
		shouyeAdapter = new ShouYeBaseAdapter(this, shouyeList);
		shouyeListView.setAdapter(shouyeAdapter);
		shouyeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first row opens a screen; taps on the other 15 rows do nothing.
				if (position == 0) {// 车辆总数
					startActivity(new Intent(TotaleActivity.this, ShouYeCheZuActivity.class));
				}
			}
		});

		// 监控
		mapView = (MapView) findViewById(R.id.totale_mapview);
		// MapView needs the activity lifecycle forwarded to it; onResume, onPause and onDestroy
		// below forward the rest.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// indexOf gives -1 for a marker not in markerList, which xuanZeChe ignores;
				// returning true consumes the click.
				xuanZeChe(markerList.indexOf(marker));
				return true;
			}
		});
		panelLinear = (LinearLayout) findViewById(R.id.totale_panel);
		text_panel = (TextView) findViewById(R.id.totale_panel_text);
		findViewById(R.id.totale_guiji).setOnClickListener(this);
		findViewById(R.id.totale_daohang).setOnClickListener(this);
		locationClient = new AMapLocationClient(getApplicationContext());
		// Started here so that getLastKnownLocation may already have a fix when totale_daohang is
		// pressed; onDestroy stops it.
		locationClient.startLocation();

		// 统计
		ListView tongjiListView = (ListView) findViewById(R.id.totale_tongji_listview);
		tongjiListView.setAdapter(new TongJiBaseAdapter(this));
		tongjiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's item is used as the report title, so the adapter's items must be
				// Strings.
				tongJiClick(position, (String) parent.getItemAtPosition(position));
			}
		});

		// 更多
		text_xiaoxi = (TextView) findViewById(R.id.totale_xiaoxi);
		text_xiaoxi.setOnClickListener(this);
		findViewById(R.id.totale_guzhang).setOnClickListener(this);
		findViewById(R.id.totale_tuichu).setOnClickListener(this);

		// The summary tab is shown first; the two requests run in parallel and may finish in
		// either order.
		showTab(0);
		httpShouYeData();
		httpCheData();
	}

	// 显示第index个标签的内容,选中的标签文字用tabbar_color
	private void showTab(int index) {
		String[] biaotiArr = { "首页", "监控", "统计", "更多" };
		biaotiText.setText(biaotiArr[index]);
		// The refresh label reloads only summary data, so it is hidden on the other three tabs.
		rightText.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < tabArr.length; i++) {
			tabArr[i].setTextColor(getResources().getColor(i == index ? R.color.tabbar_color : R.color.tabbar_huisecolor));
			neirongArr[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.totale_tab_shouye:
			showTab(0);
			break;
		case R.id.totale_tab_jiankong:
			showTab(1);
			break;
		case R.id.totale_tab_tongji:
			showTab(2);
			break;
		case R.id.totale_tab_gengduo:
			showTab(3);
			// The unread label is rebuilt each time this tab opens; for example msg_new true with
			// msg_count 35 shows 消息(35).
			text_xiaoxi.setText(MyApplication.msg_new ? "消息(" + MyApplication.msg_count + ")" : "消息");
			break;
		case R.id.biaoti_title_right:
			// Refresh reloads only the summary counts and leaves the vehicle map as it is.
			httpShouYeData();
			break;
		case R.id.totale_guiji:
			Intent intent_guiji = new Intent(this, JianKongGuiJiTimeActivity.class);
			// xuanzeChe is assigned only in xuanZeChe, so this case expects a vehicle to have been
			// picked first.
			intent_guiji.putExtra("vhcid", xuanzeChe.optString("id"));
			intent_guiji.putExtra("hei_veo", xuanzeChe.optString("heiveo"));
			startActivity(intent_guiji);
			break;
		case R.id.totale_daohang:
			// The route starts at the device's last known fix; without one the user gets a toast
			// and nothing opens.
			AMapLocation location = locationClient.getLastKnownLocation();
			if (location == null) {
				Toast.makeText(this, "未获取到当前位置", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_daohang = new Intent(this, JianKongDaoHangActivity.class);
			intent_daohang.putExtra("startLat", location.getLatitude());
			intent_daohang.putExtra("startLng", location.getLongitude());
			intent_daohang.putExtra("endLat", xuanzeChe.optDouble("lat"));
			intent_daohang.putExtra("endLng", xuanzeChe.optDouble("lng"));
			startActivity(intent_daohang);
			break;
		case R.id.totale_xiaoxi:
			startActivity(new Intent(this, GengDuoShiShiBaoJingActivity.class));
			break;
		case R.id.totale_guzhang:
			startActivity(new Intent(this, GengDuoGuZhangBaoXiuActivity.class));
			break;
		case R.id.totale_tuichu:
			CloseActivityClass.exitClient();
			break;
		default:
			break;
		}
	}

	// 统计列表的点击:只有文字的标题行不响应
	private void tongJiClick(int position, String title) {
		// These six positions do nothing, whatever their titles are.
		if (position == 0 || position == 2 || position == 6 || position == 10 || position == 12 || position == 14) {
			return;
		}
		// These two titles open their report at once with no vehicle choice; every other title
		// first goes to vehicle selection with request code 1.
		if (title.equals("离线车辆") || title.equals("在用车辆")) {
			Intent intent = new Intent(this, TongJiLiXianZaiYongCheBaoBiaoActivity.class);
			intent.putExtra("biaoti", title);
			startActivity(intent);
			return;
		}
		tongjiTitle = title;
		startActivityForResult(new Intent(this, TongJiXuanZeCheLiangActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so a cancelled or empty pick
		// returns here without opening anything.
		if (resultCode != TongJiXuanZeCheLiangActivity.RESULT_CODE || data == null) {
			return;
		}
		ArrayList<String> idList = data.getStringArrayListExtra("xuanzecheId");
		if (idList == null || idList.size() == 0) {
			Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
			return;
		}
		// 燃油考核表 has its own report screen; every other title uses TongJiBaoBiaoActivity.
		Intent intent = new Intent(this, tongjiTitle.equals("燃油考核表") ? TongJiRanYouKaoHeBaoBiaoActivity.class
				: TongJiBaoBiaoActivity.class);
		intent.putExtra("biaoti", tongjiTitle);
		// The selected ids travel as one string, for example ["101","102"] becomes "101,102".
		intent.putExtra("cheidstr", TextUtils.join(",", idList));
		startActivity(intent);
	}

	// 从列表界面跳过来:显示监控并选中该车牌的车辆
	public void xianShiJianKong(String cphm) {
		showTab(1);
		daiXuanCphm = cphm;
		// With no vehicle list yet, the plate waits in daiXuanCphm and che_handler applies it when
		// the list arrives.
		if (cheArr != null) {
			xuanZeChePai();
		}
	}

	// 车辆的超速值,未知时为"0"
	public String getHeiVeo(String vhcid) {
		// cheArr is tested in the loop condition, so a call before the vehicle list arrives
		// returns "0"; the first vehicle with a matching id wins.
		for (int i = 0; cheArr != null && i < cheArr.length(); i++) {
			if (cheArr.optJSONObject(i).optString("id").equals(vhcid)) {
				return cheArr.optJSONObject(i).optString("heiveo", "0");
			}
		}
		return "0";
	}

	/**
	 * There is no break, so if several vehicles share the plate each is selected in turn and the
	 * last one stays selected.
	 */
	private void xuanZeChePai() {
		for (int i = 0; i < cheArr.length(); i++) {
			if (cheArr.optJSONObject(i).optString("cphm").equals(daiXuanCphm)) {
				xuanZeChe(i);
			}
		}
		daiXuanCphm = null;
	}

	// 选中车辆:地图移到该车,显示车牌、速度、状态
	private void xuanZeChe(int index) {
		// -1 comes from markerList.indexOf for an unknown marker and must not be used as an index.
		if (index < 0) {
			return;
		}
		xuanzeChe = cheArr.optJSONObject(index);
		// Uses the same index into markerList, relying on the two lists being built in step.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(markerList.get(index).getPosition()));
		text_panel.setText(xuanzeChe.optString("cphm") + "  速度:" + xuanzeChe.optString("veo") + "  状态:"
				+ xuanzeChe.optString("Cstate"));
		panelLinear.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Rebuilt on every return to this screen so the label follows messages read on another
		// screen.
		text_xiaoxi.setText(MyApplication.msg_new ? "消息(" + MyApplication.msg_count + ")" : "消息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		locationClient.stopLocation();
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread that created it, so shouyeList and the adapter are changed only there;
	 * msg.obj is the data object of a count reply whose ztm was "0".
	 */
	private Handler shouye_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject) msg.obj;
			for (int i = 0; i < keyArr.length; i++) {
				// Keys missing from the reply become "0", so their rows are reset instead of
				// keeping older values.
				shouyeList.set(i, data.optString(keyArr[i], "0"));
			}
			// Also publishes the reply's vhcids app-wide, as an empty string when the key is
			// absent.
			MyApplication.vhcid_str = data.optString("vhcids");
			shouyeAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Receives the data array of a list reply and rebuilds every marker, so markerList and cheArr
	 * stay aligned by index.
	 */
	private Handler che_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cheArr = (JSONArray) msg.obj;
			// Old markers are removed from the map before the list is cleared; otherwise they
			// would stay drawn with no entry in markerList.
			for (Marker marker : markerList) {
				marker.remove();
			}
			markerList.clear();
			for (int i = 0; i < cheArr.length(); i++) {
				JSONObject che = cheArr.optJSONObject(i);
				// optDouble gives NaN when lat or lng is missing.
				LatLng latLng = new LatLng(che.optDouble("lat"), che.optDouble("lng"));
				markerList.add(aMap.addMarker(new MarkerOptions().position(latLng).title(che.optString("cphm"))));
			}
			if (cheArr.length() > 0) {
				// Zoom level 12, then centre on the first vehicle; both steps run only when the
				// list is not empty.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(markerList.get(0).getPosition()));
			}
			// A plate requested before this reply arrived is applied now.
			if (daiXuanCphm != null) {
				xuanZeChePai();
			}
		}
	};

	// 首页数据 MyHome.do m=count
	private void httpShouYeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = httpMyHome("count", null);
				// Only a reply with ztm "0" and a data object is delivered; any other outcome is
				// dropped silently and the rows keep their values.
				if (obj != null && "0".equals(obj.optString("ztm")) && obj.optJSONObject("data") != null) {
					shouye_handler.sendMessage(shouye_handler.obtainMessage(0, obj.optJSONObject("data")));
				}
			}
		}).start();
	}

	// 监控的车辆 MyHome.do m=list t=all
	private void httpCheData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = httpMyHome("list", "all");
				// Unlike the count request, ztm is not checked: any reply with a data array
				// replaces the map.
				if (obj != null && obj.optJSONArray("data") != null) {
					che_handler.sendMessage(che_handler.obtainMessage(0, obj.optJSONArray("data")));
				}
			}
		}).start();
	}

	/**
	 * Blocking POST to MyHome.do, run on the callers' worker threads: m and an optional t select
	 * the query, u is the saved user id, and timestamp and nonce come from one
	 * Serial.generateSerial() pair.
	 */
	private JSONObject httpMyHome(String m, String t) {
		SharedPreferences sp = getSharedPreferences("u", MODE_PRIVATE);
		String[] s = Serial.generateSerial();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", m));
		if (t != null) {
			params.add(new BasicNameValuePair("t", t));
		}
		params.add(new BasicNameValuePair("u", sp.getString("u", null)));
		params.add(new BasicNameValuePair("timestamp", s[0]));
		params.add(new BasicNameValuePair("nonce", s[1]));
		// The signature is Sha1.sha.sha1 of timestamp, a fixed string and nonce joined in that
		// order, so it matches the two values sent in the same request.
		params.add(new BasicNameValuePair("signature", Sha1.sha.sha1(s[0] + "SIGN_SECRET_PLACEHOLDER" + s[1])));
		String result = new HttpPostRequest(this).httpPostRequest(fuwuqi_url + "MyHome.do", params);
		try {
			// Any parse failure, such as an empty or HTML answer, is caught here and turns into
			// null, which both callers treat as no data.
			return new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
	}
}
