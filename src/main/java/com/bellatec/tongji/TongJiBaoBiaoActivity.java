/*
 * Shows one report list, chosen by the "biaoti" intent extra, and pages through it from a server.
 * onCreate reads the extras and the stored server prefix and user value, builds the column labels
 * (judgeClickBaoBiao) and request values (initCanShu), wires the range buttons and date pickers,
 * then starts the first request. httpTongjiData posts on a worker thread, getTeDingData turns each
 * JSON item into a row of strings, and the rows are merged into mList on the main thread with a
 * one-string marker row, "有" or "无", appended last. startTime, endTime and lastid are shared: the
 * worker copies them when it starts and compares them again before merging, and each range change
 * resets lastid to "0" and clears mList so the next reply counts as a first page.
 */
package com.bellatec.tongji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.UI.CustomDatePicker;
import com.bellatec.baseadapter.TongJiBaoBiaoBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.HttpPostGuDingRequest;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.youhaoapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back image, the five range buttons, both date rows and
 * the query button, and as the item listener for the list.
 */
public class TongJiBaoBiaoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Passed unchanged in every request and forwarded to the detail screen in onItemClick.
	 */
	private String vhcids;
	private TextView biaotiText;
	private ImageView blackImage;
	private ProgressBar mBar;
	/**
	 * Built over the same mList object, so rows added to or removed from mList show up once
	 * notifyDataSetChanged is called.
	 */
	private TongJiBaoBiaoBaseAdapter mAdapter;
	private ListView mListView;

	/**
	 * Each inner list is one row; the last row, once a reply has been merged, is a single "有" or
	 * "无" string rather than data.
	 */
	private List<List<String>> mList;
	/**
	 * Element 0 is not a column label: getTeDingData compares it to choose how to read each JSON
	 * item, and the rest are the labels given to the adapter.
	 */
	private List<String> titleList;
	private String titStr;
	// 访问网络时使用的请求参数
	private String fuwuqi_url;
	/**
	 * Set only for "工作时间" (value "1") and "怠速统计" (value "2"), and sent only on the
	 * SgStateDuration.do route; it stays null for every other title.
	 */
	private String state;
	private String reportType;
	private String reportCode;
	/**
	 * "10" unless the title is "卸料报表", where it is "2"; only the HttpPostGuDingRequest route sends
	 * it.
	 */
	private String pageRows;
	/**
	 * Page size sent to the server; the merge code compares reply sizes with the literal 15, so
	 * the two must change together.
	 */
	private String pagesize;
	/**
	 * Paging cursor: "0" asks for the first page, and after each merged reply it holds the id of
	 * the last raw item in that reply.
	 */
	private String lastid;
	/**
	 * Range buttons set "yyyy-MM-dd HH:mm:ss" values here, while the custom range copies the
	 * picker text, which starts out as "yyyy-MM-dd HH:mm".
	 */
	private String startTime;
	private String endTime;

	/**
	 * Read from the "u" prefs file under key "u2" or "u", depending on the title; sent as "u" only
	 * on the two Sg routes.
	 */
	private String uid;

	/**
	 * Appended to fuwuqi_url for every title not served by SgTranspTimes.do or SgStateDuration.do.
	 */
	private String public_url = "MyReport.do";

	private Button button1, button2, button3, button4, button5;
	private LinearLayout line_start;
	private LinearLayout line_end;

	private CustomDatePicker customDatePicker1, customDatePicker2;
	private TextView tv_start;
	private TextView tv_end;
	private Button btn_shijian;

	/**
	 * Set only in onDestroy; httpTongjiData checks it before starting a thread.
	 */
	private boolean isStop = false;

	/**
	 * The Handler is created on the UI thread, so the request thread posts here to end loading.
	 * what == 1 marks a failed reply, and 0 a page (merged into the list on the main thread just
	 * before) or a reply without data.
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so it is the one place the adapter is refreshed and the
		// progress bar hidden after a request.
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.GONE);

			// Only the catch block in httpTongjiData sends 1; both paths with a reply send 0.
			if (msg.what == 1) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "服务器信息 error",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private PublicXinXi netHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call stays ahead of the
		// layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongjibaobiao);
		CloseActivityClass.activityList.add(this);
		netHelper = new PublicXinXi();

		// The intent must carry "biaoti": titStr is compared with equals below, so a missing extra
		// makes it null and onCreate throws.
		Intent ii = getIntent();
		titStr = ii.getStringExtra("biaoti");
		vhcids = ii.getStringExtra("cheidstr");

		SharedPreferences share1 = getSharedPreferences("fuwuqi_name_url",
				MODE_PRIVATE);
		SharedPreferences share2 = getSharedPreferences("u", MODE_PRIVATE);
		// These three titles read a separate server prefix and user key; httpTongjiData sends the
		// same three to the Sg routes, so the lists must stay in step.
		if (titStr.equals("工作趟次") || titStr.equals("工作时间")
				|| titStr.equals("怠速统计")) {
			fuwuqi_url = share1.getString("nyfuwuqi_url", null);
			uid = share2.getString("u2", null);
		} else {
			fuwuqi_url = share1.getString("fuwuqi_url", null);
			uid = share2.getString("u", null);
		}

		// Order matters: titleList must exist before the adapter is built, and initCanShu sets
		// lastid and today's range before the first request reads them.
		judgeClickBaoBiao(titStr);// 判断点击的是哪个报表
		initBiaoTi(titStr);// 初始化 title
		initCanShu(titStr);// 初始化请求参数
		initTimeButton();

		mList = new ArrayList<List<String>>();// 列表数据源
		mListView = (ListView) findViewById(R.id.tongjibaobiao_listview);
		mListView.setOnItemClickListener(this);
		// titleList and mList are handed over by reference, so later changes to mList reach the
		// adapter without building a new one.
		mAdapter = new TongJiBaoBiaoBaseAdapter(this, titleList, mList, "1");
		mListView.setAdapter(mAdapter);

		// tv_start and tv_end are looked up here because initDatePicker, called next, writes their
		// initial text.
		line_end = (LinearLayout) findViewById(R.id.line_end);
		line_start = (LinearLayout) findViewById(R.id.line_start);
		tv_end = (TextView) findViewById(R.id.time_end);
		tv_start = (TextView) findViewById(R.id.time_begin);
		btn_shijian = (Button) findViewById(R.id.btn_shijian);

		line_start.setOnClickListener(this);
		line_end.setOnClickListener(this);
		btn_shijian.setOnClickListener(this);

		// 初始化时间选择器
		initDatePicker();

		// Without a network only the first request is skipped. The date rows, their listeners and
		// both pickers are set up above either way.
		if (!netHelper.isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		httpTongjiData();// 子线程网络请求
	}

	// ***************************************************************
	// 判断点击的是哪个报表
	// ***************************************************************
	private void judgeClickBaoBiao(String tt) {
		// A fresh list each call. Any title not matched below, "超速报表" included, gets the final
		// "acc超速" labels and so the acc超速 parse branch in getTeDingData.
		titleList = new ArrayList<String>();
		if (tt.equals("报警统计")) {
			titleList.add("报警");
			titleList.add("类型:");
			titleList.add("时间:");
			titleList.add("信息:");
			titleList.add("地点:");
		} else if (tt.equals("加油统计") || tt.equals("漏油统计")) {
			titleList.add("加漏油");
			titleList.add("升数:");
			titleList.add("时间:");
			titleList.add("地点:");
		} else if (tt.equals("行车里程报表")) {
			titleList.add("行车里程");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("里程:");
			titleList.add("油耗:");
		} else if (tt.equals("停车报表")) {
			titleList.add("停车");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("地点:");
		} else if (tt.equals("卸料报表")) {
			titleList.add("卸料报表");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("卸料时长:");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		} else if (tt.equals("点火报表")) {
			titleList.add("点火报表");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		} else if (tt.equals("油箱伴侣报警")) {
			titleList.add("油箱伴侣报警");
			titleList.add("类型:");
			titleList.add("时间:");
			titleList.add("信息:");
			titleList.add("地点:");
		} else if(tt.equals("工作趟次")) {
			titleList.add("工作趟次");
			titleList.add("司机姓名:");
			titleList.add("装车点围栏名称:");
			titleList.add("卸车点围栏名称:");
			titleList.add("出装车点时间:");
			titleList.add("入卸车点时间:");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		} else if (tt.equals("工作时间")) {
			titleList.add("工作时间");
			titleList.add("司机姓名:");
			titleList.add("出装车点时间:");
			titleList.add("入卸车点时间:");
			titleList.add("时长(分):");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		} else if (tt.equals("怠速统计")) {
			titleList.add("怠速统计");
			titleList.add("司机姓名:");
			titleList.add("出装车点时间:");
			titleList.add("入卸车点时间:");
			titleList.add("时长(分):");
			titleList.add("开始位置:");
			titleList.add("结束位置:");
		} else {
			titleList.add("acc超速");
			titleList.add("开始时间:");
			titleList.add("结束时间:");
			titleList.add("时长:");
			titleList.add("开始地点:");
			titleList.add("结束地点:");
		}
	}

	// ***************************************************************
	// 初始化 title
	// ***************************************************************
	private void initBiaoTi(String tt) {
		// The back image shares onClick, where its id finishes the activity.
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(tt);

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
	}

	// ***************************************************************
	// 初始化 button1.button2.button3.button4,button5
	// ***************************************************************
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

		// The progress bar is found here, so it exists before any click or request can show or
		// hide it.
		mBar = (ProgressBar) findViewById(R.id.tongjibaobiao_probar);
	}

	// ***************************************************************
	// 点击事件
	// ***************************************************************
	@Override
	public void onClick(View v) {
		// Every range button paints itself with tabbar_color and the other four with
		// tabbar_huisecolor, so exactly one looks selected.
		switch (v.getId()) {

		// 自定义返回BACK
		case R.id.biaoti_titleblack_image:
			finish();
			break;

		case R.id.tongjibaobiao_button1:
			// Today only: from 00:00:00 to 23:59:59 of the current date. The custom-range rows and
			// query button are hidden because the range now comes from this button.
			endTime = jintianDate() + " 23:59:59";
			line_start.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);
			btn_shijian.setVisibility(View.GONE);

			button1.setTextColor(getResources().getColor(
					R.color.tabbar_color));
			button2.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button3.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button4.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button5.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));

			// Resetting lastid and clearing mList makes the next merge treat the reply as a first
			// page; a reply still pending for an older range no longer matches the shared fields
			// and is dropped.
			lastid = "0";
			startTime = jintianDate() + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			// The bar is shown first and hidden again at once when there is no network, so it
			// never stays on without a request running.
			if (!netHelper.isNetConnected(this)) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				mBar.setVisibility(View.GONE);
			} else {
				httpTongjiData();// 子线程网络请求
			}
			break;

		case R.id.tongjibaobiao_button2:
			endTime = jintianDate() + " 23:59:59";
			line_start.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);

			btn_shijian.setVisibility(View.GONE);
			button1.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button2.setTextColor(getResources()
					.getColor(R.color.tabbar_color));
			button3.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button4.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button5.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));

			lastid = "0";
			// Start is three days back at midnight, end stays at the end of today; buttons 3 and 4
			// do the same with 7 and 30 days.
			startTime = jieduanDate(3) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!netHelper.isNetConnected(this)) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				mBar.setVisibility(View.GONE);
			} else {
				httpTongjiData();// 子线程网络请求
			}
			break;

		case R.id.tongjibaobiao_button3:
			endTime = jintianDate() + " 23:59:59";
			line_start.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);
			btn_shijian.setVisibility(View.GONE);
			button1.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button2.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button3.setTextColor(getResources()
					.getColor(R.color.tabbar_color));
			button4.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button5.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));

			lastid = "0";
			startTime = jieduanDate(7) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!netHelper.isNetConnected(this)) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				mBar.setVisibility(View.GONE);
			} else {
				httpTongjiData();// 子线程网络请求
			}
			break;

		case R.id.tongjibaobiao_button4:
			endTime = jintianDate() + " 23:59:59";
			line_start.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);
			btn_shijian.setVisibility(View.GONE);
			button1.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button2.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button3.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button4.setTextColor(getResources()
					.getColor(R.color.tabbar_color));
			button5.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));

			lastid = "0";
			startTime = jieduanDate(30) + " 00:00:00";
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.VISIBLE);
			if (!netHelper.isNetConnected(this)) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				mBar.setVisibility(View.GONE);
			} else {
				httpTongjiData();// 子线程网络请求
			}
			break;

		case R.id.tongjibaobiao_button5:
			// Only reveals the custom range and empties the list; nothing is requested until
			// btn_shijian is pressed, so the bar is hidden here.
			line_start.setVisibility(View.VISIBLE);
			line_end.setVisibility(View.VISIBLE);
			btn_shijian.setVisibility(View.VISIBLE);

			button1.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button2.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button3.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button4.setTextColor(getResources().getColor(
					R.color.tabbar_huisecolor));
			button5.setTextColor(getResources()
					.getColor(R.color.tabbar_color));

			lastid = "0";

			// Copies the picker text so a reply still pending for the previous button's range
			// fails the stale check and is dropped.
			startTime = tv_start.getText().toString();
			endTime = tv_end.getText().toString();

			mList.clear();
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.GONE);

			break;

		// 点击了开始时间,弹出时间选择器
		case R.id.line_start:
			// The current text is passed so the picker opens at the value on screen.
			customDatePicker1.show(tv_start.getText().toString());
			break;

		// 点击了结束时间，弹出时间选择器
		case R.id.line_end:
			customDatePicker2.show(tv_end.getText().toString());
			break;

		case R.id.btn_shijian:
			// Runs a query for whatever the two text views show, starting again from the first
			// page.
			lastid = "0";
			startTime = tv_start.getText().toString();
			endTime = tv_end.getText().toString();

			mList.clear();
			mAdapter.notifyDataSetChanged();

			mBar.setVisibility(View.VISIBLE);
			if (!netHelper.isNetConnected(this)) {
				Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
				mBar.setVisibility(View.GONE);
			} else {
				httpTongjiData();// 子线程网络请求
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets today's default custom range and builds both pickers; the end picker is rebuilt each
	 * time a start is chosen.
	 */
	private void initDatePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// Captured once, so both pickers' upper limits stay at the moment onCreate ran even if the
		// screen stays open past midnight.
		String now = sdf.format(new Date());
		// split(" ")[0] keeps only the date part, so the defaults run from 00:00 to 23:59 of
		// today.
		tv_start.setText(now.split(" ")[0] + " 00:00");
		tv_end.setText(now.split(" ")[0] + " 23:59");

		customDatePicker1 = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {
					@Override
					public void handle(String time) { // 回调接口，获得选中的时间
						tv_start.setText(time);
						startTime = time;
						// Choosing a start resets the end text to 23:59 of that day but leaves
						// endTime alone; btn_shijian reads both fields back from the text anyway.
						tv_end.setText(time.split(" ")[0] + " 23:59");

						// The new end picker runs from the chosen start to 23:59 of today, so an
						// end before the start cannot be picked.
						customDatePicker2 = new CustomDatePicker(
								TongJiBaoBiaoActivity.this,
								new CustomDatePicker.ResultHandler() {
									@Override
									public void handle(String time) { // 回调接口，获得选中的时间
										tv_end.setText(time);
										endTime = time;
									}
								}, time, now.split(" ")[0] + " 23:59");

						customDatePicker2.showSpecificTime(true); // 显示时和分
						customDatePicker2.setIsLoop(false); // 不允许循环滚动
					}
				}, "2016-01-01 00:00", now); // 这里可以设置最小和最大的时间
		// Until a start is picked, the end can only fall within today.
		customDatePicker2 = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {
					@Override
					public void handle(String time) { // 回调接口，获得选中的时间
						tv_end.setText(time);
						endTime = time;
					}
				}, now.split(" ")[0] + " 00:00", now.split(" ")[0] + " 23:59");
		customDatePicker1.showSpecificTime(true);
		customDatePicker1.setIsLoop(false);
		customDatePicker2.showSpecificTime(true);
		customDatePicker2.setIsLoop(false);

	}

	// ***************************************************************
	// 初始化请求参数
	// 这些值作为访问服务器时传递的参数
	// ***************************************************************
	private void initCanShu(String tt) {
		// Default for every title; only "卸料报表" overrides it below.
		pageRows = "10";

		if (tt.equals("报警统计")) {
			reportType = "all";
			reportCode = "alert";
		} else if (tt.equals("加油统计")) {
			reportType = "add";
			reportCode = "oil";
		} else if (tt.equals("漏油统计")) {
			reportType = "leak";
			reportCode = "oil";
		} else if (tt.equals("行车里程报表")) {
			// An empty reportType is still passed to HttpPostGuDingRequest for these titles.
			reportType = "";
			reportCode = "mileage";
		} else if (tt.equals("停车报表")) {
			reportType = "";
			reportCode = "stop";
		} else if (tt.equals("点火报表")) {
			reportType = "";
			reportCode = "acc";
		} else if (tt.equals("卸料报表")) {
			reportType = "1";
			reportCode = "xieliao";
			pageRows = "2";
		} else if (tt.equals("超速报表")) {
			reportType = "";
			reportCode = "overspeed";
		} else if (tt.equals("油箱伴侣报警")) {
			reportType = "OIL_sensor";
			reportCode = "alert";
		}else if(tt.equals("工作时间")){
			// The two Sg titles set only state; reportType and reportCode stay null and are not
			// sent on their route.
			state = "1";
		}else if(tt.equals("怠速统计")){
			state = "2";
		}

		// Shared by all titles; the first request covers today from 00:00:00 to 23:59:59.
		pagesize = "15";
		lastid = "0";
		startTime = jintianDate() + " 00:00:00";
		endTime = jintianDate() + " 23:59:59";

	}

	// 获得今天的时间
	private String jintianDate() {
		// Uses the device's default time zone, so "today" follows the phone's clock.
		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");// 格式年月日
		String date = dateFor.format(new Date());
		return date;
	}

	// 获得3,7,30天前的时间
	private String jieduanDate(int num) {
		Calendar calen = Calendar.getInstance();
		// Calendar is lenient by default, so a day below 1 rolls into the previous month: on the
		// 5th, subtracting 7 sets DATE to -2, giving the 28th of the month before when that month
		// has 30 days.
		int day = calen.get(Calendar.DATE) - num;
		calen.set(Calendar.DATE, day);

		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");// 格式年月日
		String date = dateFor.format(calen.getTime());
		return date;
	}

	// ***************************************************************
	// 网络请求子线程
	// ***************************************************************
	private void httpTongjiData() {
		// isStop is checked once, when a request starts. A request already running still finishes
		// and posts its answer to the main thread.
		if (!isStop)
			new Thread(new Runnable() {
				@Override
				public void run() {
					// What this request is for, and its own list for the current page. It is filled by
					// getTeDingData and then merged into mList below, on the main thread.
					final String bt = startTime, et = endTime, last = lastid;
					// Only the worker writes to itemList; the main thread reads it after the
					// runOnUiThread hand-off.
					final List<List<String>> itemList = new ArrayList<List<String>>();

					String all_url;
					String s;

					// Three routes: "工作趟次" goes to SgTranspTimes.do, the two duration titles to
					// SgStateDuration.do, and every other title to public_url through
					// HttpPostGuDingRequest.
					if (titStr.equals("工作趟次")) {
						all_url = fuwuqi_url + "SgTranspTimes.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "page"));// 获得工作趟次
						params.add(new BasicNameValuePair("bt", bt));// 开始时间
						params.add(new BasicNameValuePair("et", et));// 结束时间
						params.add(new BasicNameValuePair("vhcids", vhcids));// 车id
						params.add(new BasicNameValuePair("pagesize", pagesize));// 条目数
						params.add(new BasicNameValuePair("lastid", last));// 最后一个id
						params.add(new BasicNameValuePair("u", uid));// id
						HttpPostRequest postRe = new HttpPostRequest(
								TongJiBaoBiaoActivity.this);
						s = postRe.httpPostRequest(all_url, params);
					} else if (titStr.equals("工作时间") || titStr.equals("怠速统计")) {
						all_url = fuwuqi_url + "SgStateDuration.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "page"));// 工作时间+怠速统计
						params.add(new BasicNameValuePair("bt", bt));// 开始时间
						params.add(new BasicNameValuePair("et", et));// 结束时间
						params.add(new BasicNameValuePair("state", state));
						params.add(new BasicNameValuePair("vhcids", vhcids));// 车id
						params.add(new BasicNameValuePair("pagesize", pagesize));// 条目数
						params.add(new BasicNameValuePair("lastid", last));// 最后一个id
						params.add(new BasicNameValuePair("u", uid));// id
						HttpPostRequest postRe = new HttpPostRequest(
								TongJiBaoBiaoActivity.this);
						s = postRe.httpPostRequest(all_url, params);
					} else {
						// This route uses the report values from initCanShu; the Sg routes do not
						// send reportType, reportCode or pageRows.
						all_url = fuwuqi_url + public_url;
						HttpPostGuDingRequest postGuDingRe = new HttpPostGuDingRequest(
								TongJiBaoBiaoActivity.this);
						s = postGuDingRe.httpPostRequest(all_url, pagesize,
								reportType, last, vhcids, pageRows,
								reportCode, bt, et);
					}

					MyLog.e("tag", "结果:" + s);
					// 将json字符串转换为json对象，数据在data中
					try {
						// The reply must be a JSON object; anything else throws and ends in
						// handler message 1.
						JSONObject obj = new JSONObject(s);
						if (obj.has("data") && (!obj.isNull("data"))) {
							JSONArray arr = obj.getJSONArray("data");
							// The cursor starts as the id this request was sent with, so it stays
							// the same when the array is empty or the last item has no usable id.
							String id = last;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = (JSONObject) arr.get(i);
								getTeDingData(item, itemList);
								// Only the last raw item's id is kept, and it is taken even when
								// getTeDingData dropped that item for having no cphm.
								if (i == arr.length() - 1) {// 赋值最后一个id
									if (item.has("id")
											&& (!item.isNull("id"))) {
										// getInt throws on a value that cannot be read as a
										// number; that exception reaches the outer catch and shows
										// the error toast for the whole page.
										id = "" + item.getInt("id");
									}
								}
							}

							final String nextId = id;
							// mList, lastid and the adapter are touched only on the main thread,
							// so the merge is posted there instead of done on the worker.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An answer for a time range or page the user has left
									// meanwhile is dropped.
									if (!bt.equals(startTime) || !et.equals(endTime)
											|| !last.equals(lastid)) {
										return;
									}
									// Advancing the cursor here also drops duplicates: if the "有"
									// row is tapped twice before a reply, both requests carry the
									// same lastid, the first reply to arrive moves lastid on, and
									// the second fails the check above.
									lastid = nextId;
									// 第一页数据
									if (mList.size() == 0) {
										// 请求回来的数据可能是0个、不足15个或者刚好15个，所以分为以下几个情况。

										if (itemList.size() == 0) {
											// First page with no rows gives just the marker "无". A
											// reply whose items all lack cphm also lands here,
											// since the check is on itemList, not on the raw
											// array.
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										} else if (arr.length() == 15) {
											// The "有" test uses the raw array length: 15 raw items
											// give "有" even when fewer rows survived
											// getTeDingData, and tapping that marker asks for the
											// next page.
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("有");
											mList.add(ll);
										} else if (itemList.size() < 15) {
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										} else {
											// Reached only with at least 15 kept rows and a raw
											// length other than 15, for example 20 items, which
											// ends with "无".
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}
									} else {
										if (itemList.size() == 0) {
											// Later pages first remove the previous marker, so the
											// marker is always the single last row. Example: 15
											// rows plus "有" is 16 entries; a next page of 7 rows
											// removes "有", adds 7 and "无", leaving 23.
											mList.remove(mList.size() - 1);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										} else if (arr.length() == 15) {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("有");
											mList.add(ll);
										} else if (itemList.size() < 15) {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										} else {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);
										}
									}

									// The message is queued, so the refresh and bar hiding run
									// right after this merge on the same main thread.
									handler.sendEmptyMessage(0);
								}
							});
						} else {
							// When the reply has no usable "data" array, loading ends and the list
							// shows what it has.
							handler.sendEmptyMessage(0);
						}

					} catch (Exception e) {
						// Thrown by the request helpers, JSON parsing or getInt on the id alike;
						// none of them changes mList.
						e.printStackTrace();
						// A reply that cannot be parsed, or none at all (s is null), shows the error
						// toast. The list is left as it was, and the progress bar is hidden.
						handler.sendEmptyMessage(1);
					}

				}
			}).start();
	}

	// ***************************************************************
	// 点击不同的报表获取不同的数据
	// 根据标题判断报表类型
	// ***************************************************************
	private void getTeDingData(JSONObject item, List<List<String>> itemList) {
		// Appends at most one row per item: every field is read only when present and not null,
		// defaulting to "" or 0, and the row is built only after all reads, so an exception in any
		// read leaves the item out silently.
		try {
			// cphm is read first for every report type, and an item whose cphm ends up empty never
			// becomes a row.
			String cphm = "";
			if (item.has("cphm") && (!item.isNull("cphm"))) {
				cphm = item.getString("cphm");
			}

			// Picks the branch from the key set by judgeClickBaoBiao; a key with no branch here
			// adds nothing.
			if (titleList.get(0).equals("报警")) {
				String type = "";
				String time = "";
				String xinxi = "";
				String didian = "";

				if (item.has("s1") && (!item.isNull("s1"))) {
					type = item.getString("s1");
				}
				if (item.has("d1") && (!item.isNull("d1"))) {
					time = item.getString("d1");
				}
				if (item.has("s2") && (!item.isNull("s2"))) {
					xinxi = item.getString("s2");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					didian = item.getString("p1");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(type);
					ll.add(time);
					ll.add(xinxi);
					ll.add(didian);
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("油箱伴侣报警")) {
				String type = "";
				String time = "";
				String xinxi = "";
				String didian = "";
				String vhcid = "";

				if (item.has("s1") && (!item.isNull("s1"))) {
					type = item.getString("s1");
				}
				if (item.has("d1") && (!item.isNull("d1"))) {
					time = item.getString("d1");
				}
				if (item.has("s2") && (!item.isNull("s2"))) {
					xinxi = item.getString("s2");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					didian = item.getString("p1");
				}
				// Row layout here: cphm, type, time, info, place, vhcid at index 5.
				if (item.has("vhcid") && (!item.isNull("vhcid"))) {
					vhcid = "" + item.getInt("vhcid");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(type);
					ll.add(time);
					ll.add(xinxi);
					ll.add(didian);
					ll.add(vhcid);
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("加漏油")) {

				double oil = 0;
				String time = "";
				String didian = "";
				String vhcid = "";

				if (item.has("n1") && (!item.isNull("n1"))) {
					oil = item.getDouble("n1");
				}
				if (item.has("d1") && (!item.isNull("d1"))) {
					time = item.getString("d1");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					didian = item.getString("p1");
				}
				if (item.has("vhcid") && (!item.isNull("vhcid"))) {
					vhcid = "" + item.getInt("vhcid");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					// Two decimals in the default locale, so 3.5 becomes "3.50" and a missing n1
					// shows "0.00".
					ll.add(String.format("%.2f", oil));
					ll.add(time);
					ll.add(didian);
					// vhcid sits at index 4 of an oil row, which onItemClick passes on as "cheid".
					ll.add(vhcid);
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("行车里程")) {

				String startTime = "";
				String endTime = "";
				double licheng = 0;
				double youhao = 0;

				if (item.has("d1") && (!item.isNull("d1"))) {
					startTime = item.getString("d1");
				}
				if (item.has("d2") && (!item.isNull("d2"))) {
					endTime = item.getString("d2");
				}
				if (item.has("n1") && (!item.isNull("n1"))) {
					licheng = item.getDouble("n1");
				}
				if (item.has("n2") && (!item.isNull("n2"))) {
					youhao = item.getDouble("n2");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					// Both mileage and fuel values are rounded to two decimals the same way.
					ll.add(String.format("%.2f", licheng));
					ll.add(String.format("%.2f", youhao));
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("停车")) {

				String startTime = "";
				String endTime = "";
				double shichang = 0;
				String didian = "";

				if (item.has("d1") && (!item.isNull("d1"))) {
					startTime = item.getString("d1");
				}
				if (item.has("d2") && (!item.isNull("d2"))) {
					endTime = item.getString("d2");
				}
				if (item.has("n1") && (!item.isNull("n1"))) {
					shichang = item.getDouble("n1");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					didian = item.getString("p1");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(startTime);
					ll.add(endTime);
					ll.add(String.format("%.2f", shichang));
					ll.add(didian);
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("acc超速")) {

				String startTime = "";
				String endTime = "";
				double shichang = 0;
				String startDidian = "";
				String endDiDian = "";

				if (item.has("d1") && (!item.isNull("d1"))) {
					startTime = item.getString("d1");
				}
				if (item.has("d2") && (!item.isNull("d2"))) {
					endTime = item.getString("d2");
				}
				if (item.has("n1") && (!item.isNull("n1"))) {
					shichang = item.getDouble("n1");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					startDidian = item.getString("p1");
				}
				if (item.has("p2") && (!item.isNull("p2"))) {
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

			} else if (titleList.get(0).equals("点火报表")) {

				String startTime = "";
				String endTime = "";
				double shichang = 0;
				String startDidian = "";
				String endDiDian = "";
				String vhcid = "";
				String cishu = "";

				if (item.has("d1") && (!item.isNull("d1"))) {
					startTime = item.getString("d1");
				}
				if (item.has("d2") && (!item.isNull("d2"))) {
					endTime = item.getString("d2");
				}
				if (item.has("n1") && (!item.isNull("n1"))) {
					shichang = item.getDouble("n1");
				}
				if (item.has("p1") && (!item.isNull("p1"))) {
					startDidian = item.getString("p1");
				}
				if (item.has("p2") && (!item.isNull("p2"))) {
					endDiDian = item.getString("p2");
				}
				if (item.has("vhcid") && (!item.isNull("vhcid"))) {
					vhcid = "" + item.getInt("vhcid");
				}
				if (item.has("cishu") && (!item.isNull("cishu"))) {
					// cishu is read as an int and turned into text; a missing value leaves "".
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
					// vhcid is at index 7 here, after cishu at index 6, which onItemClick relies
					// on for "点火报表".
					ll.add(vhcid);
					itemList.add(ll);
				}

			} else if (titleList.get(0).equals("卸料报表")) {

				String begin_time = "";
				String end_time = "";
				String minutes = "";
				String beginposinfo = "";
				String endposinfo = "";
				String vhcid = "";
				String cishu = "";

				if (item.has("begin_time") && (!item.isNull("begin_time"))) {
					begin_time = item.getString("begin_time");
				}
				if (item.has("end_time") && (!item.isNull("end_time"))) {
					end_time = item.getString("end_time");
				}
				if (item.has("minutes") && (!item.isNull("minutes"))) {
					// minutes is kept as the server's text, not formatted to two decimals like the
					// other duration columns.
					minutes = item.getString("minutes");
				}
				if (item.has("endposinfo") && (!item.isNull("endposinfo"))) {
					endposinfo = item.getString("endposinfo");
				}
				if (item.has("beginposinfo") && (!item.isNull("beginposinfo"))) {
					beginposinfo = item.getString("beginposinfo");
				}
				if (item.has("vhcid") && (!item.isNull("vhcid"))) {
					vhcid = "" + item.getInt("vhcid");
				}
				if (item.has("cishu") && (!item.isNull("cishu"))) {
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
					ll.add(cishu);
					// Same layout as the 点火报表 row, with vhcid at index 7 for onItemClick.
					ll.add(vhcid);
					itemList.add(ll);
				}
			} else if (titleList.get(0).equals("工作趟次")) {
				String sijiname = "";
				String zhuangchename = "";
				String xiechename = "";
				String chuzhuangchetime = "";
				String ruxiechetime = "";
				String beginposinfo = "";
				String endposinfo = "";

				// This branch and the next read different keys (driver_name, bt, et, s_postion,
				// e_postion) because their replies come from the Sg routes.
				if (item.has("driver_name") && (!item.isNull("driver_name"))) {
					sijiname = item.getString("driver_name");
				}
				if (item.has("start_ename") && (!item.isNull("start_ename"))) {
					zhuangchename = item.getString("start_ename");
				}
				if (item.has("end_ename") && (!item.isNull("end_ename"))) {
					xiechename = item.getString("end_ename");
				}
				if (item.has("bt") && (!item.isNull("bt"))) {
					chuzhuangchetime = item.getString("bt");
				}
				if (item.has("et") && (!item.isNull("et"))) {
					ruxiechetime = item.getString("et");
				}
				if (item.has("s_postion") && (!item.isNull("s_postion"))) {
					beginposinfo = item.getString("s_postion");
				}
				if (item.has("e_postion") && (!item.isNull("e_postion"))) {
					endposinfo = item.getString("e_postion");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(sijiname);
					ll.add(zhuangchename);
					ll.add(xiechename);
					ll.add(chuzhuangchetime);
					ll.add(ruxiechetime);
					ll.add(beginposinfo);
					ll.add(endposinfo);
					itemList.add(ll);
				}
			} else if (titleList.get(0).equals("工作时间") || titleList.get(0).equals("怠速统计")) {
				String sijiname = "";
				String chuzhuangchetime = "";
				String ruxiechetime = "";
				String timechang = "";
				String beginposinfo = "";
				String endposinfo = "";

				if (item.has("driver_name") && (!item.isNull("driver_name"))) {
					sijiname = item.getString("driver_name");
				}
				if (item.has("bt") && (!item.isNull("bt"))) {
					chuzhuangchetime = item.getString("bt");
				}
				if (item.has("et") && (!item.isNull("et"))) {
					ruxiechetime = item.getString("et");
				}
				if (item.has("minute") && (!item.isNull("minute"))) {
					// The value is joined as a double, so 12 minutes shows as "12.0".
					timechang = "" + item.getDouble("minute");
				}
				if (item.has("s_postion") && (!item.isNull("s_postion"))) {
					beginposinfo = item.getString("s_postion");
				}
				if (item.has("e_postion") && (!item.isNull("e_postion"))) {
					endposinfo = item.getString("e_postion");
				}

				if (!cphm.isEmpty()) {
					List<String> ll = new ArrayList<String>();
					ll.add(cphm);
					ll.add(sijiname);
					ll.add(chuzhuangchetime);
					ll.add(ruxiechetime);
					ll.add(timechang);
					ll.add(beginposinfo);
					ll.add(endposinfo);
					itemList.add(ll);
				}
			}
		} catch (Exception e) {

		}
	}

	// ***************************************************************
	// 点击图表中的每一项
	// ***************************************************************
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Any row but the last is a data row; the last is the "有" or "无" marker.
		if (arg2 != mList.size() - 1) {
			if (titStr.equals("加油统计") || titStr.equals("漏油统计")) {
				Intent ii = new Intent(this, TongJiItemCheOilBaoBiaoActivity.class);
				ii.putExtra("biaoti", titStr);
				ii.putExtra("cheidstr", vhcids);
				// Index 4 only fits the oil row layout, so this branch must stay limited to the
				// two oil titles.
				ii.putExtra("cheid", mList.get(arg2).get(4));//车的id
				ii.putExtra("bt", startTime);//开始结束时间
				ii.putExtra("et", endTime);
				startActivity(ii);
			} else if (titStr.equals("点火报表") || titStr.equals("卸料报表")) {
				Intent ii = new Intent(this, TongJiItemCheOilBaoBiaoActivity.class);
				ii.putExtra("biaoti", titStr);
				ii.putExtra("cheidstr", vhcids);
				// Index 7 is vhcid in both the 点火报表 and 卸料报表 rows; the other layouts are shorter.
				ii.putExtra("cheid", mList.get(arg2).get(7));
				ii.putExtra("bt", startTime);
				ii.putExtra("et", endTime);
				startActivity(ii);
			} else if (titStr.equals("油箱伴侣报警")) {
				// Passes the row's cphm (index 0) and then closes this screen.
				GongGongClass.totalAc.xianShiJianKong(mList.get(arg2).get(0));// 传点击条目的车牌
				finish();
			}
		} else {
			// 如果是无或者有
			if (arg2 == mList.size() - 1
					&& mList.get(arg2).get(0).equals("无")) {
				// "无" means no further page, so the tap does nothing.
				return;
			} else {
				// Tapping "有" asks for the next page with the current lastid and range; the bar is
				// not shown for this request.
				if (!netHelper.isNetConnected(this)) {
					Toast.makeText(TongJiBaoBiaoActivity.this, "请连接网络",
							Toast.LENGTH_SHORT).show();
				} else {
					httpTongjiData();// 子线程网络请求
				}
			}
		}

	}
	@Override
	protected void onDestroy() {
		// This stops new requests once the screen is gone.
		isStop = true;// 页面销毁后不再发起新的请求
		// A request already running still posts its result.
		super.onDestroy();
	}
}
