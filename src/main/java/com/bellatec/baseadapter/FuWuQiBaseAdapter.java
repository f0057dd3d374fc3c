/*
 * Backs a list with one row per string in mList, and each row shows that string in a single
 * TextView.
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
 * 服务器列表，每行一个服务器名字
 */
public class FuWuQiBaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;//服务器名字

    public FuWuQiBaseAdapter(Context mContext,List<String> mList){
        this.mContext=mContext;
        this.mList=mList;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not stable if mList changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            // A layout is inflated only when no recycled row is passed in. Because there is no
            // parent, the root's layout params from the XML are dropped.
            view=LayoutInflater.from(mContext).inflate(R.layout.item_onetextview,null);
        }
        TextView textview=view.findViewById(R.id.item_onetextview_text1);
        textview.setText(mList.get(i));
        return view;
    }
}
