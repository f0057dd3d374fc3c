/*
 * Downloads a JSON list of servers, shows their names, and saves the tapped entry to the
 * "fuwuqi_name_url" preferences before closing, where MainActivity reads them in onResume.
 * onCreate picks the list address, and httpData fetches and parses it on a worker thread. The
 * parsed lists are posted as a three-element array to the handler, which appends them on the main
 * thread and hides the progress bar. The refresh button clears the three lists and calls httpData
 * again. The three lists stay index-aligned, so a list position picks the matching name and both
 * URLs.
 */
package com.bellatec.youhaoapp;

import android.app.Activity;
import android.content.Context;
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

import com.bellatec.baseadapter.FuWuQiBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class FuWuQiActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private TextView rightText;
	private ImageView blackImage;
	/**
	 * Backs the adapter, so it is only changed on the main thread, followed by
	 * notifyDataSetChanged.
	 */
	private List<String> mList; // 存名字
	/**
	 * Parallel to mList; holds "无" for entries that lack the five-field form, which MainActivity
	 * rejects as a server.
	 */
	private List<String> fuwuqiList; // 存url
	/**
	 * Parallel to mList; holds an empty string for entries that lack the five-field form.
	 */
	private List<String> nyfuwuqiList;
	private FuWuQiBaseAdapter mAdapter;
	private ListView mListView;
	private String url = "http://203.0.113.10:89/xxdz/ServersUrl.action"; // 从服务器得到的服务器url数据
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwuqi);
		CloseActivityClass.activityList.add(this);
		initBiaoTi();
		mProgressBar=(ProgressBar)findViewById(R.id.fuwuqi_progressbar);
		mList = new ArrayList<String>();
		fuwuqiList = new ArrayList<String>();
		nyfuwuqiList = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.fuwuqi_listview);
		mAdapter = new FuWuQiBaseAdapter(FuWuQiActivity.this, mList);// 设置适配器
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Replaces the built-in address with "fuwuqi_list_url" from the "setting" preferences when
		// that key exists; this must run before httpData reads url.
		url = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("fuwuqi_list_url", url);
		httpData();
	}

	private void initBiaoTi() {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("服务器");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		blackImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			FuWuQiActivity.this.finish();
			break;
		case R.id.biaoti_title_right:
			// A visible progress bar marks a request in flight, so a second tap cannot start a
			// parallel load that would append duplicate entries.
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				break; // 正在加载, 不再重复请求
			}
			mProgressBar.setVisibility(View.VISIBLE);
			// Clearing before reloading keeps the new results from being appended after the old
			// ones.
			mList.clear(); // 先全部清空
			fuwuqiList.clear();
			nyfuwuqiList.clear();
			httpData();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the worker failed, so the lists keep whatever they held and only
			// the bar is hidden.
			if (msg.obj != null) { // 在主线程把后台取到的列表放入适配器的列表
				List<String>[] lists = (List<String>[]) msg.obj;
				mList.addAll(lists[0]);
				fuwuqiList.addAll(lists[1]);
				nyfuwuqiList.addAll(lists[2]);
			}
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		}
	};

	private void httpData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet httpget = new HttpGet(url);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpRes;
				try {
					httpRes = client.execute(httpget);
					String result = EntityUtils.toString(httpRes.getEntity());
					MyLog.e("tag", "结果:" + result);

					JSONArray arr = new JSONArray(result);
					List<String> names = new ArrayList<String>(), urls = new ArrayList<String>(), nyurls = new ArrayList<String>();
					// Starts at 1, so element 0 of the top-level array is never shown as a server.
					for (int i = 1; i < arr.length(); i++) {
						JSONArray aa = arr.getJSONArray(i);
						String name = aa.getString(0);
						names.add(name);
						// Only rows of exactly five fields supply URLs: field 4 goes to fuwuqiList
						// and field 1 to nyfuwuqiList. For example, [hdr, ["A","p","q","r","s"],
						// ["B"]] gives names [A,B], urls [s,"无"], nyurls [p,""].
						if (aa.length() == 5) {
							String u = aa.getString(4);
							urls.add(u);
							
							String nyurl=aa.getString(1);
							nyurls.add(nyurl);
						} else {
							urls.add("无");
							nyurls.add("");
						}

					}
					// The lists are built locally and handed over whole, so the UI lists are never
					// touched off the main thread.
					handler.obtainMessage(0, new List[] { names, urls, nyurls }).sendToTarget();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} finally {
					// Runs after success or any caught failure, releasing the client's
					// connections.
					client.getConnectionManager().shutdown();
				}

			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// position indexes all three lists; each loop iteration adds one item to each list, so
		// they have equal length.
		editor.putString("fuwuqi_name", mList.get(position));
		editor.putString("fuwuqi_url", fuwuqiList.get(position));
		editor.putString("nyfuwuqi_url", nyfuwuqiList.get(position));
		// commit writes synchronously, so the values are stored before finish returns control to
		// the login screen.
		editor.commit();
		FuWuQiActivity.this.finish();
	}

}
