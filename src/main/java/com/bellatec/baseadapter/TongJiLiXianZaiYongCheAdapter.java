/*
 * Shows report rows for vehicles that are offline or in use, one inflated layout per row with six
 * text fields. Each field takes the string at the matching index of that row.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.util.List;

/**
 * 在用和离线车辆的adapter
 */
public class TongJiLiXianZaiYongCheAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Each inner list must hold at least six strings, or getView throws IndexOutOfBoundsException;
	 * extra strings past index 5 are not shown.
	 */
	private List<List<String>> dataList;

	public TongJiLiXianZaiYongCheAdapter(Context mContext,
			List<List<String>> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new view is inflated on every call and convertView is not read, so no state carries
		// over between rows.
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.item_baobiao, null);
		TextView text1 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text1);
		TextView text2 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text2);
		TextView text3 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text3);
		TextView text4 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text4);
		TextView text5 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text5);
		TextView text6 = (TextView) inflate
				.findViewById(R.id.item_baobiao_text6);
		// Index k of the row goes to text field k+1, with no labels or formatting added.
		text1.setText(dataList.get(i).get(0));
		text2.setText(dataList.get(i).get(1));
		text3.setText(dataList.get(i).get(2));
		text4.setText(dataList.get(i).get(3));
		text5.setText(dataList.get(i).get(4));
		text6.setText(dataList.get(i).get(5));
		return inflate;
	}

}
