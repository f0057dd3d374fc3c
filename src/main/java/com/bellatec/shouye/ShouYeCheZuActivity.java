/*
 * Shows a fixed list of five sample groups under a title bar and opens ShouYeCheActivity for the
 * tapped one. onCreate sets the layout and title, builds the rows, registers this activity as the
 * list's click listener and attaches ShouYeCheZuBaseAdapter. onItemClick then passes the tapped
 * row's first entry on as the next screen's title.
 */
package com.bellatec.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.baseadapter.ShouYeCheZuBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShouYeCheZuActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<List<String>> mList;
	private ShouYeCheZuBaseAdapter mAdapter;
	private ListView mListView;
	private TextView biaoti;
	private ImageView blackImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyechezu);
		CloseActivityClass.activityList.add(this);
		
		initBiaoTi();
		
		// Each row holds three strings for the adapter: the name "石家庄分队" plus i, then i itself,
		// then i followed by "1". For i = 3 that gives "石家庄分队3", "3" and "31".
		mList = new ArrayList<List<String>>();
		for (int i=0;i<5;i++){
			List<String> list = new ArrayList<String>();
			list.add("石家庄分队"+i);
			list.add(i+"");
			list.add(i+"1");
			mList.add(list);
		}
		
		mListView = (ListView) findViewById(R.id.shouyechezu_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new ShouYeCheZuBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	private void initBiaoTi(){
		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("车辆分组");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouYeCheZuActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, ShouYeCheActivity.class);
		// arg2 is the tapped position and indexes mList directly. Entry 0, the group name, becomes
		// the "biaoti" extra that ShouYeCheActivity shows as its title.
		intent.putExtra("biaoti", mList.get(arg2).get(0));
		startActivity(intent);
	}
}
