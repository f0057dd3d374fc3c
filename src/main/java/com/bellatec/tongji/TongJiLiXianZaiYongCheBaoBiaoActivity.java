/*
 * Loads and lists a report of vehicles, either offline or in use, chosen by the title passed in
 * the intent. onCreate reads that title, the server base URL and the user id, sets the request
 * mode, and binds dataList to the adapter; then it starts httpData only when pp.isNetConnected
 * reports a connection. httpData posts the mode and user id on a background thread and parses the
 * JSON reply into rows of six display strings. It then signals one of four handlers created on the
 * UI thread. Each handler hides the overlay and progress bar, and only handler_succ appends rows
 * and refreshes the list.
 */
package com.bellatec.tongji;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.TongJiLiXianZaiYongCheAdapter;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongJiLiXianZaiYongCheBaoBiaoActivity extends Activity
{
	private String chuan_title;
	private PublicXinXi pp;
	private TextView biaotiText;
	private ImageView blackImage;
	
	private ListView mListView;
	private TongJiLiXianZaiYongCheAdapter mAdapter;
	/**
	 * Handed to the adapter in onCreate and changed only in handler_succ on the UI thread, each
	 * change followed by notifyDataSetChanged.
	 */
	private List<List<String>> dataList;
	private String fuwuqi_url;
	private String uid;
	/**
	 * Appended to fuwuqi_url with nothing in between, so the stored base must already end with
	 * whatever separator the path needs.
	 */
	private String bufen_url="VehicleState.do";
	/**
	 * Stays empty when the title matches neither report, and is then sent as an empty "m"
	 * parameter.
	 */
	private String m="";
	
	private ProgressBar proBar;
	private View blackView;
	
	
	/**
	 * Created on the UI thread, so each handler runs there; the worker thread only signals them.
	 * The message codes are never read, since each handler serves one outcome. Each one ends
	 * loading; handler_succ also adds the rows that come in msg.obj, when there are any.
	 */
	private Handler handler_null=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongJiLiXianZaiYongCheBaoBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_fail=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongJiLiXianZaiYongCheBaoBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_data0=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongJiLiXianZaiYongCheBaoBiaoActivity.this, "没有车辆", Toast.LENGTH_LONG).show();
		}
	};
	 private Handler handler_succ=new Handler()
	 {
		 public void handleMessage(Message msg) 
		 {
			 blackView.setVisibility(View.GONE);
			 proBar.setVisibility(View.GONE);
			 if (msg.obj != null)
			 {
				 dataList.addAll((List<List<String>>) msg.obj);
			 }
			 mAdapter.notifyDataSetChanged();
		 }
	 };
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tongjilixianzaiyongchebaobiao);
		// The intent must carry a biaoti extra, because chuan_title is dereferenced just below and
		// compared again on the worker thread to pick the row layout.
		chuan_title=getIntent().getStringExtra("biaoti");
		fuwuqi_url=getSharedPreferences("fuwuqi_name_url",Activity.MODE_PRIVATE).getString("nyfuwuqi_url", null);
		uid=getSharedPreferences("u",Activity.MODE_PRIVATE).getString("u2", null);
		// The request mode sent to the server follows the report title
		if (chuan_title.equals("离线车辆"))
		{
			m="lixian";
		}else if(chuan_title.equals("在用车辆"))
		{
			m="zaiyong";
		}
		pp=new PublicXinXi();
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText(chuan_title);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		blackView=findViewById(R.id.tongjilixianzaiyongchebaobiao_blackview);
		proBar=(ProgressBar)findViewById(R.id.tongjilixianzaiyongchebaobiao_probar);
		
		
		mListView=(ListView)findViewById(R.id.tongjilixianzaiyongchebaobiao_listview);
		dataList=new ArrayList<List<String>>();
		mAdapter=new TongJiLiXianZaiYongCheAdapter(TongJiLiXianZaiYongCheBaoBiaoActivity.this, dataList);
		mListView.setAdapter(mAdapter);
		// With no connection no request is made, and the list stays empty.
		if (!pp.isNetConnected(TongJiLiXianZaiYongCheBaoBiaoActivity.this))
		{
			Toast.makeText(TongJiLiXianZaiYongCheBaoBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}else
		{
			httpData();
		}
	}
	private void httpData()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Fields set in onCreate are read here on the worker thread; the thread starts
				// only after they are assigned.
				String all_url=fuwuqi_url+bufen_url;
				List<NameValuePair> params=new  ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", m));
	            params.add(new BasicNameValuePair("u", uid));	            
	          	MyLog.e("tag", all_url);
	          	
	            HttpPostRequest postRe = new HttpPostRequest(TongJiLiXianZaiYongCheBaoBiaoActivity.this);
	            // Blocks this worker thread until the post returns; a null or empty result goes to
	            // handler_null without parsing.
	            String result = postRe.httpPostRequest(all_url,params);
	           	MyLog.e("tag", "结果:"+result);
	            if (result==null||result.length()==0) 
	            {
	         		handler_null.sendEmptyMessage(0);
				}else
				{
					JSONArray jsonArray;
					try 
					{
						JSONObject jsonob=new JSONObject(result);
						// Only a ztm equal to "0" leads to reading data; a missing or other ztm
						// goes to handler_fail with no rows read.
						if (jsonob.has("ztm")&&jsonob.getString("ztm").equals("0"))
						{
							jsonArray=jsonob.getJSONArray("data");
							if (jsonArray.length()==0)
							{
				         		handler_data0.sendEmptyMessage(2);
							}else
							{
								JSONObject jsonOb;
								List<String> ll;
								// Rows are collected here and added to dataList on the main thread.
								List<List<String>> rows=new ArrayList<List<String>>();
								for (int i = 0; i <jsonArray.length(); i++) 
								{
									jsonOb=jsonArray.getJSONObject(i);
									ll=new ArrayList<String>();
									// Any title other than the offline one, including one that
									// left m empty, gets the in-use layout.
									if (!chuan_title.equals("离线车辆"))
									{
										// Each getString or getDouble throws JSONException on a
										// missing key; that aborts the whole loop, and the rows
										// built so far are dropped in the catch below.
										String cp=jsonOb.getString("cphm");
										String cltype=jsonOb.getString("cltype");
										String bm=jsonOb.getString("bm");
										String driver=jsonOb.getString("driver");
										// getDouble renders whole numbers with a decimal, so a
										// gzsc of 12 shows as "使用时长(分):12.0".
										String gzsc=""+jsonOb.getDouble("gzsc");
										String xzsc=""+jsonOb.getDouble("xzsc");

										ll.add(cp);
										ll.add("车辆类别:"+cltype);
										ll.add("所属部门:"+bm);
										ll.add("驾驶员:"+driver);
										ll.add("使用时长(分):"+gzsc);
										ll.add("闲置时长(分):"+xzsc);
									}else
									{
										String cp=jsonOb.getString("cphm");
										String cltype=jsonOb.getString("cltype");
										String bm=jsonOb.getString("bm");
										String time=jsonOb.getString("gps_time");
										// Longitude comes first, so lng 116.3 and lat 39.9 give
										// "116.3--39.9".
										String jwd=""+jsonOb.getDouble("lng")+"--"+jsonOb.getDouble("lat");
										String wz=jsonOb.getString("posinfo");

										ll.add(cp);
										ll.add("车辆类别:"+cltype);
										ll.add("所属部门:"+bm);
										ll.add("离线时间:"+time);
										ll.add("离线经纬度:"+jwd);
										ll.add("离线位置:"+wz);
									}
									// Every row holds six strings, the plate number first and five
									// labelled fields after it, in the order the adapter receives
									// them.
									rows.add(ll);
								}
				         		// Sent only after every row is read, so the refresh sees the full
				         		// list.
				         		handler_succ.obtainMessage(3, rows).sendToTarget();
							}
						}else
						{
			         		handler_fail.sendEmptyMessage(1);
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
						// A malformed reply or row ends loading; the list stays as it was.
						handler_succ.sendEmptyMessage(3);
					}
				}
			}
		}).start();
	}
}
