/*
 * Shows alarm messages stored as one string in the shishibaojing preferences and marks them read.
 * The string is split on ';' into records for GengDuoShiShiBaoJingAdapter. The shared
 * MyApplication counters are reset each time the screen opens. Tapping a record whose second comma
 * field is OIL_sensor opens YouXiangBanLvBaoJingActivity with that record.
 */
package com.bellatec.gengduo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.baseadapter.GengDuoShiShiBaoJingAdapter;
import com.bellatec.jiankong.YouXiangBanLvBaoJingActivity;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.MyLog;
import com.bellatec.youhaoapp.MyApplication;
import com.bellatec.youhaoapp.R;

public class GengDuoShiShiBaoJingActivity extends Activity implements
		OnItemClickListener {

	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private GengDuoShiShiBaoJingAdapter mAdapter;
	/**
	 * Starts as an empty array, so the list shows no rows when nothing is stored.
	 */
	private String[] dataArr = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shouyeyouhao);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("消息");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// 读取报警信息
		SharedPreferences sp = getSharedPreferences("shishibaojing",
				Context.MODE_PRIVATE);
		String str = sp.getString("baojingxinxi", "");
		MyLog.e("tag", "----" + str);
		// Needed because "".split(";") returns one empty element, which would show a blank row.
		if (!str.equals("")) {
			dataArr = str.split(";");
		}
		// 刷新消息数量
		MyApplication.msg_count = 0;
		MyApplication.msg_new = false;

		mListView = (ListView) findViewById(R.id.shouyeyouhao_listview);
		mAdapter = new GengDuoShiShiBaoJingAdapter(this, dataArr);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 油箱伴侣报警:打开报警详情,记录的7个字段(空字段保留)和该车的超速值一并传过去
		String[] arr = dataArr[position].split(",", -1);
		// Records of any other type fall through with no action.
		if (arr[1].equals("OIL_sensor")) {
			Intent intent = new Intent(this, YouXiangBanLvBaoJingActivity.class);
			intent.putExtra("baojingdata", arr);
			intent.putExtra("heiveo", GongGongClass.totalAc.getHeiVeo(arr[6]));
			startActivity(intent);
		}
	}

}
