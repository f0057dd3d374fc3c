/*
 * Runs as a started background service that polls a report endpoint for alert records about every
 * 15 seconds while holding a partial wake lock. onStartCommand loads the last alert id, base URL
 * and user id from preferences and sends one signed request on a worker thread. Only after that
 * request returns does it schedule timer_runNable, which repeats the request for the current day.
 * Each non-empty reply goes through baojing_handler back to the looper thread, which stores the
 * alerts as one string, saves the newest id, sets static counters on MyApplication and posts a
 * notification. lastid, bt and et are shared by the timer, the worker threads and the handler.
 */
package com.bellatec.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.bellatec.youhaoapp.MainActivity;
import com.bellatec.youhaoapp.MyApplication;
import com.bellatec.youhaoapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
	/**
	 * Reloaded from preferences on each onStartCommand; uid and fuwuqi_url go into every request,
	 * and chuandata holds the "tt" extra of the starting intent.
	 */
	private String uid, chuandata, fuwuqi_url;
	NotificationManager nm;
	/**
	 * Every notification here uses this one id, so a new one replaces the one still shown instead
	 * of stacking.
	 */
	static final int NOTIFICATION_ID = 291;
	/**
	 * Id of the newest alert handled, sent as the lastid parameter. It is reloaded from the
	 * "baojingid" preferences on each start and overwritten by the handler; it stays "0" when
	 * nothing is stored.
	 */
	private String lastid = "0";
	/**
	 * bt and et are reset to today's full day on every tick, so polling follows the date past midnight.
	 */
	private String bt;
	private String et;

	/**
	 * Created while the service is constructed, so timer_runNable runs on that thread's looper,
	 * not on the worker threads.
	 */
	private Handler timer_handler = new Handler();
	/**
	 * Reposts itself right after starting the request thread, so ticks do not wait for a reply,
	 * and two requests can overlap if one takes longer than 15 s.
	 */
	private Runnable timer_runNable = new Runnable() {

		@Override
		public void run() {
			// Only the date before the space is kept, so the 12-hour "hh" field never affects bt and et,
			// which always read "yyyy-MM-dd 00:00:00" and "yyyy-MM-dd 23:59:59".
			SimpleDateFormat dateFor = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			// 当前时间
			String time = dateFor.format(new Date());
			// 分割
			String timea[] = time.split(" ");
			bt = timea[0] + " 00:00:00";
			et = timea[0] + " 23:59:59";
			update();

			timer_handler.postDelayed(this, 15000);
		}

		// 更新报警信息
		void update() {
			// The blocking HTTP call runs on its own thread; the reply is handed to
			// baojing_handler rather than touching preferences or notifications here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 生成串号
					String[] ss = Serial.generateSerial();
					// 时间戳
					String timestamp = ss[0];
					// 随机数
					String nonce = ss[1];
					// 把时间戳，token，随机数依次拼接
					String forSignature = timestamp + PublicXinXi.TOKEN_1
							+ nonce;
					// 计算sha1签名
					String signature = Sha1.sha.sha1(forSignature);

					String all_url = fuwuqi_url + "MyReport.do";

					// pagesize, t, vhcids and m are fixed; only lastid, bt, et and the timestamp,
					// nonce and signature change between ticks.
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("pagesize", "100"));
					params2.add(new BasicNameValuePair("u", uid));
					params2.add(new BasicNameValuePair("t", "all"));
					params2.add(new BasicNameValuePair("lastid", lastid));
					params2.add(new BasicNameValuePair("vhcids", "all"));
					params2.add(new BasicNameValuePair("m", "alert"));
					params2.add(new BasicNameValuePair("bt", bt));
					params2.add(new BasicNameValuePair("et", et));
					params2.add(new BasicNameValuePair("timestamp", timestamp));
					params2.add(new BasicNameValuePair("nonce", nonce));
					params2.add(new BasicNameValuePair("signature", signature));

					HttpPostRequest postRe = new HttpPostRequest(
							getApplicationContext());
					String result = postRe.httpPostRequest(all_url, params2);
					MyLog.e("tag", "报警数据:" + all_url + params2.toString()
							+ "------" + result);
					// A null or empty reply is dropped; polling continues because the repost
					// happens in run, not in this thread.
					if (result == null || result.length() == 0) {
						return;
					}
					Message mess = new Message();
					mess.obj = result;
					baojing_handler.sendMessage(mess);
				}
			}).start();

		}
	};

	/**
	 * Parses a reply of the form {"data":[...]} and returns early, saving nothing, when data is
	 * missing or empty.
	 */
	private Handler baojing_handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			String rr = (String) msg.obj;
			if (rr.equals("")) {
				return;
			} else {
				try {
					// cphm:车辆号码
					// s1：警情名称
					// d1:发生时间
					// s2:警情信息
					// p1:发生地点
					// 将接收到的报警信息转换成键值对
					JSONObject obj = new JSONObject(rr);
					if (!obj.has("data")) {
						return;
					}
					JSONArray arr = obj.getJSONArray("data");
					if (arr.length() == 0) {
						return;
					}
					// Records are joined as "cphm,s1,s2,d1,d2,p1,vhcid" with ";" between them, and
					// missing or null fields become "". For example, a second alert with only cphm
					// "B2" adds ";B2,,,,,,".
					String allStr = "";
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						// 如果是最后一个消息，获取id保存到本地变量中
						if (i == arr.length() - 1) {
							if (item.has("id") && !item.isNull("id")) {
								lastid = item.getInt("id") + "";
							} else {
								return;
							}
							// lastid保存到配置文件中
							SharedPreferences sharedPreferences = getSharedPreferences(
									"baojingid", Context.MODE_PRIVATE);
							// 实例化SharedPreferences.Editor对象
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putString("lastid", lastid);
							editor.commit();
						}
						String cphm = "";
						if (item.has("cphm") && !item.isNull("cphm")) {
							cphm = item.getString("cphm");
						}
						String type = "";
						String startTime = "";
						String endTime = "";
						String xinxi = "";
						String didian = "";
						String vhcidStr = "";

						if (item.has("s1") && !item.isNull("s1")) {
							type = item.getString("s1");
						}
						if (item.has("d1") && !item.isNull("d1")) {
							startTime = item.getString("d1");
						}
						if (item.has("d2") && !item.isNull("d2")) {
							endTime = item.getString("d2");
						}
						if (item.has("s2") && !item.isNull("s2")) {
							xinxi = item.getString("s2");
						}
						if (item.has("p1") && !item.isNull("p1")) {
							didian = item.getString("p1");
						}
						if (item.has("vhcid") && !item.isNull("vhcid")) {
							// getInt throws on a non-numeric vhcid, which ends processing through
							// the catch below; on the last element, lastid has already been saved
							// by then.
							vhcidStr = item.getInt("vhcid") + "";
						}
						String str = cphm + "," + type + "," + xinxi + ","
								+ startTime + "," + endTime + "," + didian + ","
								+ vhcidStr;
						if (allStr.equals("")) {
							allStr = str;
						} else {
							allStr += ";" + str;
						}

					}

					// 将所有报警信息以字符串形式保存到配置文件中
					SharedPreferences ss = getSharedPreferences("shishibaojing",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = ss.edit();
					edit.putString("baojingxinxi", allStr);
					edit.commit();

					// 接收到消息数目
					int count = allStr.split(";").length;
					if (count > 0) {
						MyApplication.msg_count = count;
						MyApplication.msg_new = true;
					}

					showNotification("接收到实时报警信息");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * 发送 通知消息
	 * */
	private void showNotification(String content) {
		// The "yuyin" flag, which defaults to true, only decides whether the notification plays
		// the raw sound resource. Neither branch sets a content intent.
		SharedPreferences share=getSharedPreferences("setting", Activity.MODE_PRIVATE);
		Boolean yuyin=share.getBoolean("yuyin", true);
		if(yuyin==true){
			Notification notify = new Notification.Builder(this)
	       .setAutoCancel(true)
	       .setTicker("有新消息")
	       .setSmallIcon(R.drawable.icon_notification)
	       .setContentTitle("报警通知")
	       .setContentText(content)
	       .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.error_notification_msg))
	       .setWhen(System.currentTimeMillis())
	       .build();
	       nm.notify(NOTIFICATION_ID,notify);
		}else{
			Notification notify = new Notification.Builder(this)
	       .setAutoCancel(true)
	       .setTicker("有新消息")
	       .setSmallIcon(R.drawable.icon_notification)
	       .setContentTitle("报警通知")
	       .setContentText(content)
	       .setWhen(System.currentTimeMillis())
	       .build();
	       nm.notify(NOTIFICATION_ID,notify);
		}
		MyLog.e("tag", "00000000000");
	}

	/**
	 * 发送 跳转消息
	 * */
	public void sendNotification() {
		// Unlike showNotification, this opens MainActivity when tapped, through a PendingIntent
		// with request code 0 and no flags. It shares NOTIFICATION_ID, so it replaces an alert
		// notification.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, intent, 0);
		Notification notify = new Notification.Builder(this)
				.setAutoCancel(true).setTicker("有新消息")
				.setSmallIcon(R.drawable.icon_notification)
				.setContentTitle("报警通知")
				// 内容
				.setContentText("接收到实时报警信息").setWhen(System.currentTimeMillis())
				.setContentIntent(pi).build();
		nm.notify(NOTIFICATION_ID, notify);
		MyLog.e("tag", "111111111111");

	}

	// 启动语音提示
	public void sendVoice(String str) {
		SharedPreferences share=getSharedPreferences("setting", Activity.MODE_PRIVATE);
		Boolean yuyin=share.getBoolean("yuyin", true);
		// Speaks only when "yuyin" is on; a new synthesizer is created on every call.
		if(yuyin==true){
			Log.e("语音", "一次");
			SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(
					getApplicationContext(), null);
			// 设置发音人
			mTts.setParameter("voice_name", "xiaoyan");
			// 设置合成语速
			mTts.setParameter("speed", "50");
			// 设置合成音量
			mTts.setParameter("volume", "80");
			// 设置引擎类型为云端
			mTts.setParameter("engine_type", "cloud");

			// 开始合成(要合成的文字，监听器)
			mTts.startSpeaking(str, mSynListener);
		}
		
	}

	/**
	 * Every callback is empty, so an error passed to onCompleted is ignored.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		// 结束
		public void onCompleted(SpeechError error) {
		}

		// 缓冲进度
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		// 开始
		@Override
		public void onSpeakBegin() {

		}

		// 暂停
		@Override
		public void onSpeakPaused() {

		}

		// 进度
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		// 恢复
		@Override
		public void onSpeakResumed() {

		}

		// 事件回调
		@Override
		public void onEvent(int eventType, int param1, int param2, Bundle extras) {

		}
	};

	// MyService的相关方法

	@Override
	public void onCreate() {
		super.onCreate();
		// Set up once per service instance, before any onStartCommand runs.
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		acquireWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.e("tag", "调用onStartCommand方法--启动唤醒");
		// With START_STICKY the system can restart the service with a null intent; the catch
		// absorbs the resulting exception and leaves chuandata unchanged.
		try {
			chuandata = intent.getStringExtra("tt");
		} catch (Exception e) {

		}
		// A lastid saved by an earlier run lets polling resume from it; a missing URL or uid comes
		// back as null.
		lastid = getSharedPreferences("baojingid", Context.MODE_PRIVATE).getString("lastid", "0");
		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString(
				"fuwuqi_url", null);
		uid = getSharedPreferences("u", Context.MODE_PRIVATE).getString("u", null);
		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// 当前时间
		bt = dateFor.format(new Date());
		// 分割
		String timea[] = bt.split(" ");
		// The timer moves bt and et on to the current day on each tick.
		et = timea[0] + " 23:59:59";
		bt = timea[0] + " 00:00:00";

		// The first request goes out at once. The 15 s timer is posted from this worker thread
		// only after the request returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 生成串号
				String[] ss = Serial.generateSerial();
				// 时间戳
				String timestamp = ss[0];
				// 随机数
				String nonce = ss[1];
				// 把时间戳，token，随机数依次拼接
				String forSignature = timestamp + PublicXinXi.TOKEN_1 + nonce;
				// 计算sha1签名
				String signature = Sha1.sha.sha1(forSignature);

				String all_url = fuwuqi_url + "MyReport.do";

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("pagesize", "100"));
				params2.add(new BasicNameValuePair("u", uid));
				params2.add(new BasicNameValuePair("t", "all"));
				params2.add(new BasicNameValuePair("lastid", lastid));
				params2.add(new BasicNameValuePair("vhcids", "all"));
				params2.add(new BasicNameValuePair("m", "alert"));
				params2.add(new BasicNameValuePair("bt", bt));
				params2.add(new BasicNameValuePair("et", et));
				params2.add(new BasicNameValuePair("timestamp", timestamp));
				params2.add(new BasicNameValuePair("nonce", nonce));
				params2.add(new BasicNameValuePair("signature", signature));

				HttpPostRequest postRe = new HttpPostRequest(
						getApplicationContext());
				String result = postRe.httpPostRequest(all_url, params2);
				MyLog.e("tag", "报警数据:" + all_url + ":" + result);
				if (result == null || result.length() == 0) {
				} else {

					Message mess = new Message();
					mess.obj = result;
					baojing_handler.sendMessage(mess);
				}

				timer_handler.postDelayed(timer_runNable, 15000);
			}
		}).start();

		// 服务被系统杀死后会重新创建
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service runs only when started.
		return null;
	}

	@Override
	public void onDestroy() {
		// Asks to be started again with tt "xinxi", then cancels the pending tick, and releases
		// the wake lock last.
		Intent ii_server=new Intent(MyService.this,MyService.class);
		ii_server.putExtra("tt", "xinxi");
		startService(ii_server);
		timer_handler.removeCallbacks(timer_runNable);
		super.onDestroy();
		releaseWakeLock();
	}

	PowerManager.WakeLock wakeLock = null;// 锁屏唤醒

	// 获取电源管理器对象
	@SuppressLint("InvalidWakeLockTag")
	private void acquireWakeLock() {
		// The null check stops a second call from creating another lock. PARTIAL_WAKE_LOCK keeps
		// the CPU running while the screen may be off.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");
			if (wakeLock != null) {
				wakeLock.acquire();// 唤醒
			}
		}
	}

	private void releaseWakeLock() {
		// Nulling after release keeps a repeated call from releasing twice.
		if (wakeLock != null) {
			wakeLock.release();// 释放掉WakeLock，释放设备电源锁
			wakeLock = null;
		}
	}

}
