/*
 * Shows server photos in a swipeable pager with a counter of position and time. onCreate parses
 * the JSON passed in the "pra" extra. It builds each image address from the scheme and host of the
 * stored server address plus "/photos/" and the filename, and keeps these addresses and their
 * create times in two parallel lists. initView then hands the addresses to PhotoPagerAdapter and
 * rewrites the counter while pages scroll.
 */
package com.bellatec.tongji;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoActivity extends FragmentActivity {
    private String public_url = "MyVhcPic.do";
    private ViewPager viewPager;
    private String fuwuqi_url;

    private ArrayList<String> urlList;
    private ArrayList<String> timeList;
    private TextView tvNum;

    private String imageFuwuqi_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        TextView biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("照片查看");
        ImageView blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String str = getIntent().getStringExtra("pra");
        Log.e("photo", "urllist:" + str);

        //得到服务器地址和端口号
        fuwuqi_url = this.getSharedPreferences("fuwuqi_name_url",
                this.MODE_PRIVATE).getString("fuwuqi_url", "");

        //拼接出照片的全url
        String[] one = fuwuqi_url.split("//");
        String[] two = (one.length > 1 ? one[1] : "").split("/");
        imageFuwuqi_url = one[0] + "//" + two[0] + "/photos/";

        urlList = new ArrayList<String>();
        timeList = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(str);
            if (obj.has("data") && !obj.isNull("data")) {
                // 所有照片信息
                JSONArray arr = obj.getJSONArray("data");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = (JSONObject) arr.get(i);

                    // Both fields are required so that urlList and timeList stay index-aligned.
                    if (item.has("create_time") && !item.isNull("create_time") &&
                            item.has("filename") && !item.isNull("filename")) {
                        Log.e("照片:", (imageFuwuqi_url + item.getString("filename")).replace("\\", "/"));
                        // Backslashes in the filename become forward slashes, so "a\b.jpg" turns
                        // into "a/b.jpg".
                        urlList.add((imageFuwuqi_url + item.getString("filename")).replace("\\", "/"));
                        timeList.add(item.getString("create_time"));
                    }
                }
            }
        } catch (Exception e) {
        }

        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvNum = (TextView) findViewById(R.id.tv_num);
        try {
            // With no photos the pager stays empty and the counter is never written.
            if (urlList.size() > 0) {
                PhotoPagerAdapter viewPagerAdapter = new PhotoPagerAdapter(
                        getSupportFragmentManager(), urlList);
                viewPager.setAdapter(viewPagerAdapter);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                        // The counter relies on the aligned lists. For example, arg0 = 2 with 10
                        // photos shows "3/10(" plus the third create time and ")".
                        tvNum.setText(String.valueOf(arg0 + 1) + "/"
                                + urlList.size() + "(" + timeList.get(arg0)
                                + ")");
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
