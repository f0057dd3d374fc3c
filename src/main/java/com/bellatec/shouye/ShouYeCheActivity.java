/*
 * Shows a list screen whose title comes from the "biaoti" intent extra and whose rows are five
 * placeholder entries handed to ShouYeCheBaseAdapter. onCreate sets the layout, wires the title
 * bar, then builds the rows and attaches the adapter. The back image only finishes the activity.
 */
package com.bellatec.shouye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.baseadapter.ShouYeCheBaseAdapter;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShouYeCheActivity extends Activity {
	private List<List<String>> mList;
	private ShouYeCheBaseAdapter mAdapter;
	private ListView mListView;
	private TextView biaotiText;
	private ImageView blackImage;
	

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyeche);
		CloseActivityClass.activityList.add(this);
		
		initBiaoTi();
		
		// Five sample rows, each the 12 entries ShouYeCheBaseAdapter reads: "i", then "0" for
		// the rest (9 and 10 are summed as numbers). The adapter gets this list as its rows.
		mList = new ArrayList<List<String>>();
		for (int i=0;i<5;i++){
			List<String> list = new ArrayList<String>();
			list.add("i");
			for (int j=1;j<12;j++){
				list.add("0");
			}
			mList.add(list);
		}
		
		mListView = (ListView) findViewById(R.id.shouyeche_listview);
		mAdapter = new ShouYeCheBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	private void initBiaoTi(){
		// ShouYeCheZuActivity sets this extra to the tapped group's name. Whatever string arrives
		// is shown unchanged as the title.
		String biaotiStr = this.getIntent().getStringExtra("biaoti");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(biaotiStr);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouYeCheActivity.this.finish();
			}
		});
	}
}
