/*
 * Loads plate numbers (cphm) of type t from a server and lists them, always ending the list with
 * one marker row. onCreate reads the title and t from the intent and the base URL from shared
 * preferences. If the network is up, it starts a worker thread that chooses one of two requests by
 * t. Alert types page through MyReport.do, using lastid as a cursor, and edit mList on the UI
 * thread; other types fetch MyHome.do once and send the list to handler. Each path ends by
 * messaging handler, which refreshes the adapter and hides the progress bar.
 */
package com.bellatec.shouye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.ShouYeOneTextBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.HttpPostGuDingRequest;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.youhaoapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShouYeOneTextActivity extends Activity implements AdapterView.OnItemClickListener{
	private List<String> mList;
	private ShouYeOneTextBaseAdapter mAdapter;
	private ListView mListView;
	private TextView biaotiText;
	private ImageView blackImage;
	private ProgressBar mBar;
	private String t;// 列表类型参数
	/**
	 * Sent with every alert request and overwritten with the id of the last item of each answer,
	 * so the next page continues after it. It is written on the worker thread.
	 */
	private String lastid = "0";// 上一页最后一条的id
	/**
	 * An alert page of exactly 15 plates is taken to mean another page may follow.
	 */
	private String pagesize = "15";// 页数据大小
	private PublicXinXi pp;
	private String fuwuqi_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyeonetext);
		CloseActivityClass.activityList.add(this);
		pp = new PublicXinXi();
		Intent i = this.getIntent();
		String biaotiStr = i.getStringExtra("biaoti");
		t = i.getStringExtra("t");
		
		// The stored value is used as a plain prefix: "MyReport.do" or "MyHome.do" is appended to
		// it to form each request URL.
		SharedPreferences pref = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_url = pref.getString("fuwuqi_url", null);
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(biaotiStr + "列表");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouYeOneTextActivity.this.finish();
			}
		});
		
		mBar = (ProgressBar) findViewById(R.id.shouyeonetext_probar);
		// mList is shared with the adapter. It is changed only on the main thread, by
		// runOnUiThread or the handler, while worker threads fill their own lists.
		mList = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.shouyeonetext_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new ShouYeOneTextBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		// 判断连接网络
		if (!pp.isNetConnected(ShouYeOneTextActivity.this)) {
			Toast.makeText(ShouYeOneTextActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}else{
			httpShouYeOneData();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A status list arrives as msg.obj and replaces the rows here, on the main thread.
			if (msg.obj != null) {
				mList.clear();
				mList.addAll((List<String>) msg.obj);
			}
			// Runs for every message, empty ones included, so every request path ends by
			// refreshing the list and hiding the progress bar, whatever its outcome.
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.GONE);
		}
	};

	private void httpShouYeOneData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These seven values are treated as alert types and go to the paged report
				// request. Any other t loads vehicle status in a single request.
				if(t.equals("ACC") || t.equals("超速报警") || t.equals("oil") || t.equals("断电报警") || t.equals("偏离报警") || t.equals("靠近报警") || t.equals("卸料报警")){
					getBaoJingData();// 获取报警数据
				}else{
					getCheZhuangTaiData();// 获取车辆状态数据
				}
			}
		}).start();
	}

	private void getBaoJingData() {
		final List<String> ll = new ArrayList<String>();
		String all_url = fuwuqi_url + "MyReport.do";
		// Limits alerts to today in the device's local time: the date is formatted as yyyy-MM-dd
		// and the window runs from 00:00:00 to 23:59:59 of it.
		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFor.format(new Date());
		String bt = date + " 00:00:00";
		String et = date + " 23:59:59";

		HttpPostGuDingRequest postGuDingRe = new HttpPostGuDingRequest(ShouYeOneTextActivity.this);
		// Passes the page size, type and lastid cursor, the fixed values "all", "10" and "alert",
		// and the day's start and end times.
		String result = postGuDingRe.httpPostRequest(all_url,pagesize,t,lastid,"all","10","alert",bt,et);
		MyLog.e("tag", result);
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("data") && !obj.isNull("data")) {
				JSONArray arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = (JSONObject) arr.get(i);
					// Items without a plate are skipped, and a skipped last item leaves lastid
					// unchanged. ll can therefore hold fewer rows than the page returned.
					if (item.has("cphm") && !item.isNull("cphm")) {
						String cphm = item.getString("cphm");
						// Only the last item's id moves the cursor. For example, a page whose last
						// item has id 987 makes the next request send lastid "987".
						if(i == arr.length()-1){
							if (item.has("id") && !item.isNull("id")) {
								int lid = item.getInt("id");
								lastid = lid + "";
							}
						}
						ll.add(cphm);
					}
				}
				// On later pages the previous marker, always the last row, is removed before new
				// rows are appended. This keeps exactly one marker at the end.
				// 在主线程改动列表的数据
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// First page: the plates are appended, followed by "有" only when exactly
						// 15 came back and "无" otherwise. With no plates at all the list is just
						// "无".
						if (mList.size() == 0) {
							if (ll.size() == 0) {
								mList.add("无");
							} else {
								if (ll.size() == 15) {
									mList.addAll(ll);
									mList.add("有");
								} else if (ll.size() < 15) {
									mList.addAll(ll);
									mList.add("无");
								} else {
									mList.addAll(ll);
									mList.add("无");
								}
							}
						} else {
							if (ll.size() == 0) {
								mList.remove(mList.size() - 1);
								mList.add("无");
							} else {
								if (ll.size() == 15) {
									mList.remove(mList.size() - 1);
									mList.addAll(ll);
									mList.add("有");
								} else if (ll.size() < 15) {
									mList.remove(mList.size() - 1);
									mList.addAll(ll);
									mList.add("无");
								} else {
									mList.remove(mList.size() - 1);
									mList.addAll(ll);
									mList.add("无");
								}
							}
						}
					}
				});
				// Posted after the runnable above to the same main-thread queue, so the refresh
				// sees the edited rows. msg.obj is null here, so the handler leaves mList alone.
				handler.sendEmptyMessage(0);
			} else {
				// With "data" missing or null, loading ends with the rows already shown (on a later
				// page the "有" row stays, and tapping it asks again).
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			// Not JSON, or no answer at all (null): loading ends as well.
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	
	private void getCheZhuangTaiData(){
		final List<String> ll = new ArrayList<String>();
		
		String all_url = fuwuqi_url + "MyHome.do";
		SharedPreferences sp = getSharedPreferences("u", MODE_PRIVATE);
		// The user id saved under "u"; null when none has been saved.
		String uid = sp.getString("u", null);
		// Slot 0 supplies the timestamp and slot 1 the nonce. The signature is the SHA-1 of
		// timestamp, a fixed string and nonce, concatenated in that order.
		String[] s = Serial.generateSerial();
		String timestamp = s[0];
		String nonce = s[1];
		String strv = "SIGN_SECRET_PLACEHOLDER";
		String signature = Sha1.sha.sha1(timestamp+strv+nonce);
		// 请求参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize",pagesize));
		params.add(new BasicNameValuePair("t",t));
		params.add(new BasicNameValuePair("u",uid));
		// Only the alert path changes lastid, and t is fixed for this screen, so status requests
		// always send the initial "0".
		params.add(new BasicNameValuePair("lastid",lastid));
		params.add(new BasicNameValuePair("m","list"));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("nonce", nonce));
		params.add(new BasicNameValuePair("signature", signature));
		
		HttpPostRequest postRe = new HttpPostRequest(ShouYeOneTextActivity.this);
		String result = postRe.httpPostRequest(all_url, params);
		MyLog.e("tag", result);
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("data") && !obj.isNull("data")) {
				JSONArray arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = (JSONObject) arr.get(i);
					if (item.has("cphm") && !item.isNull("cphm")) {
						String cphm = item.getString("cphm");
						ll.add(cphm);
					}
				}
				// The whole list, marker included, travels as msg.obj and replaces mList in the
				// handler, so loading again never appends duplicates.
				ll.add("无");
				handler.obtainMessage(0, ll).sendToTarget();
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Every row except the last is a plate. It is passed to GongGongClass.totalAc.xianShiJianKong, and
		// then this screen finishes.
		if (arg2 != mList.size() - 1) {
			GongGongClass.totalAc.xianShiJianKong(mList.get(arg2));//这个跳转界面，然后关闭这个页面
			finish();
		} else {
			// A final "无" row does nothing. A final "有" row fetches the next alert page off the
			// main thread, unless a page is still loading (progress bar shown). Status lists always
			// end in "无", so only alert lists page.
			if ((arg2 == mList.size() - 1 && mList.get(arg2).equals("无")) || mBar.getVisibility() == View.VISIBLE) {
				return;
			} else {
				// 判断连接网络
				if (!pp.isNetConnected(ShouYeOneTextActivity.this)) {
					Toast.makeText(ShouYeOneTextActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				} else {
					// Shown before the thread starts and hidden by the handler once the page
					// finishes. While it is visible, a second tap returns early.
					mBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							getBaoJingData();
						}
					}).start();
				}
			}
		}
	}
}
