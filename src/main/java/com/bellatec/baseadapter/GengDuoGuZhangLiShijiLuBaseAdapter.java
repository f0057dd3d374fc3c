/*
 * Shows each inner list as one row in the six-field item_baobiao layout. The first field is shown
 * as it is, the second gets a status label and the third a vehicle label. The last three fields
 * are hidden.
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
 * 故障报修历史记录，每行 [时间, 状态, 车牌(空格分隔)]
 */
public class GengDuoGuZhangLiShijiLuBaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<List<String>> mList;

    public GengDuoGuZhangLiShijiLuBaseAdapter(Context mContext,List<List<String>> mList){
        this.mContext=mContext;
        this.mList=mList;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole inner list for that row.
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view=LayoutInflater.from(mContext).inflate(R.layout.item_baobiao,null);
        }
        TextView text1 = (TextView) view.findViewById(R.id.item_baobiao_text1);
        TextView text2 = (TextView) view.findViewById(R.id.item_baobiao_text2);
        TextView text3 = (TextView) view.findViewById(R.id.item_baobiao_text3);
        TextView text4 = (TextView) view.findViewById(R.id.item_baobiao_text4);
        TextView text5 = (TextView) view.findViewById(R.id.item_baobiao_text5);
        TextView text6 = (TextView) view.findViewById(R.id.item_baobiao_text6);
        // Each inner list needs at least three entries, or get throws IndexOutOfBoundsException
        // while the row is bound.
        text1.setText(mList.get(i).get(0));//时间
        text2.setText("状态:"+mList.get(i).get(1));
        text3.setText("车辆:"+mList.get(i).get(2));
        // The hidden state is set again on every bind. This keeps a recycled row consistent, since
        // the same layout has room for six fields.
        text4.setVisibility(View.GONE);
        text5.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
        return view;
    }
}
