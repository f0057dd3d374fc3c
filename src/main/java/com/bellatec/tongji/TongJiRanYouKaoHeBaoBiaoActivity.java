/*
 * Shows a paged fuel assessment report for the vehicles whose ids come in the launching Intent,
 * with one list row per vehicle. onCreate reads the title, the vehicle ids, the server address and
 * the user id, builds the column titles and request parameters, and then starts the first request.
 * The four time buttons reset the start time and the page cursor and request again, and a click on
 * a trailing "有" row asks for the next page. httpTongjiData posts to the server on a new thread,
 * getTeDingData turns each JSON item into a row of strings, and the rows are merged into mList on
 * the main thread. The click handlers and the response code share bt, lastId and mList, and the
 * response code compares bt and lastId to tell whether an answer is still current.
 */
package com.bellatec.tongji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.TongJiRanYouKaoHeBaoBiaoBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.youhaoapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TongJiRanYouKaoHeBaoBiaoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private String fuwuqi_url;//服务器地址

	/**
	 * Appended to fuwuqi_url to give the full address that each request posts to.
	 */
	private String public_url = "MyReport.do";

	/**
	 * Request parameters: tiao is the page size and lastId the paging cursor, "0" for the first
	 * page and afterwards the id of the last item received. m is the server method, and bt and et
	 * are the start and end of the time range as "yyyy-MM-dd HH:mm:ss". uid comes from preferences
	 * and vhcids from the Intent.
	 */
	private String uid, tiao, lastId, vhcids, m, bt, et;
	private String titStr;
	private PublicXinXi pp;
	private boolean isStop = false;

	/**
	 * When not empty, each entry holds a car number, nine formatted values and a vehicle id,
	 * except the last entry, which is a one-element marker row.
	 */
	private List<List<String>> mList;// 列表展示的数据集合

	private ListView mListView;// 列表
	private TongJiRanYouKaoHeBaoBiaoBaseAdapter mAdapter;// 列表的适配器

	private ImageView blackImage;// 返回

	private TextView biaotiText;// 标题

	private Button button1, button2, button3, button4, button5;// 时间栏

	private ProgressBar mBar;// 加载动画条

	/**
	 * Index 0 is the report heading. Indices 1 to 9 name the nine values in the order
	 * getTeDingData puts them after the car number.
	 */
	private List<String> titleList;// 标题集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongjibaobiao);
		// 加入
		CloseActivityClass.activityList.add(this);
		pp = new PublicXinXi();
		// 得到传入数据
		Intent intent = getIntent();
		titStr = intent.getStringExtra("biaoti");
		vhcids = intent.getStringExtra("cheidstr");
		//服务器地址
		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", null);
		uid = getSharedPreferences("u", Context.MODE_PRIVATE).getString("u",
				null);

		// 初始化报表各项标题
		judgeClickBaoBiao(titStr);

		initBiaoTi(titStr);// 初始化title

		// Sets bt, et, lastId and the other parameters that httpTongjiData reads, so it must come
		// before the first request.
		initCanShu(titStr);// 初始化参数

		// Also finds mBar, which the handler hides when a request ends.
		initTimeButton();// 初始化开始时间等按钮

		mList = new ArrayList<List<String>>();

		mListView = (ListView) findViewById(R.id.tongjibaobiao_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new TongJiRanYouKaoHeBaoBiaoBaseAdapter(
				TongJiRanYouKaoHeBaoBiaoActivity.this, titleList, mList);
		mListView.setAdapter(mAdapter);

		// Without a network the list stays empty and no request is made. The time buttons can try
		// again later.
		if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
			Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		httpTongjiData();

	}

	/**
	 * 初始化燃油考核报表的各项标题
	 * 
	 * @param title
	 */
	private void judgeClickBaoBiao(String title) {
		titleList = new ArrayList<String>();
		titleList.add("燃油考核报表");
		titleList.add("行车里程(公里):");
		titleList.add("工作时间(小时):");
		titleList.add("台班(个):");
		titleList.add("实际油耗(升):");
		titleList.add("台班油耗(升/台班):");
		titleList.add("定额油耗(升/台班):");
		titleList.add("百公里油耗(升):");
		titleList.add("百公里额定油耗(升):");
		titleList.add("燃油盈亏(升):");
	}

	// 初始化title
	private void initBiaoTi(String titStr) {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(titStr);

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
	}

	/**
	 * 初始化开始时间等按钮
	 */
	private void initTimeButton() {
		button1 = (Button) findViewById(R.id.tongjibaobiao_button1);
		button2 = (Button) findViewById(R.id.tongjibaobiao_button2);
		button3 = (Button) findViewById(R.id.tongjibaobiao_button3);
		button4 = (Button) findViewById(R.id.tongjibaobiao_button4);
		button5 = (Button) findViewById(R.id.tongjibaobiao_button5);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		

		mBar = (ProgressBar) findViewById(R.id.tongjibaobiao_probar);

		button5.setVisibility(View.GONE);// 隐藏
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		// Today only, so the start time goes back to today 00:00:00. Resetting lastId and clearing
		// the list makes the request fetch the first page of the new range. The changed bt or
		// lastId also lets an answer still in flight for the old range be dropped.
		case R.id.tongjibaobiao_button1:
			button1.setTextColor(this.getResources().getColor(R.color.tabbar_color));
			button2.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button3.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button4.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			lastId = "0";
			bt = jintianDate() + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
				Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				mBar.setVisibility(View.GONE);
				return;
			}
			httpTongjiData();

			break;
		case R.id.tongjibaobiao_button2:
			button1.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button2.setTextColor(this.getResources().getColor(R.color.tabbar_color));
			button3.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button4.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			lastId = "0";
			// Only the start time moves, here to 3 days back. The end time stays at today 23:59:59
			// as set in initCanShu.
			bt = jieduanDate(3) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
				Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				mBar.setVisibility(View.GONE);
				return;
			}
			httpTongjiData();
			break;
		case R.id.tongjibaobiao_button3:
			button1.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button2.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button3.setTextColor(this.getResources().getColor(R.color.tabbar_color));
			button4.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			lastId = "0";
			// Start time 7 days back, with the same reset as the other buttons.
			bt = jieduanDate(7) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
				Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				mBar.setVisibility(View.GONE);
				return;
			}
			httpTongjiData();

			break;
		case R.id.tongjibaobiao_button4:
			button1.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button2.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button3.setTextColor(this.getResources().getColor(R.color.tabbar_huisecolor));
			button4.setTextColor(this.getResources().getColor(R.color.tabbar_color));
			lastId = "0";
			// Start time 30 days back. The end time is unchanged.
			bt = jieduanDate(30) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
				Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				mBar.setVisibility(View.GONE);
				return;
			}
			httpTongjiData();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化参数
	 * 
	 * @param title
	 */
	private void initCanShu(String title) {

		// Server method name, sent as parameter m.
		m = "getOilAccount";

		// Page size. The response code treats exactly 15 items as a full page.
		tiao = "15";
		lastId = "0";

		bt = jintianDate() + " 00:00:00";
		// The end of the range. No button changes it, so every range ends today at 23:59:59.
		et = jintianDate() + " 23:59:59";

	}

	// 返回今天的时间
	private String jintianDate() {

		// Uses the device's current date in the default time zone.
		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");

		String date = dateFor.format(new Date());

		return date;
	}

	// 返回某个时间段以前的时间
	private String jieduanDate(int num) {

		Calendar calen = Calendar.getInstance();

		// The day may go to zero or below. Calendar is lenient by default, so the date rolls back
		// into earlier months: day 2 minus 3 gives -1, which is the second-to-last day of the
		// previous month.
		int day = calen.get(Calendar.DAY_OF_MONTH) - num;
		calen.set(Calendar.DAY_OF_MONTH, day);

		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");

		String date = dateFor.format(calen.getTime());

		return date;
	}

	/**
	 * 联网返回数据
	 */
	private void httpTongjiData() {
		// Only checked before a request starts. Once onDestroy sets it, no new request is started.
		if (!isStop) {

			// Starts a new thread on each call, and two requests can run at once. That is why the
			// result is checked against bt and lastId before it is used.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// What this request is for, and its own list for the rows of this response. The
					// rows are merged into mList on the main thread.
					final String from = bt, last = lastId;
					final List<List<String>> itemList = new ArrayList<List<String>>();

					String all_url = fuwuqi_url + public_url;

					MyLog.e("tag", "url:" + all_url);

					// generateSerial supplies the timestamp in slot 0 and the nonce in slot 1. The
					// signature is the SHA-1 of the timestamp, a fixed string and the nonce, and
					// all three are sent with the parameters.
					String[] serial = Serial.generateSerial();

					String timestamp = serial[0];
					String nonce = serial[1];

					String signature = Sha1.sha.sha1(timestamp + "YOUR_SIGN_SECRET" + nonce);


					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("tiao", tiao));
					params.add(new BasicNameValuePair("u", uid));
					params.add(new BasicNameValuePair("lastId", last));
					params.add(new BasicNameValuePair("vhcids", vhcids));
					params.add(new BasicNameValuePair("m", m));
					params.add(new BasicNameValuePair("bt", from));
					params.add(new BasicNameValuePair("et", et));

					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("nonce", nonce));
					params.add(new BasicNameValuePair("signature", signature));

					HttpPostRequest postRe = new HttpPostRequest(
							TongJiRanYouKaoHeBaoBiaoActivity.this);

					// A blocking call, allowed here because this code runs off the main thread.
					String result = postRe.httpPostRequest(all_url, params);
					// 数据返回的结果result
					MyLog.e("tag", "结果:" + result);
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("data") && !obj.isNull("data")) {
							JSONArray arr = obj.getJSONArray("data");
							// Stays at the cursor that was sent if the last item has no id, so a
							// further click repeats the same page.
							String id = last;
							// An empty page becomes a single "无" row, which onItemClick treats as
							// the end of the data.
							if (arr.length() == 0) {
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								itemList.add(ll);
							} else {

								for (int i = 0; i < arr.length(); i++) {
									JSONObject item = arr.getJSONObject(i);

									getTeDingData(item, itemList);

									// Only the last item's id becomes the next cursor.
									if (i == arr.length() - 1) {
										if (item.has("id")
												&& !item.isNull("id")) {
											id = item.getInt("id") + "";
										}
									}
								}

								// The rows end with a marker row: "有" for a full page of 15 (tiao),
								// so a click on it loads the next page, and "无" otherwise.
								List<String> ll = new ArrayList<String>();
								ll.add(arr.length() == 15 ? "有" : "无");
								itemList.add(ll);

							}
							final String nextId = id;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An answer for a time range or page the user has left meanwhile
									// is dropped. Otherwise its rows replace the previous marker row.
									if (!from.equals(bt) || !last.equals(lastId)) {
										return;
									}
									lastId = nextId;
									if (mList.size() > 0) {
										mList.remove(mList.size() - 1);
									}
									mList.addAll(itemList);
									handler.sendEmptyMessage(0);
								}
							});
						} else {

							// When "data" is missing or null, loading ends and the list shows what
							// it has.
							handler.sendEmptyMessage(0);

						}
					} catch (Exception e) {

						// A reply that cannot be parsed, or none at all (result is null), ends
						// loading too; the list is left as it was.
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}

				}
			}).start();
		}

	}

	/**
	 * 根据读取的数据赋值
	 */
	private void getTeDingData(JSONObject item, List<List<String>> itemList) {
		try {

			String cphm = "";

			// Only oilprofit is initialised here. Every other value is assigned in both branches
			// below, so any missing or null field shows as 0.00.
			double acctime, distance, dinge_oil, taiban, consumeoil, tb_consumeoil, baioil, kmoilconsume2, oilprofit=0.0;
			
			String vhcid="";

			if (item.has("carno") && !item.isNull("carno")) {
				cphm = item.getString("carno");// 车牌号码
			}

			if (item.has("acctime") && !item.isNull("acctime")) {
				acctime = item.getDouble("acctime");// 工作时间
			} else {
				acctime = 0.0;
			}

			if (item.has("distance") && !item.isNull("distance")) {
				distance = item.getDouble("distance");// 行车里程
			} else {
				distance = 0.0;
			}

			if (item.has("dinge_oil") && !item.isNull("dinge_oil")) {
				dinge_oil = item.getDouble("dinge_oil");// 定额油耗
			} else {
				dinge_oil = 0.0;
			}

			if (item.has("taiban") && !item.isNull("taiban")) {
				taiban = item.getDouble("taiban");// 台班
			} else {
				taiban = 0.0;
			}

			if (item.has("consumeoil") && !item.isNull("consumeoil")) {
				consumeoil = item.getDouble("consumeoil");// 实际油耗
			} else {
				consumeoil = 0.0;
			}

			if (item.has("tb_consumeoil") && !item.isNull("tb_consumeoil")) {
				tb_consumeoil = item.getDouble("tb_consumeoil");// 台班油耗(升/台班)
			} else {
				tb_consumeoil = 0.0;
			}

			if (item.has("baioil") && !item.isNull("baioil")) {
				baioil = item.getDouble("baioil");// 百公里油耗
			} else {
				baioil = 0.0;
			}

			if (item.has("kmoilconsume2") && !item.isNull("kmoilconsume2")) {
				kmoilconsume2 = item.getDouble("kmoilconsume2");// 百公里额定油耗
			} else {
				kmoilconsume2 = 0.0;
			}

			if (item.has("oilprofit") && !item.isNull("oilprofit")) {
				oilprofit = item.getDouble("oilprofit");// 燃油盈亏
			}
			
			if (item.has("vhcid") && !item.isNull("vhcid")) {
				// Stored as a string in the row's last slot, and left empty when absent.
				vhcid = item.getInt("vhcid")+"";
			}

			// Items without a car number add no row. An exception while reading a field, such as a
			// non-numeric value, also skips the item, since the catch below does nothing.
			if (!cphm.equals("")) {
				List<String> ll = new ArrayList<String>();
				ll.add(cphm);
				// Each value is formatted to two decimals, so 3.456 becomes "3.46". The order
				// follows titleList from index 1.
				ll.add(String.format("%.2f", distance));
				ll.add(String.format("%.2f", acctime));
				ll.add(String.format("%.2f", taiban));
				ll.add(String.format("%.2f", consumeoil));
				ll.add(String.format("%.2f", tb_consumeoil));
				ll.add(String.format("%.2f", dinge_oil));
				ll.add(String.format("%.2f", baioil));
				ll.add(String.format("%.2f", kmoilconsume2));
				ll.add(String.format("%.2f", oilprofit));
				
				ll.add(vhcid);

				itemList.add(ll);
			}

		} catch (Exception e) {

		}

	}

	// 列表的点击事件，点击最后一条时加载更多
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only the last row can trigger a request, and after a load that row is the marker row.
		if (position != mList.size() - 1) {
			return;
		} else {

			if (position == mList.size() - 1
					&& mList.get(position).get(0).equals("无")) {
				return;
			}

			if (!pp.isNetConnected(TongJiRanYouKaoHeBaoBiaoActivity.this)) {
				Toast.makeText(TongJiRanYouKaoHeBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Unlike the time buttons, this path does not clear the list. The new rows replace the
			// "有" marker at the end.
			httpTongjiData();
		}

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. That is why the
	 * worker thread sends a message (or posts its rows) instead of touching the views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.what is not read, so every message refreshes the list and hides the loading bar
			// in the same way.
			mAdapter.notifyDataSetChanged();

			mBar.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that no new request starts.
		isStop = true;
		super.onDestroy();
	}

}
