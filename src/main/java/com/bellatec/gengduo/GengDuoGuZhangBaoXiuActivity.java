/*
 * Lets the user pick vehicles on a selection screen, lists the chosen ones and reports a fault for
 * them. The title bar opens the report history or closes the screen. The select button starts
 * TongJiXuanZeCheLiangActivity for a result. onActivityResult then replaces mList with the
 * returned names and refreshes the adapter, which holds the same list object. The report button
 * only checks whether mList is empty and shows a toast either way.
 */
package com.bellatec.gengduo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.baseadapter.ShouYeOneTextBaseAdapter;
import com.bellatec.tongji.TongJiXuanZeCheLiangActivity;
import com.bellatec.youhaoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障报修
 */
public class GengDuoGuZhangBaoXiuActivity extends Activity implements OnClickListener {
	private ShouYeOneTextBaseAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so changes made here appear after notifyDataSetChanged;
	 * reassigning it after onCreate would detach it from the adapter.
	 */
	private List<String> mList;
	private TextView biaotiText, rightText;
	private ImageView blackImage;
	private Button bu_xuanzeche, bu_baoxiu;
	private ListView mListView;
	/**
	 * Tags the vehicle-selection request so onActivityResult can tell its reply apart.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gengduoguzhangbaoxiu);
		 
		initBiaoTi();
		
		bu_xuanzeche = (Button) findViewById(R.id.gengduoguzhangbaoxiu_xuanzeche);
		bu_baoxiu = (Button) findViewById(R.id.gengduoguzhangbaoxiu_baoxiu);
		bu_xuanzeche.setOnClickListener(this);
		bu_baoxiu.setOnClickListener(this);
		 
		mListView = (ListView) findViewById(R.id.gengduoguzhangbaoxiu_listview);
		mList = new ArrayList<String>();
		 

		mAdapter = new ShouYeOneTextBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void initBiaoTi() {
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("故障报修");
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("历史记录");
		rightText.setOnClickListener(this);
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		 
	}

	@Override
	public void onClick(View vv) {
		Intent intent;
		switch (vv.getId()) {
		case R.id.gengduoguzhangbaoxiu_xuanzeche:
			
			intent = new Intent(GengDuoGuZhangBaoXiuActivity.this,
					TongJiXuanZeCheLiangActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			
			break;
		case R.id.biaoti_title_right:
			Intent intent_lishijilu = new Intent(GengDuoGuZhangBaoXiuActivity.this, GengDuoGuZhangLiShiJiluActivity.class);
			startActivity(intent_lishijilu);
			break;

		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.gengduoguzhangbaoxiu_baoxiu:
			// Empty before any selection, or after a selection that returned no vehicles, because
			// the extra entry is added only to a non-empty list.
			if(mList.size()==0){
				Toast.makeText(this, "请选择报修车辆", Toast.LENGTH_SHORT).show();
			}else{
			Toast.makeText(this, "上报成功,请等候联系", Toast.LENGTH_SHORT).show();
			
			}
			 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selection screen signals success with result code 1, not RESULT_OK (-1); any other
		// code, including RESULT_CANCELED from a back press, leaves the current list untouched.
		if(requestCode==REQUEST_CODE && resultCode==1){
			// Clearing first makes each new selection replace the previous one instead of
			// appending to it.
			mList.clear();
			ArrayList<String> resultList = data.getExtras().getStringArrayList("xuanzeche");
			mList.addAll(resultList);
			// ShouYeOneTextBaseAdapter draws the last entry as the paging footer
			if(mList.size()>0){
				mList.add("无");
			}
			mAdapter.notifyDataSetChanged();
		}
	}

}
