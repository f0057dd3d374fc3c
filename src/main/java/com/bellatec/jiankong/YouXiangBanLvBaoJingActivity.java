/*
 * Shows one fuel-tank alarm record, passed in as the "baojingdata" string array. It displays the
 * plate, the fuel change, the alarm time and a parking duration in minutes worked out from indices
 * 3 and 4. Buttons open track playback covering 30 or 60 minutes before the time at index 4, or
 * request photos for the record. Snapshot photos are loaded by asking for their file names, then
 * downloading each image in turn into a ListView; tapping a row shows that image large in
 * secondLinear. Network work runs on new threads and reaches the UI through mUIHandler or
 * dedicated Handlers, and isStop, set in onDestroy, keeps further requests from starting.
 */
package com.bellatec.jiankong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatec.baseadapter.YouXiangBaoJingPhoneAdapter;
import com.bellatec.other.HttpGetRequest;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.tongji.PhotoActivity;
import com.bellatec.youhaoapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 油箱报警界面
 */
public class YouXiangBanLvBaoJingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageView image_close,closeImage2,bigImage;
    private TextView text_cphm,text_youliang,text_baojingtime,text_tingcheshichang;
    private Button bu_guijiban,bu_guijiyi,bu_xianchangphone,bu_jixupai,bu_chakandianpaiphone;
    private PublicXinXi pp;
    private ProgressDialog progressDialog;
    /**
     * fuwuqi_url comes from shared preferences, and phone_fuwuqiurl is the scheme-and-host part of
     * it, used as the base for image downloads.
     */
    private String fuwuqi_url,uid,phone_fuwuqiurl;
    private String url_bufen="";
    /**
     * Endpoint name appended to fuwuqi_url by both photo requests.
     */
    private String public_url="MyVhcPic.do";
    /**
     * Created while the activity is built on the main thread, so runnables posted from network
     * callbacks run on the main thread.
     */
    private Handler mUIHandler=new Handler();
    /**
     * Both arrays start empty so that their length is 0 until real data arrives.
     */
    private String [] baojingArr=new String[0];
    private String [] phonamesArr=new String[0];
    private LinearLayout secondLinear;
    private ListView mListView;
    /**
     * Backs the adapter and is changed only in handler_succ3 on the main thread, so its positions
     * match the list rows.
     */
    private List<Bitmap> dataList;
    private YouXiangBaoJingPhoneAdapter mAdapter;
    /**
     * Index into phonamesArr of the image being fetched. It advances after each load, and past an
     * image that could not be had.
     */
    private int load_index=0;
    /**
     * Set in onDestroy; the photo request methods check it before starting a thread.
     */
    private boolean isStop=false;
    /**
     * Passed to playback under the key "hei_veo".
     */
    private String heiveo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youxiangbanlvbaojing);
        pp=new PublicXinXi();
        progressDialog=new ProgressDialog(this);
        fuwuqi_url=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE).getString("fuwuqi_url",null);
        uid =getSharedPreferences("u", MODE_PRIVATE).getString("u",null);
        String [] one=fuwuqi_url.split("//");
        String [] two=one[1].split("/");
        phone_fuwuqiurl=one[0]+"//"+two[0]+"/";
        Intent ii=getIntent();
        baojingArr=ii.getStringArrayExtra("baojingdata");
        heiveo=ii.getStringExtra("heiveo");
        image_close= (ImageView) findViewById(R.id.youxiangbanlvbaojing_closeimage);
        text_cphm= (TextView) findViewById(R.id.youxiangbanlvbaojing_cphm);
        text_youliang= (TextView) findViewById(R.id.youxiangbanlvbaojing_youliang);
        text_baojingtime= (TextView) findViewById(R.id.youxiangbanlvbaojing_baojingtime);
        text_tingcheshichang= (TextView) findViewById(R.id.youxiangbanlvbaojing_tingcheshichang);
        bu_guijiban= (Button) findViewById(R.id.youxiangbanlvbaojing_guijibanxiaoshi);
        bu_guijiyi= (Button) findViewById(R.id.youxiangbanlvbaojing_guijiyixiaoshi);
        bu_xianchangphone= (Button) findViewById(R.id.youxiangbanlvbaojing_xianchangzhaopian);
        bu_jixupai= (Button) findViewById(R.id.youxiangbanlvbaojing_jixupaizhao);
        bu_chakandianpaiphone= (Button) findViewById(R.id.youxiangbanlvbaojing_chakandianpaiphone);
        image_close.setOnClickListener(this);
        bu_guijiban.setOnClickListener(this);
        bu_guijiyi.setOnClickListener(this);
        bu_xianchangphone.setOnClickListener(this);
        bu_jixupai.setOnClickListener(this);
        bu_chakandianpaiphone.setOnClickListener(this);
        mListView= (ListView) findViewById(R.id.youxiangbanlvbaojing_listview);
        dataList=new ArrayList<Bitmap>();
        mAdapter=new YouXiangBaoJingPhoneAdapter(this,dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        secondLinear= (LinearLayout) findViewById(R.id.youxiangbanlvbaojing_linear);
        closeImage2= (ImageView) findViewById(R.id.youxiangbanlvbaojing_closeimage2);
        bigImage= (ImageView) findViewById(R.id.youxiangbanlvbaojing_bigimage);
        closeImage2.setOnClickListener(this);

        String shichang="0";
        try {
            SimpleDateFormat dafor=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The duration is the time at index 4 minus the time at index 3, shown in whole
            // minutes.
            Date d1=dafor.parse(baojingArr[4]);
            Date d2=dafor.parse(baojingArr[3]);
            long diff=d1.getTime()-d2.getTime();
            long days=diff/(1000*60*60*24);
            long hours=(diff-(days*(1000*60*60*24)))/(1000*60*60);
            long minutes=(diff-(days*(1000*60*60*24))-(hours*(1000*60*60)))/(1000*60);
            // days*1440 + hours*60 + minutes adds up to the total minutes with seconds dropped. A
            // 9,045,000 ms gap gives days 0, hours 2 and minutes 30, so "150". If either time
            // fails to parse, the text stays "0".
            shichang=(days*24*60+hours*60+minutes)+"";
        }catch (ParseException e) {
            e.printStackTrace();
        }
        text_cphm.setText("车牌号:"+baojingArr[0]);
        text_youliang.setText("油量变化:"+baojingArr[2]);
        text_baojingtime.setText("报警时间:"+baojingArr[3]);
        text_tingcheshichang.setText("停车时长:"+shichang+"分");
    }

    @Override
    public void onClick(View vv) {
        switch (vv.getId()){
            case R.id.youxiangbanlvbaojing_closeimage:
                this.finish();
                break;
            case R.id.youxiangbanlvbaojing_closeimage2:
                secondLinear.setVisibility(View.GONE);
                break;
            case R.id.youxiangbanlvbaojing_guijibanxiaoshi:
                Intent intent=new Intent(YouXiangBanLvBaoJingActivity.this,JianKongGuiJiHuiFangActivity.class);
                intent.putExtra("vhcid",baojingArr[6]);
                // The start time is 30 minutes before the time at index 4, and that same time is
                // the end. The 60-minute button below differs only in its offset.
                intent.putExtra("starttime", getFormatTime(30));
                intent.putExtra("endtime", baojingArr[4]);
                intent.putExtra("hei_veo", heiveo);
                startActivity(intent);
                break;
            case R.id.youxiangbanlvbaojing_guijiyixiaoshi:
                Intent intent2=new Intent(YouXiangBanLvBaoJingActivity.this,JianKongGuiJiHuiFangActivity.class);
                intent2.putExtra("vhcid",baojingArr[6]);
                intent2.putExtra("starttime",getFormatTime(60));
                intent2.putExtra("endtime",baojingArr[4]);
                intent2.putExtra("hei_veo",heiveo);
                startActivity(intent2);
                break;
            case R.id.youxiangbanlvbaojing_xianchangzhaopian:
                // Only the site-photo button checks the network first; the snapshot button goes
                // straight to its request.
                if(!pp.isNetConnected(YouXiangBanLvBaoJingActivity.this)){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
                }else{
                    httpBaoJingPhonesArr();
                }
                break;
            case R.id.youxiangbanlvbaojing_chakandianpaiphone:
                // Fetches snapshot file names; if any arrive, their images then load one by one.
                httpDianPaiPhones();
                break;
        }
    }

    //将报警时间减去指定分钟数后得到一个时间
    private String getFormatTime(int minu){
        // Used by both playback buttons.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format.parse(baojingArr[4]);
            long time=date.getTime();
            // minu*60*1000 is int arithmetic: 30 gives 1,800,000 ms, so "…12:10:00" becomes
            // "…11:40:00".
            long time2=time-minu*60*1000;

            Date date2=new Date(time2);

            return format.format(date2);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so start and end then carry the same string.
        return baojingArr[4];
    }

    /**
     * Signs the request with a timestamp and nonce from Serial.generateSerial. The signature is
     * Sha1.sha.sha1 over timestamp, a fixed text and nonce joined together. The result is posted
     * to fuwuqi_url + public_url.
     */
    private void httpBaoJingPhonesArr(){
        if(!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //生成时间戳与随机数
                        String[] s = Serial.generateSerial();
                        String timestamp = s[0];
                        String nonce = s[1];
                        String signature = Sha1.sha.sha1(timestamp + "YOUR_API_KEY" + nonce);
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("vhcid", baojingArr[6]);
                        // The two times at indices 3 and 4 are joined with no separator into one
                        // "time" parameter.
                        String time = baojingArr[3] + baojingArr[4];
                        requestParams.put("time", time);
                        requestParams.put("u", uid);
                        requestParams.put("timestamp", timestamp);
                        requestParams.put("nonce", nonce);
                        requestParams.put("signature", signature);
                        Log.e("照片:", fuwuqi_url + public_url);
                        // Every UI effect of these callbacks is posted through mUIHandler, so
                        // dialogs and toasts run on the main thread.
                        client.post(fuwuqi_url + public_url, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(YouXiangBanLvBaoJingActivity.this, "照片请求失败", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                            }

                            @Override
                            public void onRetry() {
                                super.onRetry();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                Log.e("照片", "结果:" + statusCode + ":" + new String(responseBody));
                                String str = new String(responseBody);
                                // A body containing "filename" counts as having photos, and the
                                // whole raw body goes to PhotoActivity under "pra". Any other body
                                // shows a non-cancelable "no photos" dialog.
                                if (str.contains("filename")) {
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    Intent intent = new Intent(YouXiangBanLvBaoJingActivity.this, PhotoActivity.class);
                                    intent.putExtra("pra", str);
                                    startActivity(intent);
                                } else {
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            AlertDialog.Builder bu = new AlertDialog.Builder(YouXiangBanLvBaoJingActivity.this);
                                            bu.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            AlertDialog dialog = bu.setMessage("该记录没有照片").setCancelable(false).create();
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending the request ends in a "parameter
                        // error" toast posted to the main thread.
                        Log.e("照片:", e.getMessage());
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(YouXiangBanLvBaoJingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }).start();
        }
    }

    /**
     * Shows the "no photos" toast when the name request yields no file names.
     */
    private Handler handler1=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(YouXiangBanLvBaoJingActivity.this,"无照片",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts the download chain at the current load_index once file names are in phonamesArr.
     */
    private Handler handler2=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            httpBaoJingBitMap();
        }
    };

    /**
     * Images load one at a time. Each success adds its image to the list here on the main thread,
     * refreshes the list and only then requests the next index, until load_index reaches the last
     * file name.
     */
    private Handler handler_succ3=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The decoded image is added before the index moves on. A failed fetch adds nothing,
            // so dataList can hold fewer entries than phonamesArr.
            dataList.add((Bitmap) msg.obj);
            //代表数据全部加载完
            if(load_index==phonamesArr.length-1){
                mAdapter.notifyDataSetChanged();
            }else if(load_index<phonamesArr.length-1){
                mAdapter.notifyDataSetChanged();
                // The next download begins only after this one is added, so images arrive in name
                // order.
                load_index++;
                httpBaoJingBitMap();
            }
        }
    };

    /**
     * A non-200 reply or an I/O error shows the toast and goes on with the next index, if any.
     */
    private Handler handler_fail4=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(YouXiangBanLvBaoJingActivity.this,"还没有请求完成,请稍等",Toast.LENGTH_SHORT).show();
            if(load_index<phonamesArr.length-1){
                load_index++;
                httpBaoJingBitMap();
            }
        }
    };

    //得到Bitmap
    private void httpBaoJingBitMap(){
        // After onDestroy no new download starts, which ends the chain.
        if(!isStop) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        //地址为：phone_fuwuqiurl+"photos/"+每个文件名
                        String url = phone_fuwuqiurl + "photos/" + phonamesArr[load_index];
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        // The connection attempt gives up after 8 seconds and lands in the catch
                        // below.
                        conn.setConnectTimeout(8000);
                        conn.setRequestMethod("GET");
                        // Only HTTP 200 is decoded; any other status goes to handler_fail4, which
                        // skips to the next name.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream ins = conn.getInputStream();
                            Bitmap bb = BitmapFactory.decodeStream(ins);
                            // The image goes to the list and the adapter on the main thread,
                            // through handler_succ3.
                            handler_succ3.obtainMessage(3, bb).sendToTarget();
                        } else {
                            handler_fail4.sendEmptyMessage(4);
                        }
                    } catch (Exception e) {
                        handler_fail4.sendEmptyMessage(4);
                    } finally {
                        // The connection is closed on every path, including failure.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    //查看点拍照片:请求照片文件名,有则逐个加载(handler2),无则提示(handler1)
    private void httpDianPaiPhones(){
        // Signs its parameters the same way as the site-photo request, but posts synchronously
        // through HttpPostRequest on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] s = Serial.generateSerial();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("vhcid", baojingArr[6]));
                params.add(new BasicNameValuePair("time", baojingArr[3] + baojingArr[4]));
                params.add(new BasicNameValuePair("u", uid));
                params.add(new BasicNameValuePair("timestamp", s[0]));
                params.add(new BasicNameValuePair("nonce", s[1]));
                params.add(new BasicNameValuePair("signature", Sha1.sha.sha1(s[0] + "YOUR_API_KEY" + s[1])));
                String result = new HttpPostRequest(YouXiangBanLvBaoJingActivity.this).httpPostRequest(fuwuqi_url + public_url, params);
                List<String> names = new ArrayList<String>();
                try {
                    // Expects a JSON object whose "data" array holds objects with a "filename"
                    // string. A parse error stops the loop, but any names read before it are kept.
                    JSONArray arr = new JSONObject(result).getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        names.add(arr.getJSONObject(i).getString("filename"));
                    }
                } catch (Exception e) {
                }
                // phonamesArr is replaced before either handler is messaged, so handler2 sees the
                // new names.
                phonamesArr = names.toArray(new String[0]);
                if (phonamesArr.length > 0) {
                    handler2.sendEmptyMessage(2);
                } else {
                    handler1.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Sends a GET to fuwuqi_url itself on a new thread and discards the reply.
     */
    private void httpDianPaiFaSong(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=""+fuwuqi_url;
                HttpGetRequest getRe=new HttpGetRequest(YouXiangBanLvBaoJingActivity.this);
                getRe.httpGetRequest(all_url);
            }
        }).start();
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        secondLinear.setVisibility(View.VISIBLE);
        // arg2 is a row position, which is also the position in dataList because the adapter is
        // built on that list.
        bigImage.setBackgroundDrawable(new BitmapDrawable(dataList.get(arg2)));
    }


    @Override
    protected void onDestroy() {
        // isStop is set before super.onDestroy, so a download chain still running stops at its
        // next step.
        isStop=true;
        super.onDestroy();
    }
}
