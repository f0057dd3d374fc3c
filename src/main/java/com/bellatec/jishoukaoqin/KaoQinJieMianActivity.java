/*
 * Driver attendance screen: on creation it reads the server address and user id from shared
 * preferences, fetches the driver's name, plate and current on/off-duty state on a worker thread,
 * and starts a location client whose callbacks keep the latest converted coordinates. Tapping the
 * central button asks for confirmation; an on-duty driver then posts a clock-off, while an
 * off-duty driver first scans a code and posts a clock-on with its content. Worker threads report
 * only through three Handlers, which hide the loading overlay and update the screen on the main
 * thread. A successful clock-on or clock-off does not report directly but re-runs the profile
 * fetch, so the success handler both redraws the new state and shows the result dialog chosen by
 * bz.
 */
package com.bellatec.jishoukaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.bellatec.other.GpsConvert;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.XJson;
import com.bellatec.youhaoapp.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**********
 * 司机考勤界面
 */
@SuppressLint({ "ShowToast", "InlinedApi" })
public class KaoQinJieMianActivity extends Activity implements OnClickListener,AMapLocationListener{

	private ProgressBar proBar;//进度条
	private View blackView;//加载的黑色半透明背景
	private ImageButton imageButton;//中间的图标
	private TextView timeTextView;//时间
	private TextView nameTextView;//姓名
	private TextView cphmTextView;//车号
	private ImageView downjtImage;//下面的箭头
	private TextView tishiTextView;//中间下面的提示“下班”
	
	// Set only by httpJiBenData from the server's "state" field; onClick refuses to act while it
	// is still empty, and "上班" means the driver is on duty, so the next action is a clock-off.
	private String sborxb = "";//返回是否是上班还是下班
	private String cijiName = "";//司机姓名
	private String cijicphm = "";//车号
	// Sent as the imei parameter on clock-off; clock-on sends the scanned code content instead, so
	// this value is only used for leaving duty.
	private String hqimei = "";//获取用户唯一标识
	// Stays empty until the user confirms the dialog; the handlers use it to choose a blocking
	// dialog (an attendance action was tried) over a toast (only the initial profile load ran).
	private String bz = "";//判断是及时上班签到还是及时下班签到
	
	private PublicXinXi pp;//工具类
	private String fuwuqi_url;//服务器的地址
	// May be null when the preference was never stored; it is sent as the "u" parameter in every
	// request.
	private String uid;//用户唯一标识
	
	private GpsConvert gpsConvert;//GPS坐标偏移算法的转换类
	public AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;
	// Zero in both coordinates is treated by onClick as "no fix yet", so a click is rejected until
	// the first successful location callback.
	private double dw_lng = 0;//定位的经度
	private double dw_lat = 0;//定位的纬度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉系统自带的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoqinjiemian);
		
		// Both preferences are read before any request starts, because every worker thread builds
		// its URL from fuwuqi_url and sends uid.
		SharedPreferences sp = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE); 
		fuwuqi_url = sp.getString("nyfuwuqi_url", null);
		SharedPreferences sp2 = getSharedPreferences("u", Context.MODE_PRIVATE); 
		uid = sp2.getString("u", null);
		
		gpsConvert = new GpsConvert();
		blackView = (View)findViewById(R.id.kaoqinjiemian_blackview);
		proBar = (ProgressBar)findViewById(R.id.kaoqinjiemian_probar);
		imageButton = (ImageButton)findViewById(R.id.kaoqinjiemian_imagebutton);
		timeTextView = (TextView)findViewById(R.id.kaoqinjiemian_timetext);
		nameTextView = (TextView)findViewById(R.id.kaoqinjiemian_nametext);
		cphmTextView = (TextView)findViewById(R.id.kaoqinjiemian_cheidtext);
		tishiTextView = (TextView)findViewById(R.id.kaoqinjiemian_tishitextview);
		downjtImage = (ImageView)findViewById(R.id.kaoqinjiemian_downjiantouimage);
		
		imageButton.setOnClickListener(this);
		
		pp = new PublicXinXi();
		// Without a network the method returns before the profile fetch and the location client,
		// so sborxb stays empty, clicks only show a toast, and mlocationClient stays null.
		if (!pp.isNetConnected(KaoQinJieMianActivity.this)) {
            Toast.makeText(KaoQinJieMianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
		//获取用户基本信息
		httpJiBenData();	
		//初始化定位
		mlocationClient = new AMapLocationClient(KaoQinJieMianActivity.this);
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// Requests a fix every 500 ms for as long as the client runs; each successful callback
		// overwrites dw_lng and dw_lat, so a request always carries the latest fix.
		mLocationOption.setInterval(500);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: known duty state, then network, then a location fix; each failure
		// shows a toast and no request is made.
		if(sborxb.equals(""))
		{
			Toast.makeText(KaoQinJieMianActivity.this,"获取驾驶状态失败,请重新登录",Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pp.isNetConnected(KaoQinJieMianActivity.this)) {
            Toast.makeText(KaoQinJieMianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
		if(dw_lat==0&&dw_lng==0)
		{
			Toast.makeText(KaoQinJieMianActivity.this,"正在定位,请稍后再试",Toast.LENGTH_SHORT).show();
			return;
		}
		Builder builder = new Builder(KaoQinJieMianActivity.this);	
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// The title offers the opposite of the current state: an on-duty driver is asked to go off
		// duty, anyone else to go on duty.
		if(sborxb.equals("上班"))
		{
			builder.setTitle("确定要下班吗?");
		}else{
			builder.setTitle("确定要上班吗?");
		}
		builder.setCancelable(false);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		      	@Override
		      	public void onClick(DialogInterface dialog,
		      			int which) {
		      		// The overlay is shown before any request; it is hidden again by one of the
		      		// handlers or by onActivityResult when scanning fails.
		      		blackView.setVisibility(View.VISIBLE);
		      		proBar.setVisibility(View.VISIBLE);
		      		if(sborxb.equals("上班"))
		    		{
		      			//原来的签到状态是已签到,此时则是签退
		      			bz = "下班";
		      			httpXiaBan();
		    		}else if(sborxb.equals("下班")){
		    			//原来的状态是已签退,点击后则会签到
		    			bz = "上班";
		    			//开启扫一扫界面，获取二维码，然后进行签到
		    			Intent intent = new Intent(KaoQinJieMianActivity.this, CaptureActivity.class);
		    	        ZxingConfig config = new ZxingConfig();
		    	        // Accepts barcodes as well as QR codes, and hides the album option so the
		    	        // code must come from the camera.
		    	        config.setDecodeBarCode(true);
		                config.setShowAlbum(false);
		    	        intent.putExtra("zxingConfig", config);
		    	        startActivityForResult(intent, 0);
		    		}
		      	}
     	});
		  	builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		  		@Override
		  		public void onClick(DialogInterface dialog,int which) {
		  		}
		  	});
            builder.create().show();		
	}
	
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
            // Error code 0 is the success case; failed fixes are ignored, leaving the previous
            // coordinates in place.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
            	XJson xx = gpsConvert.gcj_decrypt(amapLocation.getLatitude(), amapLocation.getLongitude());
            	dw_lng = xx.getDouble2("lon");
				dw_lat = xx.getDouble2("lat");
				MyLog.e("tag", "2222222");
            }
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Any result other than RESULT_OK, including backing out of the scanner, hides the overlay
	    // and asks for a rescan; bz keeps "上班".
	    if (resultCode == RESULT_OK) {
	        if (data != null) {

	            // The scanner's "codedContent" extra is sent to the server as the imei parameter
	            // of the clock-on request.
	            String content = data.getStringExtra("codedContent");
	            MyLog.e("tag", "扫描结果:"+content);
	            httpShangBan(content);
	        }else{
	        	blackView.setVisibility(View.GONE);
	    		proBar.setVisibility(View.GONE);
	    		Toast.makeText(KaoQinJieMianActivity.this,"扫描失败,请重新扫描",Toast.LENGTH_LONG).show();
	        }
	    }else{
	    	blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
	    	Toast.makeText(KaoQinJieMianActivity.this,"扫描失败,请重新扫描",Toast.LENGTH_LONG).show();
	    }
	}

	/**************
	 * 网络访问类
	 ********************************************************************/
	/******************
	 * 获取基本信息
	 */
	private void httpJiBenData() {
		// The request runs on a new thread; fields are written there and read later on the main
		// thread by handler_success after the message is sent.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url = fuwuqi_url+"SgDriver.do";
				MyLog.e("tag", "请求链接:"+all_url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "getDriver"));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(KaoQinJieMianActivity.this);
	        	String result = postRe.httpPostRequest(all_url, params);
	        	MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0)
				{
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						// Success needs "ztm" equal to 0, for example
						// {"ztm":0,"data":{"name":"...","state":"上班"}}; any other value goes to
						// handler_fail.
						if(obj.has("ztm")&&obj.getInt("ztm")==0)
						{
							JSONObject data = obj.getJSONObject("data");
							// "name" and "state" are required, so a missing key throws
							// JSONException and ends in handler_fail, while "cphm" and "imei" fall
							// back to empty strings.
							cijiName = data.getString("name");
							sborxb = data.getString("state");
							if(data.has("cphm"))
							{
								cijicphm = data.getString("cphm");
							}else{
								cijicphm = "";
							}
							
							if(data.has("imei"))
							{
								hqimei = data.getString("imei");
							}else{
								hqimei = "";
							}
							
							// The message codes 0, 1 and 2 are not read by any handler; only which
							// handler receives the message matters.
							handler_success.sendEmptyMessage(2);
						}else{
							//ztm不为0
							handler_fail.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_fail.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
	/**
	 * 下班签到
	 */
	private void httpXiaBan() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url = fuwuqi_url+"SgAttendance.do";
				MyLog.e("tag", fuwuqi_url+"SgAttendance.do?m=attendance&type=2&lng="+dw_lng+"&lat="+dw_lat+"&u="+uid+"&imei="+hqimei);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "attendance"));
				// Type "2" marks a clock-off; the request carries the current coordinates and the
				// imei stored from the profile fetch.
				params.add(new BasicNameValuePair("type", "2"));
				params.add(new BasicNameValuePair("lng", dw_lng+""));
				params.add(new BasicNameValuePair("lat", dw_lat+""));
				params.add(new BasicNameValuePair("imei", hqimei));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(KaoQinJieMianActivity.this);
	        	String result = postRe.httpPostRequest(all_url, params);
	        	MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0)
				{
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						// Unlike the profile fetch, "ztm" is compared as the string "0"; on
						// success the profile is fetched again, and that fetch's success message
						// produces the "下班成功" dialog.
						if(obj.has("ztm")&&obj.getString("ztm").equals("0"))
						{
							//成功,就再次获取基本信息
							httpJiBenData();
						}else{
							//ztm不为0
							handler_fail.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_fail.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
	/**********
	 * 上班签到
	 * @param imei//二维码扫描得到的车辆标识
	 */
	private void httpShangBan(final String imei) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url = fuwuqi_url+"SgAttendance.do";
				MyLog.e("tag", fuwuqi_url+"SgAttendance.do?m=attendance&type=1&lng="+dw_lng+"&lat="+dw_lat+"&imei="+imei+"&u="+uid);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "attendance"));
				// Type "1" marks a clock-on; the imei parameter is the scanned code content rather
				// than the stored hqimei.
				params.add(new BasicNameValuePair("type", "1"));
				params.add(new BasicNameValuePair("lng", dw_lng+""));
				params.add(new BasicNameValuePair("lat", dw_lat+""));
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(KaoQinJieMianActivity.this);
	        	String result = postRe.httpPostRequest(all_url, params);
	        	MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0)
				{
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						// On success the profile is re-fetched, so the screen switches to the
						// on-duty button only after the server reports the new state.
						if(obj.has("ztm")&&obj.getString("ztm").equals("0"))
						{
							//成功,就再次获取基本信息
							httpJiBenData();
						}else{
							//ztm不为0
							handler_fail.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_fail.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
	
	/*******
	 * 返回为null
	 */
	private Handler handler_null = new Handler()
	{
		// Created on the main thread without an explicit Looper, this handler runs there, so it
		// can touch views posted from worker threads.
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// An empty or null response during an attendance action gets a dialog naming the
			// action; during the initial load only a toast is shown.
			if(bz.equals("上班")||bz.equals("下班"))
			{
				Builder builder = new Builder(KaoQinJieMianActivity.this);	
			  	builder.setIcon(android.R.drawable.ic_dialog_info);
			  	builder.setTitle("返回null,"+bz+"失败,请重试!");
			  	builder.setCancelable(false);
		        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog,
	        			int which) {
	        		}
		         });
		        builder.create().show();
			}else{
				Toast.makeText(KaoQinJieMianActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
			}
		}
	};
		
	/*****
	 * 返回ztm不为0,或返回的不是预期的JSON
	 */
	private Handler handler_fail = new Handler()
	{
		// Receives both a non-zero "ztm" and unparseable JSON, so the message cannot tell which of
		// the two happened.
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			if(bz.equals("上班")||bz.equals("下班"))
			{
				Builder builder = new Builder(KaoQinJieMianActivity.this);	
			  	builder.setIcon(android.R.drawable.ic_dialog_info);
			  	builder.setTitle("ztm不为0,"+bz+"失败,请重试!");
			  	builder.setCancelable(false);
		        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog,
	        			int which) {
	        		}
		         });
		        builder.create().show();
			}else{
				Toast.makeText(KaoQinJieMianActivity.this,"返回数据ztm不为0",Toast.LENGTH_LONG).show();
			}
		}
	};
		
	/******
	 * 返回数据正确
	 */
	private Handler handler_success = new Handler()
	{
		// Reached only after a profile fetch succeeds, either at startup or chained after a
		// successful attendance request.
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			//设置当前时间
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Date curDate=new Date(System.currentTimeMillis());//获取当前时间
			String   str=formatter.format(curDate);
			MyLog.e("tag", "---"+str);
			timeTextView.setText(str);
			//设置名字
			nameTextView.setText(cijiName);
			//设置车号
			cphmTextView.setText(cijicphm);
			//设置中间图标和字
			if(sborxb.equals("上班"))
			{
				imageButton.setBackgroundResource(R.drawable.selector_imageview_wyxb);
				tishiTextView.setVisibility(View.VISIBLE);
				downjtImage.setVisibility(View.VISIBLE);
			}else if(sborxb.equals("下班")){
				imageButton.setBackgroundResource(R.drawable.selector_imageview_wysb);
				tishiTextView.setVisibility(View.GONE);
				downjtImage.setVisibility(View.GONE);
			}
			//上班签到或者下班签到成功则有下面的提示
			if(bz.equals("上班")||bz.equals("下班"))
			{
				Builder builder = new Builder(KaoQinJieMianActivity.this);	
			  	builder.setIcon(android.R.drawable.ic_dialog_info);
			  	builder.setTitle("恭喜您,"+bz+"成功!");
			  	builder.setCancelable(false);
		        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog,
	        			int which) {
	        		}
		         });
		        builder.create().show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//无网络时onCreate提前返回,定位未初始化
		if (mlocationClient != null) {
			// Stops the periodic updates so location callbacks do not keep writing coordinates
			// after the screen is gone.
			mlocationClient.stopLocation();
		}
		mlocationClient = null;
	}	
}
