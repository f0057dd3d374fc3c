/*
 * Builds a fixed 20-row menu for the statistics screen from two parallel arrays: one holds the
 * labels and one holds the icons. Six positions are hard-coded as text-only rows. Every other
 * position gets a label and an icon, and each call inflates a new view.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

/**
 * 统计页面的主要 baseadapter 对象
 */
public class TongJiBaseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Indexed by list position, so it must stay the same length and order as imaArr; reordering
	 * one array without the other misaligns icons and labels.
	 */
	private String[] mArr = { "报警统计", "报警统计", "油量统计", "加油统计", "漏油统计", "燃油考核表", "行车统计",
			"行车里程报表", "停车报表", "点火报表", "卸料统计", "卸料报表", "超速统计", "超速报表", "车辆统计",
			"离线车辆", "在用车辆", "工作趟次", "工作时间", "怠速统计" };
	/**
	 * The zero entries sit exactly at positions 0, 2, 6, 10, 12 and 14, which take the text-only
	 * layout, so they are never passed to setImageResource.
	 */
	private Integer[] imaArr = { 0, R.drawable.baojing, 0,
			R.drawable.jiayou, R.drawable.louyou, R.drawable.jiayou, 0,
			R.drawable.licheng, R.drawable.tingche, R.drawable.acc, 0,
			R.drawable.xieliao, 0, R.drawable.licheng, 0, R.drawable.xieliao,
			R.drawable.xieliao, R.drawable.xieliao, R.drawable.xieliao,
			R.drawable.xieliao };

	public TongJiBaseAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mArr.length;
	}

	@Override
	public Object getItem(int position) {
		return mArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		/**
		 * 位置 0, 2, 6, 10, 12, 14 使用只有文字的布局 item_tongji1，
		 * 其余使用文字 + 图标的布局 item_tongji2
		 * */
		if (position == 0 || position == 2 || position == 6 || position == 10 || position == 12
				|| position == 14) {
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_tongji1, null);
			TextView textView = (TextView) inflate.findViewById(R.id.item_tongji1_textview);
			textView.setText(mArr[position]);
		} else {
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_tongji2, null);
			TextView textView = (TextView) inflate.findViewById(R.id.item_tongji2_textView);
			ImageView imageView = (ImageView) inflate.findViewById(R.id.item_tongji2_imageview);
			textView.setText(mArr[position]);
			imageView.setImageResource(imaArr[position]);
		}
		return inflate;
	}

}
