/*
 * Turns each comma-separated record in dataArr into one row of the item_baobiao layout. Fields 0,
 * 1, 2, 3 and 5 are shown with labels, the sixth TextView is hidden, and fields 4 and 6 are not
 * displayed.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

/**
 * 消息(实时报警)列表。每条记录是 MyService 保存的 "cphm,type,xinxi,start,end,place,vhcid"
 */
public class GengDuoShiShiBaoJingAdapter extends BaseAdapter {
    private Context mContext;
    private String[] dataArr;//报警记录

    public GengDuoShiShiBaoJingAdapter(Context mContext,String[] dataArr){
        this.mContext=mContext;
        this.dataArr=dataArr;
    }
    @Override
    public int getCount() {
        return dataArr.length;
    }

    @Override
    public Object getItem(int i) {
        return dataArr[i];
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
        // 保留空字段，保证7项
        String[] arr=dataArr[i].split(",",-1);
        text1.setText(arr[0]);//车牌号
        text2.setText("类型:"+arr[1]);
        text3.setText("信息:"+arr[2]);
        text4.setText("时间:"+arr[3]);
        text5.setText("地点:"+arr[5]);
        // The hidden state is reapplied on every bind so a recycled row never shows stale text
        // there.
        text6.setVisibility(View.GONE);
        return view;
    }
}
