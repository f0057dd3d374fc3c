/*
 * Shows the user's vehicle groups in an expandable list where vehicles can be ticked, and returns
 * the chosen plate names and ids to the calling activity. onCreate builds the views and empty
 * lists, reads the server address from preferences and, if the network is up, calls httpCheData.
 * That method sends a signed request on a worker thread and parses groups and vehicles into its
 * own lists. It then hands them to the main thread, where they replace the lists the adapter
 * shares with this activity. The click handlers flip flags in those shared lists, and the confirm
 * button collects the ticked entries into the result Intent.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.TongJiXuanZeCheLiangBaseAdapter;
import com.bellatec.other.CloseActivityClass;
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

public class TongJiXuanZeCheLiangActivity extends Activity implements View.OnClickListener {
	private ImageView blackImage;
	private TextView biaotiText;
	private TextView rightText;
	
	private String chezu_url="MyGroups.do";
	private ProgressBar mBar;
	private ExpandableListView mListView;
	private TongJiXuanZeCheLiangBaseAdapter mAdapter;
	/**
	 * zuList, yuanList and cheIdList run in parallel: group i has name zuList[i], plates
	 * yuanList[i] and ids cheIdList[i], with inner lists of equal length. The two flag lists
	 * mirror the same shape. The adapter holds these same list objects, so they are changed in
	 * place and never reassigned.
	 */
	private List<String> zuList;
	private List<Boolean> zu_biaozhiList;
	private List<List<String>> yuanList;
	private List<List<Boolean>> yuan_biaozhiList;
	private String fuwuqi_url;
	
	private Button bottom_quanxuan;
	private Button bottom_quxiao;
	private Button bottom_queding;
	
	//被选择的车辆的名字
	private ArrayList<String> xuanzeList;
	//被选择的车辆的id号码
	private ArrayList<String> xuanzeIdList;
	//车辆的id号码
	private List<List<String>> cheIdList;
	
	
	/**
	 * Sent by both the back and the confirm branch, so the caller gets this code either way; only
	 * the extras differ.
	 */
	public static final int RESULT_CODE=1;//设置点击确定返回的RESPONSE---RequestCODE
	
	
	//判断退出该界面，没有删除完的Thread进程，进行捕获退出
	private boolean isStop=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tongjixuanzecheliang);
		
		CloseActivityClass.activityList.add(this);//将本Activity加入到销毁集合中去
		
		initBiaoTi();
		initBottomButton();
		
		SharedPreferences sp=getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		// Read once here; httpCheData prefixes it to chezu_url on every request, so a changed
		// address takes effect only in a new instance of this activity.
		fuwuqi_url=sp.getString("fuwuqi_url", null);
		
		mBar=(ProgressBar) findViewById(R.id.tongjixuanzecheliang_progressbar);

		xuanzeList=new ArrayList<String>();
		xuanzeIdList=new ArrayList<String>();
		cheIdList=new ArrayList<List<String>>();
		
		zuList=new ArrayList<String>();
		zu_biaozhiList=new ArrayList<Boolean>();
		yuanList=new ArrayList<List<String>>();
		yuan_biaozhiList=new ArrayList<List<Boolean>>();
		
		
		mListView=(ExpandableListView) findViewById(R.id.tongjixuanzecheliang_listview);
		mAdapter=new TongJiXuanZeCheLiangBaseAdapter(this, zuList, yuanList, zu_biaozhiList, yuan_biaozhiList);
		mListView.setAdapter(mAdapter);
		//监听点击
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Toggles the tapped vehicle, then recomputes its group flag as "any child true".
				// For example, group 1 with flags [false,false,true]: tapping child 2 gives
				// [false,false,false], so group 1 becomes false. Returning true marks the click as
				// handled.
				if (yuan_biaozhiList.get(groupPosition).get(childPosition)) {
					yuan_biaozhiList.get(groupPosition).set(childPosition, false);
				}else {
					yuan_biaozhiList.get(groupPosition).set(childPosition, true);
				}
				//当前点击的列表数据只要有一项为true,那么父项也应该为true
				if (yuan_biaozhiList.get(groupPosition).contains(true)) {
					zu_biaozhiList.set(groupPosition,true);
				}else {
					zu_biaozhiList.set(groupPosition,false);
				}
				
				mAdapter.notifyDataSetChanged();
				
				return true;
			}
		});
			
		//判断网络是否连接
		PublicXinXi pp= new PublicXinXi();
		// Without a connection no request is made here; the refresh title button can call
		// httpCheData later.
		if (!pp.isNetConnected(TongJiXuanZeCheLiangActivity.this)) {
			Toast.makeText(TongJiXuanZeCheLiangActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		httpCheData();
	}
	
	
	   
	private void initBiaoTi(){
		   biaotiText = (TextView) findViewById(R.id.biaoti_title);
		   biaotiText.setText("选择车辆");
		   
		   blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		   blackImage.setOnClickListener(this);
		   
		   rightText = (TextView) findViewById(R.id.biaoti_title_right);
		   rightText.setText("刷新");
		   rightText.setOnClickListener(this);
	  }
	
	
	
	private void initBottomButton() {
		bottom_quanxuan=(Button) findViewById(R.id.tongjixuanzecheliang_quanxuan);
		bottom_quxiao=(Button) findViewById(R.id.tongjixuanzecheliang_quxiao);
		bottom_queding=(Button) findViewById(R.id.tongjixuanzecheliang_queding);
		
		bottom_quanxuan.setOnClickListener(this);
		bottom_quxiao.setOnClickListener(this);
		bottom_queding.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.biaoti_title_right:
			// A successful reload replaces every flag list with fresh all-false ones, so current
			// ticks are lost.
			httpCheData();
			
			break;
		case R.id.biaoti_titleblack_image:
			// Returns both lists as they stand. Only the confirm branch adds to them, and it
			// finishes right after, so here they are normally empty.
			Intent intt=new Intent();
			intt.putStringArrayListExtra("xuanzeche", xuanzeList);
			intt.putStringArrayListExtra("xuanzecheId", xuanzeIdList);
			
			setResult(RESULT_CODE,intt);
		
			finish();
			
			break;
		case R.id.tongjixuanzecheliang_quanxuan:
			//全部选中
			for (int i = 0; i < zu_biaozhiList.size(); i++) {
				zu_biaozhiList.set(i, true);
			}
			for (int i = 0; i < yuan_biaozhiList.size(); i++) {
				for (int j = 0; j < yuan_biaozhiList.get(i).size(); j++) {
					yuan_biaozhiList.get(i).set(j, true);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tongjixuanzecheliang_quxiao:
			//全部取消
			for (int i = 0; i < zu_biaozhiList.size(); i++) {
				zu_biaozhiList.set(i, false);
			}
			for (int i = 0; i < yuan_biaozhiList.size(); i++) {
				for (int j = 0; j < yuan_biaozhiList.get(i).size(); j++) {
					yuan_biaozhiList.get(i).set(j, false);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tongjixuanzecheliang_queding:
			//查看选择的车辆是哪些
			
			for (int i = 0; i < zu_biaozhiList.size(); i++) {
				if (zu_biaozhiList.get(i)) {
					for (int j = 0; j < yuan_biaozhiList.get(i).size(); j++) {
						if (yuan_biaozhiList.get(i).get(j)) {
							xuanzeList.add(yuanList.get(i).get(j));
							xuanzeIdList.add(cheIdList.get(i).get(j));
						}
					}
				}
			}
			
			Intent intt2=new Intent();
			intt2.putStringArrayListExtra("xuanzeche", xuanzeList);
			intt2.putStringArrayListExtra("xuanzecheId", xuanzeIdList);
				
			setResult(RESULT_CODE,intt2);
				
			finish();
			
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Does nothing once the activity is destroyed. Otherwise each call starts its own thread, so
	 * two quick refreshes can run side by side, and whichever finishes last sets the lists.
	 */
	private void httpCheData(){
		if (!isStop) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The groups and vehicles are collected in this thread's own lists, and only a
				// complete answer replaces the adapter's lists, on the main thread.
				final List<String> zu=new ArrayList<String>();
				final List<Boolean> zu_biaozhi=new ArrayList<Boolean>();
				final List<List<String>> yuan=new ArrayList<List<String>>();
				final List<List<Boolean>> yuan_biaozhi=new ArrayList<List<Boolean>>();
				final List<List<String>> cheId=new ArrayList<List<String>>();
				
				String all_url= fuwuqi_url + chezu_url;
				SharedPreferences sp=getSharedPreferences("u", Activity.MODE_PRIVATE);
				String uid=sp.getString("u", null);
				// The first two entries of the generated array serve as timestamp and nonce. Both
				// are sent alongside the SHA-1 signature built from them.
				String[] s = Serial.generateSerial();
				String timestamp=s[0];
				String nonce=s[1];
				String signature=Sha1.sha.sha1(timestamp+"YOUR_SIGNATURE_KEY"+nonce);//签名(timestamp+key+nonce)
						
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("timestamp", timestamp));
				params.add(new BasicNameValuePair("nonce", nonce));
				params.add(new BasicNameValuePair("signature", signature));
				
				HttpPostRequest postRe=new HttpPostRequest(TongJiXuanZeCheLiangActivity.this);
				// This call runs synchronously on the worker thread, which is why the whole load
				// stays off the main thread.
				String result= postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", result);
				try {
					JSONObject obj = new JSONObject(result);
					// Expected shape: data holds an array of objects, each with name and a vlist
					// array of objects with cphm and id. A missing or null data field counts as
					// failure. Groups without a name or vlist are skipped silently, and a group
					// with an empty vlist is kept with no children.
					if (obj.has("data")&&!obj.isNull("data")) {
						JSONArray arr = obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = (JSONObject) arr.get(i);
							if (item.has("name")&&!item.isNull("name")) {
									if (item.has("vlist")) {
										zu.add(item.getString("name"));
										zu_biaozhi.add(false);
										
										JSONArray itemArr=item.getJSONArray("vlist");
										List<String> ll=new ArrayList<String>();
										List<Boolean> ll2=new ArrayList<Boolean>();
										List<String> ll3=new ArrayList<String>();
										for (int j = 0; j < itemArr.length(); j++) {
											// Every vehicle needs "cphm" and an integer "id"; if
											// one is missing, the resulting JSONException turns
											// the whole response into a failure prompt, and the
											// lists shown stay as they were.
											JSONObject itemobj = (JSONObject) itemArr.get(j);
											ll.add(itemobj.getString("cphm"));
											ll2.add(false);
											ll3.add(itemobj.getInt("id")+"");
										}
										yuan.add(ll);
										yuan_biaozhi.add(ll2);
										cheId.add(ll3);
									}
										
							}
						}
					}else {
						handlerTiShi.sendEmptyMessage(1);
						return;
					}
				} catch (Exception e) {
					// Also a missing answer (result is null), which fails like a malformed one.
					e.printStackTrace();
					handlerTiShi.sendEmptyMessage(1);
					return;
				}
				// Having no usable groups also counts as failure, so an empty answer leaves the
				// previous list on screen.
				if (zu.size()==0) {
					handlerTiShi.sendEmptyMessage(1);
					return;
				}
				
				// Posted before handler's message below. Both queue on the main looper in order,
				// so the adapter is notified only after the lists are swapped.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						zuList.clear();
						zuList.addAll(zu);
						zu_biaozhiList.clear();
						zu_biaozhiList.addAll(zu_biaozhi);
						yuanList.clear();
						yuanList.addAll(yuan);
						yuan_biaozhiList.clear();
						yuan_biaozhiList.addAll(yuan_biaozhi);
						cheIdList.clear();
						cheIdList.addAll(cheId);
					}
				});
				handler.sendEmptyMessage(0);
		
			}
		}).start();
		}
	}
	
	
	
	/**
	 * Created while the activity is being constructed on the main thread, so its messages run
	 * there. Used only after a successful load.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mBar.setVisibility(View.GONE);
		}
	};
	
	
	
	/**
	 * Handles every failure path: it hides the progress bar and asks the user to refresh.
	 */
	private Handler handlerTiShi=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mBar.setVisibility(View.GONE);
			Toast.makeText(TongJiXuanZeCheLiangActivity.this, "请刷新,重新获取", Toast.LENGTH_SHORT).show();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		isStop=true;
		super.onDestroy();
	}
	
}
