/*
 * Builds the rows of a statistics report list: every row except the last is one inner list of
 * strings from mList, laid out according to the first entry of titleList and, in some reports, the
 * module flag bz. In most branches the title at index k is used as a prefix for value k, so both
 * lists must be filled in the same order. The last row is always a pagination footer. For the
 * fuel-sensor alarm report, and for the refuel/leak report when bz is "2", a photo button posts a
 * signed request on a worker thread to the server URL from shared preferences. Progress, error and
 * result UI is posted back through a main-thread handler, and a successful response opens
 * PhotoActivity.
 */
package com.bellatec.baseadapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatec.other.MyLog;
import com.bellatec.other.Serial;
import com.bellatec.other.Sha1;
import com.bellatec.tongji.PhotoActivity;
import com.bellatec.youhaoapp.R;

import java.util.List;

import org.apache.http.Header;

public class TongJiBaoBiaoBaseAdapter extends BaseAdapter {
    /**
     * Request path joined directly to fuwuqi_url with no separator added, so a stored base of "X/"
     * gives "X/MyVhcPic.do"; the base must already end the way the server expects.
     */
    private String public_url = "MyVhcPic.do";
    private Context mContext;
    /**
     * Each inner list is one row's values in title order. The final element is not report data: it
     * is the pagination marker row, and only its first value is read.
     */
    private List<List<String>> mList;//报表列表数据拼装数组
    /**
     * Entry 0 selects the layout branch in getView by exact string match; the remaining entries
     * are label prefixes concatenated in front of row values.
     */
    private List<String> titleList;
    /**
     * Module flag compared against "1" and "2" in the refuel/leak, ignition and unloading
     * branches; any other value leaves those rows only partly filled.
     */
    private String bz;
    /**
     * Read once at construction, so later changes to the stored server URL are not seen by an
     * existing adapter.
     */
    private String fuwuqi_url;
    /**
     * Bound to the main looper so that dialogs and toasts triggered from the worker thread or the
     * HTTP callbacks run on the UI thread.
     */
    private final Handler mUIHandler;
    /**
     * One dialog shared by every row and both photo buttons. onStart shows it, and the success,
     * failure and finish callbacks each dismiss it, so it closes whatever the outcome.
     */
    final ProgressDialog progressDialog;
    /**
     * User id from the "u" preference file under key "u". It is sent as the "u" parameter of every
     * photo request and is null if never stored.
     */
    private String uid;

    /**
     * 报表适配器，根据报表需求在不同模块下展示不同布局，这里没抽象，比较粗暴
     * @param mContext 上下文
     * @param titleList 报表标题集合
     * @param mList 报表展示数据集合,主要这里的集合加入时顺序一定要按标题集合顺序添加，不然会对应不上
     * @param bz 哪个模块
     */
    public TongJiBaoBiaoBaseAdapter(Context mContext, List<String> titleList,List<List<String>> mList,String bz) {
        // The lists are stored as given, not copied, so the caller can add rows to mList and
        // refresh the adapter to show them.
        this.mContext = mContext;
        this.mList = mList;
        this.titleList = titleList;
        this.bz = bz;
        // Server base URL used to build the photo request; getString returns null when the key is
        // absent.
        SharedPreferences server_sp = mContext.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
        fuwuqi_url = server_sp.getString("fuwuqi_url", null);
        mUIHandler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(mContext);
        SharedPreferences usid_sp = mContext.getSharedPreferences("u", Context.MODE_PRIVATE);
        uid = usid_sp.getString("u", null);
    }
    @Override
    public int getCount() {
        // Includes the trailing pagination row, so a list with n data rows must have n+1 entries.
        // An empty mList gives 0 and no rows are drawn.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as id, so ids shift when rows are inserted above.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Every position except the last is a data row, and the last always gets the footer. For
        // example, with four entries, positions 0–2 are report rows and position 3 is the footer.
        // Each call inflates a new view and ignores the recycled one passed in.
        if(i!=mList.size()-1){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_baobiao,null);
            TextView text1 = (TextView) view.findViewById(R.id.item_baobiao_text1);
            TextView text2 = (TextView) view.findViewById(R.id.item_baobiao_text2);
            TextView text3 = (TextView) view.findViewById(R.id.item_baobiao_text3);
            TextView text4 = (TextView) view.findViewById(R.id.item_baobiao_text4);
            TextView text5 = (TextView) view.findViewById(R.id.item_baobiao_text5);
            TextView text6 = (TextView) view.findViewById(R.id.item_baobiao_text6);
            TextView text7 = (TextView) view.findViewById(R.id.item_baobiao_text7);
            TextView text8 = (TextView) view.findViewById(R.id.item_baobiao_text8);
            Button btn_photo = (Button) view.findViewById(R.id.btn_photo);
            // Hidden by default; only the fuel-sensor alarm branch and the refuel/leak branch with
            // bz "2" show it again.
            btn_photo.setVisibility(View.GONE);
            // Alarm report layout: value 0 is the heading, value 1 a type code, value 2 shown with
            // title 2, value 3 an alarm code, and value 4 shown with title 4. text4 is hidden.
            if(titleList.get(0).equals("报警")){//这个报警单独列出是因为和下面的那个标题有点不同
                text1.setText(mList.get(i).get(0));
                String type;
                String leixing = mList.get(i).get(1);
                // Known type codes are replaced by Chinese labels, and anything else is shown
                // unchanged. For example, "oil" becomes 油量报警 (fuel level alarm), while "X" stays
                // "X". A null value would throw a NullPointerException in the string switch.
                switch (leixing){
                    case "OIL_sensor":
                        type = "油箱伴侣报警";
                        break;
                    case "oil":
                        type = "油量报警";
                        break;
                    default:
                        type = mList.get(i).get(1);
                }
                String msg;
                // Alarm codes map the same way: "LEAK" becomes 漏油报警 (leak alarm) and ends up as
                // titleList.get(3) + "漏油报警" in text5. Unknown codes pass through raw.
                switch (mList.get(i).get(3)){
                    case "LINE_ERROR":
                        msg = "油杆断开报警";
                        break;
                    case "ADD":
                        msg = "加油报警";
                        break;
                    case "CONSUME":
                        msg = "油量消耗过高报警";
                        break;
                    case "LEAK":
                        msg = "漏油报警";
                        break;
                    default:
                        msg = mList.get(i).get(3);
                }

                // Titles 1–4 pair with type, value 2, message and value 4 respectively; title 3
                // labels the translated code from value 3.
                text2.setText(titleList.get(1)+type);
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text5.setText(titleList.get(3)+msg);
                text6.setText(titleList.get(4)+mList.get(i).get(4));
                text4.setVisibility(View.GONE);
            }else if(titleList.get(0).equals("油箱伴侣报警")){//油箱伴侣报警单独列出是因为有照片
                text1.setText(mList.get(i).get(0));
                String type;
                String leixing = mList.get(i).get(1);
                switch (leixing){
                    case "OIL_sensor":
                        type = "油箱伴侣报警";
                        break;
                    case "oil":
                        type = "油量报警";
                        break;
                    default:
                        type = mList.get(i).get(1);
                }
                String msg;
                switch (mList.get(i).get(3)){
                    case "LINE_ERROR":
                        msg = "油杆断开报警";
                        break;
                    case "ADD":
                        msg = "加油报警";
                        break;
                    case "CONSUME":
                        msg = "油量消耗过高报警";
                        break;
                    case "LEAK":
                        msg = "漏油报警";
                        break;
                    default:
                        msg = mList.get(i).get(3);
                }
                text2.setText(titleList.get(1)+type);
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text5.setText(titleList.get(3)+msg);
                text6.setText(titleList.get(4)+mList.get(i).get(4));
                text4.setVisibility(View.GONE);
                btn_photo.setVisibility(View.VISIBLE);
                // The listener captures the final position i, so the request always uses the row
                // the button was bound to when the view was built.
                btn_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click starts a new thread that only assembles parameters and starts
                        // the asynchronous post. UI work inside it goes through mUIHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The first element is used as the timestamp and the second as
                                    // the nonce; both are also sent so the server can recompute
                                    // the signature.
                                    String[] serialList = Serial.generateSerial();
                                    final String timestamp = serialList[0];
                                    String nonce = serialList[1];//生成随机数
                                    // The signature input is timestamp + fixed string + nonce,
                                    // concatenated in that order. Changing the order or the fixed
                                    // part changes every signature.
                                    String signature = Sha1.sha.sha1(timestamp+"YOUR_SIGN_SECRET"+nonce);
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    RequestParams params = new RequestParams();
                                    // vhcid comes from value 5 and time from value 2 of this row.
                                    // Together with the user id and the signing triple, these are
                                    // the only fields posted.
                                    params.put("vhcid",mList.get(i).get(5));
                                    params.put("time",mList.get(i).get(2));
                                    params.put("u", uid);
                                    params.put("timestamp",timestamp);
                                    params.put("nonce",nonce);
                                    params.put("signature",signature);
                                    // Plain concatenation: if fuwuqi_url were null, the URL would
                                    // begin with the text "null".
                                    final String request_url = fuwuqi_url + public_url;
                                    // Logs the full URL and parameters, signature included.
                                    MyLog.e("tag",request_url+params.toString());
                                    client.post(request_url,params,new AsyncHttpResponseHandler(){

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            // Dialogs may only be shown on the main thread, so
                                            // showing is posted rather than done in the callback.
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            // Dismisses whatever the outcome, after success or
                                            // failure has been handled.
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(final int bytesWritten, final int totalSize) {
                                            super.onProgress(bytesWritten, totalSize);
                                        }

                                        @Override
                                        public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                                            super.onSuccess(statusCode, headers, responseBody);
                                            MyLog.e("tag","结果:"+statusCode+":"+new String(responseBody));
                                            final String result = new String(responseBody);
                                            // Success is decided by a substring test: any body
                                            // containing "filename" is treated as photo data.
                                            // Anything else, including an empty body, leads to the
                                            // "this record has no photo" dialog.
                                            if(result.contains("filename")){
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                                // The whole response string travels as the "pra"
                                                // extra; PhotoActivity receives it unparsed.
                                                Intent photo_intent = new Intent(mContext,PhotoActivity.class);
                                                photo_intent.putExtra("pra",result);
                                                mContext.startActivity(photo_intent);
                                            }else{
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                        // The empty handler is enough because a positive
                                                        // button closes the dialog by default. With
                                                        // setCancelable(false), the back key does not close
                                                        // it, so OK is the only way out.
                                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                            }
                                                        });
                                                        builder.setMessage("该记录没有照片")
                                                                .setCancelable(false)
                                                                .create().show();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            super.onFailure(statusCode, headers, responseBody, error);
                                            // Network errors and non-success statuses end here: a
                                            // short "photo request failed" toast, then the dialog
                                            // is dismissed.
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext,"照片请求失败",Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onRetry() {
                                            super.onRetry();
                                        }
                                    });
                                }catch (Exception e){
                                    Log.e("照片:",e.getMessage());
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext,"参数错误",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }else if(titleList.get(0).equals("加漏油")){//加漏油因为分好几个模块各不相同，所以之间分开讨论，下面的类同
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                if(bz.equals("1")){
                    text3.setVisibility(View.GONE);
                    text6.setVisibility(View.GONE);
                }else if(bz.equals("2")){
                    text3.setText(titleList.get(2)+mList.get(i).get(2));
                    text6.setText(titleList.get(3)+mList.get(i).get(3));
                    btn_photo.setVisibility(View.VISIBLE);
                    btn_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        String[] serialList = Serial.generateSerial();
                                        final String timestamp = serialList[0];
                                        String nonce = serialList[1];//生成随机数
                                        String signature = Sha1.sha.sha1(timestamp+"YOUR_SIGN_SECRET"+nonce);
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        RequestParams params = new RequestParams();
                                        // In this report the vehicle id is value 4, not value 5 as
                                        // in the fuel-sensor branch, so rows need at least five
                                        // values when bz is "2".
                                        params.put("vhcid",mList.get(i).get(4));
                                        params.put("time",mList.get(i).get(2));
                                        params.put("u", uid);
                                        params.put("timestamp",timestamp);
                                        params.put("nonce",nonce);
                                        params.put("signature",signature);
                                        final String request_url = fuwuqi_url + public_url;
                                        // Logged through Log.e under the "照片:" tag instead of
                                        // MyLog, so it is written even where MyLog filters output.
                                        Log.e("照片:",request_url+params.toString());
                                        client.post(request_url,params,new AsyncHttpResponseHandler(){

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
                                            public void onProgress(final int bytesWritten, final int totalSize) {
                                                super.onProgress(bytesWritten, totalSize);
                                            }

                                            @Override
                                            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                                                super.onSuccess(statusCode, headers, responseBody);
                                                Log.e("照片","结果:"+statusCode+":"+new String(responseBody));
                                                final String result = new String(responseBody);
                                                // Same "filename" substring test as the fuel-sensor
                                                // branch; a match forwards the raw body to
                                                // PhotoActivity.
                                                if(result.contains("filename")){
                                                    mUIHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                        }
                                                    });

                                                    Intent photo_intent = new Intent(mContext,PhotoActivity.class);
                                                    photo_intent.putExtra("pra",result);
                                                    mContext.startActivity(photo_intent);
                                                }else{
                                                    mUIHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                }
                                                            });
                                                            builder.setMessage("该记录没有照片")
                                                                    .setCancelable(false)
                                                                    .create().show();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                super.onFailure(statusCode, headers, responseBody, error);
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(mContext,"照片请求失败",Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRetry() {
                                                super.onRetry();
                                            }
                                        });
                                    }catch (Exception e){
                                        // A row too short for value 4 or a failure inside the
                                        // signing helpers lands here and shows the "parameter
                                        // error" toast.
                                        Log.e("照片:",e.getMessage());
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext,"参数错误",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                }
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
            }else if(titleList.get(0).equals("行车里程")){
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text4.setText(titleList.get(3)+mList.get(i).get(3));
                text5.setText(titleList.get(4)+mList.get(i).get(4));
                text5.setTextSize(14);
                text6.setVisibility(View.GONE);
            }else if(titleList.get(0).equals("停车")){
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text4.setText(titleList.get(3)+mList.get(i).get(3));
                text6.setText(titleList.get(4)+mList.get(i).get(4));
                text5.setVisibility(View.GONE);
            }else if(titleList.get(0).equals("acc超速")){
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text4.setText(titleList.get(3)+mList.get(i).get(3));
                text5.setText(titleList.get(4)+mList.get(i).get(4));
                text6.setText(titleList.get(5)+mList.get(i).get(5));
            }else if(titleList.get(0).equals("点火报表")){
                text1.setText(mList.get(i).get(0));
                switch (bz){
                    case "1":
                        text2.setText("时长:"+mList.get(i).get(3));
                        text3.setText("次数:"+mList.get(i).get(6));
                        text4.setVisibility(View.GONE);
                        text5.setVisibility(View.GONE);
                        text6.setVisibility(View.GONE);
                        break;
                    case "2":
                        text2.setText(titleList.get(1)+mList.get(i).get(1));
                        text3.setText(titleList.get(2)+mList.get(i).get(2));
                        text4.setText(titleList.get(3)+mList.get(i).get(3));
                        text5.setText(titleList.get(4)+mList.get(i).get(4));
                        text6.setText(titleList.get(5)+mList.get(i).get(5));
                        break;
                }
            }else if(titleList.get(0).equals("卸料报表")){
                text1.setText(mList.get(i).get(0));
                switch (bz){
                    case "1":
                        text2.setText("时长:"+mList.get(i).get(3));
                        text3.setText("次数:"+mList.get(i).get(6));
                        text4.setVisibility(View.GONE);
                        text5.setVisibility(View.GONE);
                        text6.setVisibility(View.GONE);
                        break;
                    case "2":
                        text2.setText(titleList.get(1)+mList.get(i).get(1));
                        text3.setText(titleList.get(2)+mList.get(i).get(2));
                        text4.setText(titleList.get(3)+mList.get(i).get(3));
                        text5.setText(titleList.get(4)+mList.get(i).get(4));
                        text6.setText(titleList.get(5)+mList.get(i).get(5));
                        break;
                }
            }else if(titleList.get(0).equals("工作趟次")){
                text7.setVisibility(View.VISIBLE);
                text8.setVisibility(View.VISIBLE);
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text4.setText(titleList.get(3)+mList.get(i).get(3));
                text7.setText(titleList.get(4)+mList.get(i).get(4));
                text8.setText(titleList.get(5)+mList.get(i).get(5));
                text5.setText(titleList.get(6)+mList.get(i).get(6));
                text6.setText(titleList.get(7)+mList.get(i).get(7));
            }else if(titleList.get(0).equals("工作时间")||titleList.get(0).equals("怠速统计")){
                text7.setVisibility(View.VISIBLE);
                text1.setText(mList.get(i).get(0));
                text2.setText(titleList.get(1)+mList.get(i).get(1));
                text3.setText(titleList.get(2)+mList.get(i).get(2));
                text4.setText(titleList.get(3)+mList.get(i).get(3));
                text7.setText(titleList.get(4)+mList.get(i).get(4));
                text5.setText(titleList.get(5)+mList.get(i).get(5));
                text6.setText(titleList.get(6)+mList.get(i).get(6));
            }
        }else{
            //android使用分页加载更多
            view = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai,null);
            TextView tt = (TextView) view.findViewById(R.id.item_fenyejiazai_text);
            // A first value of "有" (there is more) shows "click to load more"; any other value
            // shows "all loaded". A null first value would throw here.
            if(mList.get(i).get(0).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }

        }
        // Always a newly inflated view, either a report row or the footer.
        return view;
    }
}
