/*
 * Renders the fuel assessment report as a paged list. Every row but the last combines per-column
 * titles from titleList with that row's values into ten text fields. The last row is a footer
 * whose first string selects between a load-more prompt and an all-loaded message. Both lists are
 * read on every getView call, and a new view is inflated each time.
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
 * 燃油考核表的baseadapter适配器
 */
public class TongJiRanYouKaoHeBaoBiaoBaseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Column captions, read at indices 1 through 9, so it needs at least ten entries; index 0 is
	 * not read here.
	 */
	private List<String> titleList;
	/**
	 * Held by reference; the footer row must remain last, and each data row needs at least ten
	 * strings.
	 */
	private List<List<String>> mList;

	public TongJiRanYouKaoHeBaoBiaoBaseAdapter(Context mContext,
			List<String> titleList, List<List<String>> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.titleList = titleList;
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
		// 最后一项为加载更多项，其余为数据项
		if (position != mList.size() - 1) {
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_ranyoukaohebaobiao, null);

			TextView tv1 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text1);
			TextView tv2 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text2);
			TextView tv3 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text3);
			TextView tv4 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text4);
			TextView tv5 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text5);
			TextView tv6 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text6);
			TextView tv7 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text7);
			TextView tv8 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text8);
			TextView tv9 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text9);
			TextView tv10 = (TextView) inflate
					.findViewById(R.id.item_ranyoukaohebaobiao_text10);
			// The first column is shown bare, while columns 1 to 9 are prefixed with their title.
			// For example, title "A:" and value "12" display as "A:12".
			tv1.setText(mList.get(position).get(0));
			tv2.setText(titleList.get(1) + mList.get(position).get(1));
			tv3.setText(titleList.get(2) + mList.get(position).get(2));
			tv4.setText(titleList.get(3) + mList.get(position).get(3));
			tv5.setText(titleList.get(4) + mList.get(position).get(4));
			tv6.setText(titleList.get(5) + mList.get(position).get(5));
			tv7.setText(titleList.get(6) + mList.get(position).get(6));
			tv8.setText(titleList.get(7) + mList.get(position).get(7));
			tv9.setText(titleList.get(8) + mList.get(position).get(8));
			tv10.setText(titleList.get(9) + mList.get(position).get(9));
		} else {
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.item_fenyejiazai, null);
			TextView textView = (TextView) inflate
					.findViewById(R.id.item_fenyejiazai_text);
			// Exact match only: any other string shows the all-loaded text.
			if (mList.get(position).get(0).equals("有")) {
				textView.setText("点击加载更多");
			} else {
				textView.setText("全部加载完成");
			}

		}
		return inflate;
	}

}
