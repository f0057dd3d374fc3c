/*
 * Renders a ListView of string rows: each row but the last shows its first value and its second
 * value after an oil-quantity label, and the last row is a paging footer. The footer's first
 * string chooses its text, and a new view is inflated for every position.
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
 * 主界面 listview 的 baseadapter 适配器。
 *         <p>
 *         数据前面放具体数据，最后一项放一个 String 字段：如果设置为“有”，
 *         则加载更多项显示“点击加载更多”；否则显示“全部加载完成”。
 */
public class ShouYeTwoTextBaseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter keeps the caller's list itself, so the footer must stay the final element and
	 * any data rows belong before it.
	 */
	private List<List<String>> mList;

	public ShouYeTwoTextBaseAdapter(Context mContext, List<List<String>> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		//最后一项为加载更多项，其余为数据项
		if (position!=mList.size()-1) {
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_twotextview, null);
			TextView tv1 = (TextView) inflate.findViewById(R.id.item_twotextview_text1);
			TextView tv2 = (TextView) inflate.findViewById(R.id.item_twotextview_text2);
			tv1.setText(mList.get(position).get(0));
			tv2.setText("油量:"+mList.get(position).get(1));
		}else{
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_fenyejiazai, null);
			TextView textView = (TextView) inflate.findViewById(R.id.item_fenyejiazai_text);
			// Only an exact match shows the load-more prompt; any other text gives the all-loaded
			// message.
			if (mList.get(position).get(0).equals("有")) {
				textView.setText("点击加载更多");
			} else {
				textView.setText("全部加载完成");
			}
			
		}
		return inflate;
	}

}
