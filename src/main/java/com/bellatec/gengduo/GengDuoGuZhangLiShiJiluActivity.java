/*
 * Shows a read-only fault-report history list built from a fixed set of ten rows inside onCreate,
 * with a back button that finishes the screen.
 */
package com.bellatec.gengduo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.baseadapter.GengDuoGuZhangLiShijiLuBaseAdapter;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

public class GengDuoGuZhangLiShiJiluActivity extends Activity {
	private GengDuoGuZhangLiShijiLuBaseAdapter mAdapter;
	/**
	 * One inner list per row, in order: time text, status text, and a space-separated run of plate
	 * numbers.
	 */
	private List<List<String>> mList;
	 
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gengduoguzhanglishijilu);
		 
		initBiaoTi();
		
		 
		mList = new ArrayList<List<String>>();
		 
		// Status is chosen by index: rows 2, 5 and 8 get 已上报 with fifteen plates, rows 0 and 4 get
		// 已处理 with six, and rows 1, 3, 6, 7 and 9 get 已查看 with three.
		for(int i=0;i<10;i++){
			List<String> ll =new ArrayList<String>();
			ll.add("2016-12-23 12:12:34");
			if(i==2||i==5||i==8){
				ll.add("已上报");
				ll.add("冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624");
			}else if(i==0||i==4){
				ll.add("已处理");
				ll.add("冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624 冀B2354624");
			}else{
				ll.add("已查看");
				ll.add("冀B2354624 冀B2354624 冀B2354624");
			}
			mList.add(ll);
		}

		mListView = (ListView) findViewById(R.id.gengduoguzhanglishijilu_listview);
		// The adapter receives the list built above, so the list must be filled before this point;
		// nothing refreshes it later.
		mAdapter = new GengDuoGuZhangLiShijiLuBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void initBiaoTi() {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("历史记录");
	 
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		 
	}

	
}
