/*
 * Lists one string per row, and the last entry of the list is not shown as a row of its own but is
 * used as a paging footer that reports whether more data can be loaded. An empty list gives no
 * rows.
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

public class ShouYeOneTextBaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;

    public ShouYeOneTextBaseAdapter(Context mContext,List<String> mList){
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // the last entry is the paging footer: "有" means more data can be loaded
        if(i!=mList.size()-1){
            // Views are inflated fresh because data rows and the footer use different layouts and
            // no view types are reported to the list.
            view=LayoutInflater.from(mContext).inflate(R.layout.item_onetextview,null);
            TextView textview=view.findViewById(R.id.item_onetextview_text1);
            textview.setText(mList.get(i));
        }else{
            view=LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai,null);
            TextView tt=view.findViewById(R.id.item_fenyejiazai_text);
            // Any footer value other than "有", including an empty string, shows the all-loaded
            // text; a null value would throw.
            if(mList.get(i).equals("有")){
                tt.setText("点击加载更多");
            }else{
                tt.setText("全部加载完成");
            }
        }

        return view;
    }
}
