/*
 * Shows one vehicle report, chosen by the title passed in the Intent, as a list loaded from the
 * server one page at a time. onCreate uses that title to build the header row (judgeClickBaoBiao)
 * and the query parameters (initCanShu). httpTongjiData then posts the query on a worker thread,
 * and getTeDingData turns each JSON item into a row of strings in itemList. The page is merged
 * into mList on the main thread, and after each parsed reply mList ends with a one-entry marker
 * row, "有" when another page may follow and "无" otherwise. Tapping a "有" row requests the page
 * after lastid, and the handler hides the progress bar and refreshes the adapter when a request
 * ends.
 */
package com.bellatec.tongji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.TongJiBaoBiaoBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.HttpPostGuDingTwoRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 各种汽车报表统计Activity
 *
 */
@SuppressLint("HandlerLeak")
public class TongJiItemCheOilBaoBiaoActivity extends Activity implements OnClickListener, OnItemClickListener {

	private ListView mListView;
	private TongJiBaoBiaoBaseAdapter mAdapter;
	private TextView biaotiText;
	private ImageView blackImage;

	private LinearLayout linear;
	/**
	 * Rows of the page being loaded. The worker thread clears it at the start of each request and
	 * fills it through getTeDingData, and the main thread then copies it into mList.
	 */
	private List<List<String>> itemList;

	/**
	 * Every row shown below the header, followed by the single marker row. After onCreate it is
	 * changed in place and never reassigned.
	 */
	private List<List<String>> mList; //// 加载更多
	/**
	 * Entry 0 is both the header label and the key that getTeDingData uses to choose how to parse
	 * an item.
	 */
	private List<String> titleList; //// 第一个item填充的

	private String fuwuqi_url; //// url
	private String public_url = "MyReport.do";

	private String vhcids;
	private String subType;
	/**
	 * Sent with each request. It is "0" for the first page, and after that it holds the id of the
	 * last item in the previous reply.
	 */
	private String lastid;
	private String pagesize;
	private String queryMode;
	private String reportKind;

	private String beginTime;
	private String endTime;
	private String vhcid;

	private ProgressBar mBar;

	private PublicXinXi publicInfo;

	/**
	 * Set in onDestroy and read only by httpTongjiData.
	 */
	private boolean isStop=false;

	/**
	 * Runs on the main thread, so the adapter refresh and progress-bar change happen there. What 0
	 * means a page (merged into the list on the main thread just before) or a reply without data,
	 * and 1 means the reply was not valid JSON or never came, and also shows a toast.
	 */
	private Handler handler = new Handler() { //// Handler
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.GONE);
			if (msg.what == 1) {
				Toast.makeText(TongJiItemCheOilBaoBiaoActivity.this, "服务器信息 error", Toast.LENGTH_SHORT).show();
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongjibaobiao);
		CloseActivityClass.activityList.add(this);

		publicInfo = new PublicXinXi();

		Intent ii = getIntent();
		String titStr = ii.getStringExtra("biaoti"); //// biaoti
		vhcids = ii.getStringExtra("cheidstr"); //// 车辆的Id
		vhcid = ii.getStringExtra("cheid");
		beginTime = ii.getStringExtra("bt"); //// 开始时间
		endTime = ii.getStringExtra("et"); //// 结束时间

		SharedPreferences prefer = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		// Read once here. httpTongjiData appends public_url to it to build the request URL.
		fuwuqi_url = prefer.getString("fuwuqi_url", null);

		// This runs before the adapter is created, since the adapter is given titleList.
		// initCanShu has to run before the first request because it fills the query fields.
		judgeClickBaoBiao(titStr);

		initBiaoTi(titStr);

		initCanShu(titStr);

		initTimeButton();

		itemList = new ArrayList<List<String>>();
		mList = new ArrayList<List<String>>();

		mListView = (ListView) findViewById(R.id.tongjibaobiao_listview);
		mListView.setOnItemClickListener(this);
		// The adapter gets the same mList object that the page merge later changes, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new TongJiBaoBiaoBaseAdapter(this, titleList, mList , "2");
		mListView.setAdapter(mAdapter);

		// Without a network, no request is made and mList stays empty, with no marker row to tap.
		if (!publicInfo.isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		httpTongjiData();
	}

	//// 判断点击的是哪一个报表
	private void judgeClickBaoBiao(String title) {
		titleList = new ArrayList<String>();
		// A title that matches none of the cases falls through to the final else and gets the
		// "acc超速" header. That includes "超速报表", which has no case of its own here.
		if (title.equals("报警统计")) {
			titleList.add("报警");
			titleList.add("类型:");
			titleList.add("时间:");
			titleList.add("信息:");
			titleList.add("地点:");
		} else if (title.equals("加油统计") || title.equals("漏油统计")) {
			titleList.add("加漏油");
			titleList.add("升数:");
			titleList.add("时间:");
			titleList.add("地点:");
		} else if (title.equals("行车里程报表")) {
			titleList.add("行车里程");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("里程:");
			titleList.add("油耗:");
		} else if (title.equals("停车报表")) {
			titleList.add("停车");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("地点:");
		} else if(title.equals("卸料报表")){
			titleList.add("卸料报表");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("卸料时长:");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		}else if(title.equals("点火报表")){
			titleList.add("点火报表");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		}
		else {
			titleList.add("acc超速");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("开始地点:");
			titleList.add("结束地点:");
		}
	}

	/**
	 * Sets the report title from the Intent and wires the back image to onClick.
	 */
	private void initBiaoTi(String titStr) {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(titStr);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
	}

	/**
	 * The linear layout is hidden for every report. mBar is also bound here, and the handler and
	 * onItemClick both depend on it.
	 */
	private void initTimeButton() {
		linear = (LinearLayout) findViewById(R.id.tongjibaobiao_linear);
		linear.setVisibility(View.GONE);
		mBar = (ProgressBar) findViewById(R.id.tongjibaobiao_probar);
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		default:
			break;
		}
	}

	//// 获取报表的类型
	private void initCanShu(String str) {
		// "10" is the default, and only the unloading report overrides it. A title that matches
		// none of the cases leaves subType and reportKind as null.
		queryMode = "10";
		if (str.equals("报警统计")) {
			subType = "all";
			reportKind = "alert";
		} else if (str.equals("加油统计")) {
			subType = "add";
			reportKind = "oil";
		} else if (str.equals("漏油统计")) {
			subType = "leak";
			reportKind = "oil";
		} else if (str.equals("行车里程报表")) {
			subType = "";
			reportKind = "mileage";
		} else if (str.equals("停车报表")) {
			subType = "";
			reportKind = "stop";
		} else if (str.equals("点火报表")) {
			subType = "";
			reportKind = "acc";
		} else if (str.equals("超速报表")) {
			subType = "";
			reportKind = "overspeed";
		}else if(str.equals("卸料报表")){
			subType = "1";
			reportKind = "xieliao";
			queryMode = "2";
		}

		// The merge step in httpTongjiData compares against the literal 15 rather than this field,
		// so changing only one of them changes when "有" appears.
		pagesize = "15"; //// 15 条数据
		// initCanShu runs only once, from onCreate, so this reset happens only for the first page.
		lastid = "0"; //// 只是在第一次进行0
	}

	//// 网络请求
	private void httpTongjiData() {
		// Once onDestroy sets isStop, no new request starts, but a thread already running still
		// finishes.
		if(isStop==false){
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Clearing here, on the worker thread, discards the previous page's rows,
					// which have already been copied into mList.
					itemList.clear();

					// fuwuqi_url comes from preferences and public_url is a fixed path, joined by
					// plain string concatenation.
					String all_url = fuwuqi_url + public_url;
					HttpPostGuDingTwoRequest postGuDingRe = new HttpPostGuDingTwoRequest(TongJiItemCheOilBaoBiaoActivity.this);

					// This call blocks until the reply arrives, which is why it runs on this
					// worker thread and not on the main thread.
					String result = postGuDingRe.httpPostRequest(all_url, pagesize, subType, lastid, vhcids, queryMode, reportKind, beginTime,
							endTime,vhcid);
					MyLog.e("tag", "结果:" + result);

					JSONObject obj;
					int id;
					try {
						obj = new JSONObject(result);
						if (obj.has("data") && !obj.isNull("data")) {
							JSONArray arr = obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = (JSONObject) arr.get(i);

								// This can add zero rows or one row to itemList. Items without a
								// plate, and items whose fields fail to parse, are skipped.
								getTeDingData(item); //// 提取信息

								//// 取得id
								if (i == (arr.length() - 1)) {
									// Only the last element's id is used, even when getTeDingData
									// dropped that element. If the element has no id, lastid keeps
									// its previous value.
									if (item.has("id") && !item.isNull("id")) {
										id = item.getInt("id");
										lastid = "" + id;
									}
								}

							}

							// The page is merged into mList on the main thread. A page of 15 items,
							// matching pagesize, is marked "有" even when getTeDingData dropped some
							// of them (no plate or a parse error), since more may follow.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// For the first page there is no marker row yet, so nothing is
									// removed before adding.
									if(mList.size()==0){
										if(itemList.size()==0){
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}else if(arr.length()==15){
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
										ll.add("有");
										mList.add(ll);
										}else if(itemList.size()<15){
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}else{
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}
									}else{
										// For later pages, the old marker is removed first, so new
										// rows land before the new marker and only one marker
										// stays at the end. For example, 15 rows plus "有" (16
										// entries) followed by a 7-item page gives 22 rows plus
										// "无".
										if(itemList.size()==0){
											mList.remove(mList.size() - 1); //// remove 有的标志
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										}else if(arr.length()==15){ //// 刚刚返回的数据有15个
											mList.remove(mList.size() - 1); //// remove 有的标志
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
											ll.add("有");
											mList.add(ll);
										}else if (itemList.size()<15){  //// 刚刚返回的数据小于15个
											mList.remove(mList.size() - 1); //// remove 有的标志
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}else{
											mList.remove(mList.size() - 1); //// remove 有的标志
											mList.addAll(itemList);
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}
									}
								}
							});
							// The Runnable above and this message go to the same main-thread queue
							// in this order. That is why the merge has already run when the
							// handler calls notifyDataSetChanged.
							handler.sendEmptyMessage(0);
						} else {
							// A reply without "data", or with null "data", ends loading and the list
							// shows what it has.
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be parsed, or none at all (result is null), reaches
						// here. mList is left unchanged, so an earlier "有" marker still allows
						// another tap.
						handler.sendEmptyMessage(1);
						return;
					}
				}
			}).start();
		}
	}

	//// 提取指定的信息
	private void getTeDingData(JSONObject item) {
		// Reads one JSON item and appends one row of strings to itemList, with the plate always in
		// column 0. Missing or null fields keep their defaults. The row is added only at the end,
		// so an exception partway through leaves nothing behind.
		String cphm;
		try {
			if (item.has("cphm") && !item.isNull("cphm")) {
				cphm = item.getString("cphm"); // 车牌号
			} else {
				cphm = "";
			}

			// Every header that judgeClickBaoBiao can produce has a branch below, so each item
			// goes through exactly one branch.
			if (titleList.get(0).equals("报警")) { //// 第一个item

				String type = "", time = "", xinxi = "", didian = "";
				if (item.has("s1") && !item.isNull("s1")) {
					type = item.getString("s1");
				}

				if (item.has("d1") && !item.isNull("d1")) {
					time = item.getString("d1");
				}

				if (item.has("s2") && !item.isNull("s2")) {
					xinxi = item.getString("s2");
				}

				if (item.has("p1") && !item.isNull("p1")) {
					didian = item.getString("p1");
				}

				// Rows without a plate number are dropped here and in every branch below.
				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(type);
					ll.add(time);
					ll.add(xinxi);
					ll.add(didian);

					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("加漏油")) {

				double oil=0.0;
				// Unlike the other branches, a missing time or place shows as "----" instead of an
				// empty string.
				String time = "----", didian = "----";
				String vhcid="";
				if (item.has("n1") && !item.isNull("n1")) {
					oil = item.getDouble("n1");
				}

				if (item.has("d1") && !item.isNull("d1")) {
					time = item.getString("d1");
				}

				if (item.has("p1") && !item.isNull("p1")) {
					didian = item.getString("p1");
				}

				if (item.has("vhcid") && !item.isNull("vhcid")) {
					// The vehicle id becomes a fifth column, beyond the four header entries, and
					// stays empty when the item has none.
					vhcid = "" + item.getInt("vhcid");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					// Two decimals in the default locale, so 3.5 litres shows as "3.50". A missing
					// n1 shows as "0.00".
					ll.add(String.format("%.2f", oil));
					ll.add(time);
					ll.add(didian);
					ll.add(vhcid);

					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("行车里程")) {

				String startTime = "", endTime = "";
				double licheng = 0.0, youhao = 0.0;
				if (item.has("d1") && !item.isNull("d1")) {
					startTime = item.getString("d1");
				}

				if (item.has("d2") && !item.isNull("d2")) {
					endTime = item.getString("d2");
				}

				if (item.has("n1") && !item.isNull("n1")) {
					licheng = item.getDouble("n1");
				}

				if (item.has("n2") && !item.isNull("n2")) {
					youhao = item.getDouble("n2");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					ll.add(String.format("%.2f", licheng));
					ll.add(String.format("%.2f", youhao));

					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("点火报表")) {

				String startTime = "", endTime = "";
				double shichang = 0.0;
				String startDidian = "", endDiDian = "";
				String vhcid = "";
				// The ignition row has eight columns: the six that match the header, then the
				// count and the vehicle id.
				String cishu="";

				if (item.has("d1") && !item.isNull("d1")) {
					startTime = item.getString("d1");
				}

				if (item.has("d2") && !item.isNull("d2")) {
					endTime = item.getString("d2");
				}

				if (item.has("n1") && !item.isNull("n1")) {
					shichang = item.getDouble("n1");
				}

				if (item.has("p1") && !item.isNull("p1")) {
					startDidian = item.getString("p1");
				}

				if (item.has("p2") && !item.isNull("p2")) {
					endDiDian = item.getString("p2");
				}
				if (item.has("vhcid") && !item.isNull("vhcid")) {
					vhcid = "" + item.getInt("vhcid");
				}

				if (item.has("cishu") && !item.isNull("cishu")) {
					// getInt throws when cishu or vhcid is not a number, and the catch at the end
					// then drops the whole item.
					cishu = "" + item.getInt("cishu");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					ll.add(String.format("%.2f", shichang));
					ll.add(startDidian);
					ll.add(endDiDian);
					ll.add(cishu);
					ll.add(vhcid);
					itemList.add(ll);
				}
			} else if (titleList.get(0).equals("卸料报表")) {

				String begin_time = "", end_time = "",minutes = "";
                String beginposinfo="",endposinfo="";
				String vhcid = "";
				String cishu="";

				if (item.has("begin_time") && !item.isNull("begin_time")) {
					begin_time = item.getString("begin_time");
				}

				if (item.has("end_time") && !item.isNull("end_time")) {
					end_time = item.getString("end_time");
				}

				if (item.has("minutes") && !item.isNull("minutes")) {
					// The duration is kept as the server's string, unformatted, unlike the numeric
					// durations in the other branches.
					minutes = item.getString("minutes");
				}

				if (item.has("endposinfo") && !item.isNull("endposinfo")) {
					endposinfo = item.getString("endposinfo");
				}
				if (item.has("beginposinfo") && !item.isNull("beginposinfo")) {
					beginposinfo = item.getString("beginposinfo");
				}
				if (item.has("vhcid") && !item.isNull("vhcid")) {
					vhcid = "" + item.getInt("vhcid");
				}

				if (item.has("cishu") && !item.isNull("cishu")) {
					cishu = "" + item.getInt("cishu");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(begin_time);
					ll.add(end_time);
					ll.add(minutes);
					ll.add(beginposinfo);
					ll.add(endposinfo);
					// Same column order as the ignition branch: six header columns, then the count
					// and the vehicle id.
					ll.add(cishu);
					ll.add(vhcid);
					itemList.add(ll);
				}



			} else if (titleList.get(0).equals("停车")) {

				String startTime = "", endTime = "";
				double shichang = 0.0;
				String didian = "";

				if (item.has("d1") && !item.isNull("d1")) {
					startTime = item.getString("d1");
				}

				if (item.has("d2") && !item.isNull("d2")) {
					endTime = item.getString("d2");
				}

				if (item.has("n1") && !item.isNull("n1")) {
					shichang = item.getDouble("n1");
				}

				if (item.has("p1") && !item.isNull("p1")) {
					didian = item.getString("p1");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					// The duration takes the same two-decimal formatting as the oil and mileage
					// values.
					ll.add(String.format("%.2f", shichang));
					ll.add(didian);

					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("acc超速")) {

				String startTime = "", endTime = "";
				double shichang = 0.0;
				String startDidian = "", endDiDian = "";

				if (item.has("d1") && !item.isNull("d1")) {
					startTime = item.getString("d1");
				}

				if (item.has("d2") && !item.isNull("d2")) {
					endTime = item.getString("d2");
				}

				if (item.has("n1") && !item.isNull("n1")) {
					shichang = item.getDouble("n1");
				}

				if (item.has("p1") && !item.isNull("p1")) {
					startDidian = item.getString("p1");
				}

				if (item.has("p2") && !item.isNull("p2")) {
					endDiDian = item.getString("p2");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					ll.add(String.format("%.2f", shichang));
					ll.add(startDidian);
					ll.add(endDiDian);

					itemList.add(ll);
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only the marker row, which is always last, is clickable, and only when it reads "有" and no
		// page is loading (the progress bar shows while one does). That starts the next page from
		// lastid.
		if(arg2!=(mList.size()-1) || mBar.getVisibility()==View.VISIBLE){
			return;
		}
		// Reaching this check means arg2 is already the last index, so it only tests whether the
		// marker reads "无".
		if( arg2==(mList.size()-1) && (mList.get(arg2).get(0).equals("无")) ){
			return;
		}
		if (!publicInfo.isNetConnected(TongJiItemCheOilBaoBiaoActivity.this)) {
			Toast.makeText(TongJiItemCheOilBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		// The bar is shown before the request starts, so further taps return early until the
		// handler hides it again.
		mBar.setVisibility(View.VISIBLE);
		httpTongjiData();

	}

	@Override
	protected void onDestroy() {
		// Blocks requests that would start after this point, since httpTongjiData checks the flag
		// before starting a thread.
		isStop=true;
		super.onDestroy();
	}
}
