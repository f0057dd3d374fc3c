/*
 * Shows a paged list of vehicle rows fetched from the server, and the "t" intent extra chooses
 * which of two POST requests fills it. onCreate builds the adapter over mList and, when a network
 * is available, starts a worker thread that runs httpDbycData or httpOilData. Each request parses
 * the reply's "data" array into rows and reports back through handler, which refreshes the
 * adapter, hides the progress bar and shows a toast on what=1. mList and the adapter are changed
 * only on the main thread, while lastid is written by the worker thread. A non-empty list ends in
 * a footer row holding "有" or "无", and tapping a "有" footer loads the next page after lastid.
 */
package com.bellatec.shouye;

import android.app.Activity;
import android.content.Intent;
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

import com.bellatec.baseadapter.ShouYeTwoTextBaseAdapter;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.HttpPostGuDingRequest;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PublicXinXi;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.tongji.TongJiBaoBiaoActivity;
import com.bellatec.youhaoapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页2级TextView
 */
public class ShouYeTwoTextActivity extends Activity implements AdapterView.OnItemClickListener {

    private TextView biaotiText;
    private ImageView blackImage;
    private ShouYeTwoTextBaseAdapter mAdapter;
    /**
     * Each row is a list of strings: the plate and "0" on the dbyc path; the plate, oil amount and
     * vhcid on the oil path; or a single "有"/"无" footer. The adapter reads this same list object.
     */
    private List<List<String>> mList;
    private ListView mListView;
    private String fuwuqi_url;
    private PublicXinXi pp;
    private ProgressBar mBar;
    /**
     * lastid starts at "0" and becomes the id of the last item of each oil page, so the next
     * request continues after it. pagesize is sent as text and parsed with Integer.valueOf to test
     * whether a page came back full. t selects both the request and the tap action.
     */
    private String lastid = "0", pagesize = "15", t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, which is why the title is removed
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouyeonetext);

        pp = new PublicXinXi();

        Intent intent = getIntent();
        String biaotiStr = intent.getStringExtra("biaoti");
        t = intent.getStringExtra("t");

        // Service names such as "MyHome.do" are appended to this base address exactly as stored.
        fuwuqi_url = this.getSharedPreferences("fuwuqi_name_url",MODE_PRIVATE).getString("fuwuqi_url", null);

        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText(biaotiStr+"列表");

        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        mBar=(ProgressBar)findViewById(R.id.shouyeonetext_probar);

        mList = new ArrayList<List<String>>();
        mListView=(ListView)findViewById(R.id.shouyeonetext_listview);
        // The adapter holds the same mList instance, so row changes show only after
        // notifyDataSetChanged.
        mAdapter = new ShouYeTwoTextBaseAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        if(pp.isNetConnected(this)) {
             // 判断是否有网络
            httpShouYeTwoData();
        }else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void httpShouYeTwoData() {
        new Thread(new Runnable() {
            public void run() {
                // Any t other than "dbyc" takes the oil request, including "add" and "leak".
                if(t.equals("dbyc")) {
                    httpDbycData();
                }else {
                    httpOilData();
                }
            }
        }).start();
    }

    // 调用http请求获取车辆信息(获取所有车辆信息)
    private void httpDbycData() {
        List<List<String>> itemList = new ArrayList<List<String>>();

        String all_url = fuwuqi_url + "MyHome.do";// 得到完整服务名string

        String uid = getSharedPreferences("u",MODE_PRIVATE).getString("u", null);
        // 根据固定密钥，时间戳，随机字符串，生成signature签名
        String[] s = Serial.generateSerial();
        String timestamp = s[0];
        String nonce = s[1];
        // The signature is the SHA-1 of the timestamp, the fixed key and the nonce, joined in that
        // order, and all three values come from the same generateSerial call.
        String signature = Sha1.sha
                .sha1(timestamp + "YOUR_SIGNING_KEY" + nonce);

        // 创建post请求的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pagesize", pagesize));
        params.add(new BasicNameValuePair("t", t));
        params.add(new BasicNameValuePair("u", uid));
        params.add(new BasicNameValuePair("lastid", lastid));
        params.add(new BasicNameValuePair("m", "list"));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("nonce", nonce));
        params.add(new BasicNameValuePair("signature", signature));

        HttpPostRequest postRe = new HttpPostRequest(this);
        String result = postRe.httpPostRequest(all_url, params);
        MyLog.e("tag", result);

        // 解析返回的字符串
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            // A missing or null "data" ends loading with an empty list.
            if (obj.has("data") && !obj.isNull("data")) {
                // 得到所有车辆的总信息(json数组)
                JSONArray arr = obj.getJSONArray("data");

                for (int i = 0; i < arr.length(); i++) {
                    // 得到一辆车的完整信息
                    JSONObject item = (JSONObject) arr.get(i);

                    // Items without a plate are skipped, and "0" fills the second slot so every
                    // row has at least two entries.
                    if (item.has("cphm") && !item.isNull("cphm")) {
                        String cphm = item.getString("cphm");

                        List<String> ll = new ArrayList<String>();
                        ll.add(cphm);
                        ll.add("0");
                        itemList.add(ll);
                    }
                }

                // The dbyc list always ends in "无", so its footer never offers another page.
                List<String> ll = new ArrayList<String>();
                ll.add("无");
                itemList.add(ll);
                // The whole list travels as msg.obj, and the handler replaces mList with it
                // instead of appending.
                handler.obtainMessage(0, itemList).sendToTarget();
            } else {
                // With no obj, the handler only refreshes the adapter and hides the bar, so the
                // current rows stay.
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // what=1 makes the handler show the error toast, for a reply that is not JSON or no
            // reply at all (null). The oil path does the same.
            handler.sendEmptyMessage(1);
        }
    }

    // 获取用户所有加油信息(用url请求)
    private void httpOilData() {
        List<List<String>> itemList= new ArrayList<List<String>>();

        String all_url = fuwuqi_url + "MyReport.do";// 得到完整服务名string

        // 得到当天的起止时间
        SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate =  new Date();
        String date = dateFor.format(curDate);
        // The query covers the device's current date from midnight to 23:59:59, in the default
        // time zone.
        String bt = date + " 00:00:00";
        String et = date + " 23:59:59";

        HttpPostGuDingRequest postGuDingRe = new HttpPostGuDingRequest(this);
        String result = postGuDingRe.httpPostRequest(all_url, pagesize, t, lastid, "all", "10", "oil", bt, et);
        MyLog.e("tag", result);

        // 解析返回的字符串
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            if (obj.has("data") && !obj.isNull("data")) {
                // 得到所有车辆的总信息(json数组)
                JSONArray arr = obj.getJSONArray("data");

                for (int i = 0; i < arr.length(); i++) {
                    // 得到一辆车的完整信息
                    JSONObject item = (JSONObject) arr.get(i);

                    String cphm = "无";
                    if (item.has("cphm") && !item.isNull("cphm")) {
                        cphm = item.getString("cphm");
                    }

                    String oildv = "0";
                    if (item.has("n1") && !item.isNull("n1")) {
                        // n1 is shown with three decimals, for example 12.5 becomes "12.500". A
                        // missing value stays "0".
                        double oil = item.getDouble("n1");
                        oildv = String.format("%.3f", oil);
                    }

                    // vhcid is the third row entry that onItemClick passes on as "cheidstr". It is
                    // empty when the item has none.
                    String vhcid = "";
                    if (item.has("vhcid") && !item.isNull("vhcid")) {
                        int vid = item.getInt("vhcid");
                        vhcid = vid + "";
                    }

                    // Only the page's final item moves the cursor. If that item has no id, lastid
                    // keeps its old value.
                    if (i == arr.length() - 1) {
                        if (item.has("id") && !item.isNull("id")) {
                            int lid = item.getInt("id");
                            lastid = lid + "";
                        }
                    }

                    List<String> ll = new ArrayList<String>();
                    ll.add(cphm);
                    ll.add(oildv);
                    ll.add(vhcid);
                    itemList.add(ll);
                }

                // Footer rule: "有" only when the page is exactly full. With pagesize 15, 15 items
                // give 15 rows plus "有", while 9 or 0 items end with "无".
                // 在主线程改动列表的数据
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first page the list is empty and rows are simply appended. Later
                        // pages take the else branch, which first drops the old footer.
                        if (mList.size() == 0) {
                            if (itemList.size() == 0) {
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                mList.add(ll);
                            } else if (itemList.size() == Integer.valueOf(pagesize)) {
                                mList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("有");
                                mList.add(ll);
                            } else if (itemList.size() < Integer.valueOf(pagesize)) {
                                mList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                mList.add(ll);
                            } else {
                                mList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                mList.add(ll);
                            }
                        } else {
                            if (itemList.size() == 0) {
                                // Removing the old footer lets the new rows follow the earlier
                                // ones directly. For example, 15 rows plus "有" become 15 rows,
                                // then 9 new rows and "无" give 25 rows.
                                mList.remove(mList.size() - 1);
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                mList.add(ll);
                            } else if (itemList.size() == Integer.valueOf(pagesize)) {
                                mList.remove(mList.size() - 1);
                                mList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("有");
                                mList.add(ll);
                            } else if (itemList.size() < Integer.valueOf(pagesize)) {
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
                    }
                });

                // runOnUiThread posts its Runnable to the main queue from this worker thread
                // before this message is sent, so mList is already updated when the handler calls
                // notifyDataSetChanged.
                handler.sendEmptyMessage(0);
            } else {
                // 没有数据:结束加载,保留已显示的行
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed on the main thread, so
            // adapter and view updates happen there. The vehicle list arrives as msg.obj.
            if (msg.obj != null) {
                mList.clear();
                mList.addAll((List<List<String>>) msg.obj);
            }
            mAdapter.notifyDataSetChanged();
            mBar.setVisibility(View.GONE);

            // The error toast comes after the refresh, and the rows already shown are kept.
            if(msg.what==1){
                Toast.makeText(ShouYeTwoTextActivity.this, "服务器信息 error",
                        Toast.LENGTH_SHORT).show();
            }
        };
    };

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped position. Every row except the last acts according to t.
        if (arg2 != mList.size() - 1) {
            if(t.equals("dbyc")) {
                // The plate, which is the row's first entry, is handed to
                // GongGongClass.totalAc.xianShiJianKong, and then this screen closes.
                GongGongClass.totalAc.xianShiJianKong(mList.get(arg2).get(0));
                finish();
            }else if (t.equals("add")) {
                Intent intent = new Intent(this, TongJiBaoBiaoActivity.class);
                intent.putExtra("biaoti", "加油统计");
                intent.putExtra("cheidstr", mList.get(arg2).get(2));
                startActivity(intent);
            } else if (t.equals("leak")) {
                Intent intent = new Intent(this, TongJiBaoBiaoActivity.class);
                intent.putExtra("biaoti", "漏油统计");
                intent.putExtra("cheidstr", mList.get(arg2).get(2));
                startActivity(intent);
            }
        } else {
            // A "无" footer means no further page. A "有" footer falls through and loads the next
            // page after lastid.
            // While a page is still loading (progress bar shown) the tap is ignored.
            if ((arg2 == mList.size() - 1 && mList.get(arg2).get(0).equals("无")) || mBar.getVisibility() == View.VISIBLE){
                return;
            }

            if (!pp.isNetConnected(this)) {
                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }

            // The bar is shown before the thread starts, so the visibility check above ignores
            // further footer taps until the handler hides it again.
            mBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable(){
                public void run() {
                    // The next page is requested with the current lastid.
                    httpOilData();
                }
            }).start();
        }
    }
}
